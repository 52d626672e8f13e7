/*
 * Bound service that answers token-checked requests from other apps: it reads or writes per-host
 * global values, or returns this app's stored fzUDID for the host given at bind time. Each request
 * parcel starts with a token int, which is echoed as the first int of the reply, followed by a
 * command int.
 */
package com.elravo.fzmobile.fzudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.elravo.fzmobile.utils.ConnectionUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class FzUDID_service extends Service {
  public static final int CMD_GET_GLOBAL = 1001;
  public static final int CMD_SET_GLOBAL = 1002;

  @Override
  public IBinder onBind(final Intent intent) {
    // Only binds using the fzUDID action get the working binder. Any other action receives a plain
    // Binder that does not answer these requests.
    return ACTION_GET_FZUDID.equals(intent.getAction())
        ? new FzUDIDBinder(this, intent) : new Binder();
  }
  public static final String getUDIDOnReady() {
    return ConnectionUtils.getUdidOnReady();
  }

  public static final String getUDID() throws Exception {
    return com.elravo.fzmobile.fzudid.FzUDIDManager.getUDID();
  }

  private static class FzUDIDBinder extends Binder {
    private final String packageName;
    private final String host;
    private final SharedPreferences prefs;

    public FzUDIDBinder(final Context cntxt, final Intent parent) {
      packageName = cntxt.getPackageName();
      prefs = cntxt.getSharedPreferences(FzUDIDManager.PREFS_NAME, Context.MODE_PRIVATE);
      // The host is fixed for the lifetime of this binder, so every key it reads or writes belongs
      // to the host of the bind that created it.
      host = parent.getStringExtra(EXTRA_HOST);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // The token is echoed before anything else so callers can match the reply to their request.
      reply.writeInt(data.readInt());
      switch (data.readInt()) {
        case CMD_GET_GLOBAL:
          final String key = data.readString();
          if (!TextUtils.isEmpty(key)) {
            // The caller's second string is the fallback, returned when nothing is stored under
            // the key. An empty or null key writes no value into the reply.
            final String def = data.readString(); // Default
            final String value = prefs.getString(buildKey(key), def);
            Logger.getLogger("GlabalStorageManager").log(Level.FINE, "Get global application " + packageName
                + " value " + key + " = " + value);
            reply.writeString(value);
          }
          break;
        case CMD_SET_GLOBAL:
          final String k = data.readString();
          if (!TextUtils.isEmpty(k)) {
            final String v = data.readString();
            // A null value deletes the entry instead of storing null.
            if (v == null) {
              prefs.edit().remove(buildKey(k)).apply();
            } else {
              prefs.edit().putString(buildKey(k), v).apply();
            }
            Logger.getLogger("GlabalStorageManager").log(Level.FINE, "Set global application " + packageName
                + " value " + k + " = " + v);
          }
          break;
        // Any other command, including 0 as sent by FzUDIDManager, returns the stored fzUDID for
        // the host, or null if none is stored.
        default: // Ask fzudid
          final String fzudid = prefs.getString(FzUDIDManager.storeKey(host), null);
          Logger.getLogger("FzUDID_manager").log(Level.FINE, "Loading fzudid from " + packageName + " store " + fzudid);
          reply.writeString(fzudid);
          break;
      }
      return true;
    }

    /** Builds a host specific shared preferences key */
    private String buildKey(final String syekret) {
      // The host is reduced to its hex hash, so the key "k" for a host whose hash is 255 becomes
      // "global:ff:k".
      return "global:" + Integer.toHexString(host.hashCode()) + ":" + syekret;
    }
  }
  public static final String ACTION_GET_FZUDID = "com.elravo.fzmobile.GETFZUDID";

  public static final String EXTRA_ACTION_NAME = "action_name";

  public static final String EXTRA_HOST = "fzudid_host";
}
