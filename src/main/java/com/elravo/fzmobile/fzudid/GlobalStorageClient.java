/*
 * Reads or writes one global key across every app that exposes the fzUDID service, asking them one
 * bind at a time. The phase field drives the flow: 0 means idle, CMD_GET_GLOBAL means a read is
 * running and CMD_SET_GLOBAL means a write is running. A read stops at the first service that
 * returns a value; if that service belongs to another app, the value is then written to this app's
 * own service. The callback runs once the queue of services is empty.
 */
package com.elravo.fzmobile.fzudid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes global values through the FzUDID services on the device
 */
public class GlobalStorageClient implements ServiceConnection {

  private String value;
  private final String key;
  private String host;
  /**
   * Phase is never set back to 0, so each instance handles only one request. Later calls to
   * requestGet or setValue on it do nothing.
   */
  private int phase;

  private Queue<ResolveInfo> pendingServices;
  private Callback callback;
  private final Context context;
  private final Random random;
  private final Logger LOG;

  private GlobalStorageClient(Context context, String host, String key) {
    value = null;
    this.host = null;
    phase = 0;
    callback = null;
    random = new Random();
    LOG = Logger.getLogger("GlobalStorageManager");
    this.context = context;
    this.pendingServices = new LinkedList<>(context.getPackageManager()
        .queryIntentServices(new Intent(FzUDID_service.ACTION_GET_FZUDID), 0));
    this.key = key;
    this.host = host;
  }

  @Override
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    final Parcel tokenP = Parcel.obtain();
    final Parcel in = Parcel.obtain();
    try {
      final int ct = random.nextInt();
      tokenP.writeInt(ct);
      tokenP.writeInt(phase);
      tokenP.writeString(key);
      // During a read, value is still null, so the service receives null as its default.
      tokenP.writeString(value);

      service.transact(1, tokenP, in, 0);
      // Only a read whose token is echoed can take a value. Replies received during a write are
      // not examined.
      if (ct == in.readInt() && phase == FzUDID_service.CMD_GET_GLOBAL) {
        final String fzudid = in.readString();
        if (fzudid != null) {
          value = fzudid;
          // The first non-null answer ends the search by dropping the rest of the queue.
          pendingServices.clear();
          if (!context.getPackageName().equals(name.getPackageName())) {
            final ResolveInfo ri = context.getPackageManager().resolveService(
                new Intent(context, FzUDID_service.class), 0);
            if (ri != null) {
              pendingServices.add(ri);
            }
            // The read now becomes a write of the found value into this app's own service. The
            // read's callback is kept, so it still runs after this write.
            phase = FzUDID_service.CMD_SET_GLOBAL;
          }
        }
      }
    } catch (RemoteException ex) {
      LOG.log(Level.FINE, "Error occured on getting fzudid from service", ex);
    } finally {
      context.unbindService(this);
      tokenP.recycle();
      in.recycle();
    }
    // The next bind runs after the connection is released, so services are asked one after
    // another.
    bindNext();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  public static void getFromGlobal(final Context context, final String host,
      final String key, final Callback callback) {
    new GlobalStorageClient(context, host, key).requestGet(callback);
  }

  public static void setInGlobal(final Context context, final String host,
      final String key, final String value) {
    new GlobalStorageClient(context, host, key).setValue(value);
  }

  /**
   * Stores the value in every FzUDID service found
   */
  public void setValue(final String value) {
    if (this.phase == 0) {
      this.value = value;
      this.phase = FzUDID_service.CMD_SET_GLOBAL;
      this.callback = null;
      bindNext();
    }
  }

  public void requestGet(Callback callback) {
    if (this.phase == 0) {
      this.value = null;
      this.phase = FzUDID_service.CMD_GET_GLOBAL;
      this.callback = callback;
      bindNext();
    }
  }

  private void bindNext() {
    if (phase == FzUDID_service.CMD_GET_GLOBAL || phase == FzUDID_service.CMD_SET_GLOBAL) {
      // Candidates that fail to bind are skipped in turn until the queue is empty.
      final ResolveInfo ri = pendingServices.poll();
      if (ri != null) {
        final ServiceInfo serviceInfo = ri.serviceInfo;
        final Intent i = new Intent();
        i.setComponent(new ComponentName(serviceInfo.applicationInfo.packageName,
            serviceInfo.name));
        i.setAction(FzUDID_service.ACTION_GET_FZUDID);
        i.putExtra(FzUDID_service.EXTRA_HOST, host);
        boolean bound;
        try {
          bound = context.bindService(i, this, +1);
        } catch (Exception ex) {
          bound = false;
        }
        if (!bound) {
          bindNext();
        }
      } else {
        if (callback != null) {
          // This runs only when the queue is empty. If no service answered a read, value is null;
          // after a write, it is the value that was written.
          callback.onResult(key, value);
        }
      }
    }
  }

  public interface Callback {
    public void onResult(String key, String value);
  }
}
