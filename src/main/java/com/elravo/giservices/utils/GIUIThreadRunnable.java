package com.elravo.giservices.utils;

import android.os.Handler;
import android.os.Looper;

/** Posts the given work to the main (UI) thread when created, optionally after a delay. */
public class GIUIThreadRunnable
{
    public GIUIThreadRunnable(Runnable work)
    {
        this(work, 0);
    }

    public GIUIThreadRunnable(Runnable work, int delayMillis)
    {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMillis);
    }
}
