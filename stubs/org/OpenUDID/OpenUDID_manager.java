// Stand-in for OpenUDID (org.OpenUDID.OpenUDID_manager), which no registry serves: only the
// members this project calls.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A persistent device id: made once at random and kept in the app's preferences. The original
 * also shares it with other apps on the device; this stand-in keeps it to this app.
 */
public class OpenUDID_manager
{
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID = null;

    public static synchronized void sync(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null)
        {
            id = new BigInteger(64, new SecureRandom()).toString(16);
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
    }

    public static synchronized boolean isInitialized()
    {
        return sOpenUDID != null;
    }

    public static synchronized String getOpenUDID()
    {
        return sOpenUDID;
    }
}
