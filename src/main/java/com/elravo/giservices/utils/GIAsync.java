package com.elravo.giservices.utils;

/** Runs the given work on a new background thread as soon as it is created. */
public class GIAsync
{
    public GIAsync(Runnable work)
    {
        Thread thread = new Thread(work, "GIAsync");
        thread.setDaemon(true);
        thread.start();
    }
}
