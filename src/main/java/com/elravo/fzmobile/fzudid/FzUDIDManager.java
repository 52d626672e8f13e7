/*
 * Finds a per-host identifier by first reading it from private preferences and, if it is absent,
 * asking every service that answers the fzUDID action, one bind at a time. Each bound service is
 * sent a random token, and its reply is counted only if the token comes back unchanged. After the
 * candidate list is used up, the value with the most replies is cached and saved. The static
 * initialized flag, guarded by LOCK, tells getUDID, storeUDID and waitForInit that the lookup has
 * finished. The identifier itself lives in the static cachedUdid, which all instances share.
 */
package com.elravo.fzmobile.fzudid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.elravo.fzmobile.exceptions.FzException;

import java.net.URI;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * FzUDIDManager looks up the fzUDID of a host.
 *
 * It is first read from the local preferences. If there is none,
 * every FzUDID service on the device is asked and the most
 * reported value is chosen and stored locally.
 */
public final class FzUDIDManager implements ServiceConnection {
  public static final String STORE_KEY_NAMESPACE = "fzudid";
  public static final String PREFS_NAME = "funzay_prefs";
  private final Logger LOG;

  /** Current context */
  private final Context context;
  /**
   * This supplies the per-request token that each service must echo back.
   */
  private final Random random;
  /** fzUDID to votes table */
  private Map<String, Integer> votes;
  /**
   * Services still to be asked. bindNext removes one entry per bind attempt, and an empty list
   * ends the lookup.
   */
  private List<ResolveInfo> candidates;
  /**
   * Set when one of the asked services belongs to this app. When the list runs out and this is
   * still false, the app is taken not to declare the service.
   */
  private boolean boundToOwnPackage;
  public static boolean autoBindEnabled = true;

  private static final Object LOCK = new Object();

  private static volatile boolean initialized;
  private String host;
  private static String cachedUdid;

  private FzUDIDManager(final Context c, final String host) {
    LOG = Logger.getLogger("FzUDID Manager");
    context = c;
    random = new Random();
    votes = new HashMap<>();
    this.host = host;
    synchronized (LOCK) {
      initialized = false;
    }
  }

  @Override
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    try {
      final Parcel id = Parcel.obtain();
      // The service writes this int back first, so a reply that does not start with it is ignored.
      int sign = random.nextInt();
      id.writeInt(sign);
      id.writeInt(0); // neither GET nor SET: asks for the fzudid

      Parcel reply = Parcel.obtain();
      try {
        service.transact(1, id, reply, 0);
        // The request parcel is rewound so the token can be read back and compared with the first
        // int of the reply.
        id.setDataPosition(0);
        if (id.readInt() == reply.readInt()) {
          final String fzudid = reply.readString();
          if (fzudid != null) {
            LOG.log(Level.FINE, "Received fzudid: " + fzudid);
            if (votes.containsKey(fzudid)) {
              votes.put(fzudid, votes.get(fzudid) + 1);
            } else {
              votes.put(fzudid, 1);
            }
          }
        }
      } finally {
        id.recycle();
        reply.recycle();
      }
    } catch (RemoteException ex) {
      LOG.log(Level.FINE, "Error occured on getting fzudid from service", ex);
    }
    // The connection is dropped before the next bind so that only one service is bound at a time.
    context.unbindService(this);
    bindNext();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  /** Orders fzUDIDs by descending vote count */
  private class CountComparator implements Comparator {
    @Override
    public int compare(final Object lhs, final Object rhs) {
      // Larger counts sort first: a left value with fewer votes returns +1, placing it after the
      // right value.
      if (votes.get(lhs) < votes.get(rhs)) {
        return +1;
      } else if (votes.get(lhs) == votes.get(rhs)) {
        return 0;
      } else {
        return -1;
      }
    }
  }

  private static void saveToStore(final Context context, final String host) {
    Logger.getLogger("FzUDID Manager").log(Level.INFO, "Loading fzudid saving to store");
    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    // This writes the static cachedUdid, not an argument, so callers must set cachedUdid first.
    // The key is built by storeKey, so a host "h" is stored under "fzudid:h".
    prefs.putString(storeKey(host), cachedUdid);
    prefs.commit();
  }

  public static String storeKey(String host) {
    return STORE_KEY_NAMESPACE + ":" + host;
  }

  private void bindNext() {
    if (!candidates.isEmpty()) {
      final ResolveInfo ri = candidates.get(0);
      candidates.remove(ri);
      LOG.log(Level.FINE, "Trying service " + ri.loadLabel(context.getPackageManager()));
      // Binding to the app's own service counts toward the registration check in the empty-list
      // branch.
      if (context.getPackageName().equals(ri.serviceInfo.packageName)) {
        boundToOwnPackage = true;
      }
      final ServiceInfo serviceInfo = ri.serviceInfo;
      final Intent i = new Intent();
      i.setComponent(new ComponentName(serviceInfo.applicationInfo.packageName,
          serviceInfo.name));
      i.setAction(FzUDID_service.ACTION_GET_FZUDID);
      i.putExtra(FzUDID_service.EXTRA_HOST, host);
      try {
        // The flag value 1 is Context.BIND_AUTO_CREATE. A refused or failed bind moves straight on
        // to the next candidate, so that candidate gives no vote.
        if (!context.bindService(i, this, +1)) {
          bindNext();
        }
      } catch (Exception ex) {
        bindNext();
      }
    } else {
      if (!boundToOwnPackage) {
        // This throws IllegalStateException, so the value is not chosen or saved and initialized
        // stays false.
        throwNotRegistered();
      }

      chooseMostVotedUdid();
      if (cachedUdid == null) {
        LOG.log(Level.FINE, "FzUDID not found locally");
      } else {
        saveToStore(context, host);
      }

      // Waiters in waitForInit are woken whether or not a value was found, so getUDID may return
      // null after initialization.
      synchronized (LOCK) {
        initialized = true;
        LOCK.notifyAll();
      }
    }
  }

  private void chooseMostVotedUdid() {
    if (!votes.isEmpty()) {
      // The TreeMap is ordered by vote count through CountComparator, and the first key is taken
      // as the result. Keys whose counts compare equal are stored as one entry, so only one of the
      // tied values is kept.
      final Map<String, Integer> sorted = new TreeMap(new CountComparator());
      sorted.putAll(votes);

      String result = (String) sorted.keySet().iterator().next();
      cachedUdid = result;
    }
  }

  public static String getUDID() throws FzException {
    // This throws until a lookup has finished. It does not wait: use waitForInit for that.
    if (!initialized) {
      throw new FzException("FzUDID didn't initialized");
    }
    return cachedUdid;
  }

  /**
   * @param udid       fzUDID to store
   * @param remoteRoot URI the fzUDID is stored for
   * @throws FzException if the local lookup has not finished yet
   */
  public static void storeUDID(final Context context, final String udid, final URI remoteRoot)
      throws FzException {
    if (!isInitialized()) {
      throw new FzException("You can store new fzUDID only after trying to find it in local storage");
    }
    // The new value replaces the cached one for every caller and is stored under the key derived
    // from the URI, the same key loadForUri reads.
    cachedUdid = udid;
    saveToStore(context, keyFor(remoteRoot));
  }

  /**
   * Returns true once the lookup for a stored fzUDID has finished
   */
  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Starts the fzUDID lookup for the URI
   *
   * @param c Current context
   */
  public static void loadForUri(Context c, URI uri) {
    startLookup(c, keyFor(uri));
  }

  /**
   * Starts the fzUDID lookup for the host
   *
   * @param c Current context
   */
  public static void startLookup(final Context c, final String host) {
    final FzUDIDManager fum = new FzUDIDManager(c, host);

    // A stored value makes the lookup finish at once, without binding to any service.
    cachedUdid = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(storeKey(host), null);

    if (cachedUdid == null) { // Bind to fzudid services
      fum.candidates = c.getPackageManager().queryIntentServices(new android.content.Intent(
          FzUDID_service.ACTION_GET_FZUDID), 0);
      fum.LOG.log(Level.FINE, fum.candidates.size() + " services matches FzUDID");
      if (fum.candidates != null) {
        fum.boundToOwnPackage = false;
        fum.bindNext();
      } else {
        throwNotRegistered();
      }
    } else { // Notify about fzudid initialization
      fum.LOG.log(Level.FINE, "FzUDID found in local storage: " + cachedUdid);
      synchronized (LOCK) {
        initialized = true;
        LOCK.notifyAll();
      }
    }
  }

  public static void throwNotRegistered() {
    throw new IllegalStateException("Service " + FzUDID_service.class.getName()
        + " not registered in manifest");
  }

  /**
   * The flag is checked again under the lock before waiting, so a notifyAll that comes between the
   * outer check and wait is not missed. Interrupts are swallowed and waiting resumes.
   */
  public static void waitForInit() {
    while (!isInitialized()) {
      synchronized (LOCK) {
        if (!isInitialized()) {
          try {
            LOCK.wait();
          } catch (InterruptedException ie) {
            // Retry until initialized
          }
        }
      }
    }
  }

  public static String keyFor(URI uri) {
    // The URI text is reduced to its String hash in decimal, which may be negative. For example, a
    // hash of -42 gives the key "-42".
    return Integer.toString(uri.toString().hashCode());
  }
}
