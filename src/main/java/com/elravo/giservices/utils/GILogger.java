package com.elravo.giservices.utils;

import android.util.Log;

/**
 * Log output of the GI services. Debug lines are written only while logging is on
 * (GIServices.SetLogging); warnings and errors always.
 */
public class GILogger
{
    private static final String TAG = "GIServices";
    private static volatile boolean mEnabled = true;

    public static void SetEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public static void d(String message)
    {
        if (mEnabled)
        {
            Log.d(TAG, message);
        }
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
