package com.elravo.giservices.utils;

/** Runs the given work on a new background thread as soon as it is created. */
public class GIAsync
{
    public GIAsync(Runnable work)
    {
        new Thread(work, "GIAsync").start();
    }
}
