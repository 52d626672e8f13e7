/*
 * Fetches the device's advertising ID and limit-ad-tracking flag from Google Play services on a
 * background thread, then notifies the listener. run sets threadDone at the end of its first pass,
 * so the loop body runs once, or not at all if done() was called before start. The result is read
 * through getAdvertisingId, which returns null until run has created the holder, so callers should
 * read it after OnAdvertisingDone or once isDone reports true. The context is held weakly so this
 * thread does not keep it alive.
 */
package com.renrolin.javaengine;

import android.content.Context;

import com.renrolin.billing.utils.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AdvertisingThread extends Thread
{
    /**
     * Volatile so a done() call from another thread is seen by the loop check and by isDone.
     */
    private volatile boolean threadDone = false;
    private WeakReference<Context> mContext = null;
    private IAdvertisingListener mListener = null;

    private AdvertisingId mAdvertisingId;

    static public class AdvertisingId
    {
        public String id = null;
        public boolean isLimitAdTrackingEnabled = false;
    }

    public interface IAdvertisingListener
    {
        public abstract void OnAdvertisingDone();
    }

    public AdvertisingId getAdvertisingId()
    {
        return mAdvertisingId;
    }

    public void done()
    {
        this.threadDone = true;
    }

    public boolean isDone()
    {
        return this.threadDone;
    }

    public AdvertisingThread(Context mContext, IAdvertisingListener mListener)
    {
        this.mContext = new WeakReference<>(mContext);
        this.mListener = mListener;

        mAdvertisingId = null;
    }

    public void run()
    {
        while(!threadDone)
        {
            try
            {
                // Assigned before the query, so if the query throws, the holder keeps id null and
                // tracking false instead of the empty string.
                mAdvertisingId = new AdvertisingId();

                if (mContext != null && mContext.get() != null)
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.get());

                    mAdvertisingId.id = adInfo.getId();
                    mAdvertisingId.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                }

                // Reached when no context was left or the service gave no ID, turning "no ID" into
                // an empty string; a thrown exception skips this line and leaves id null.
                if (mAdvertisingId.id == null)
                    mAdvertisingId.id = "";
            }
            catch (IOException e)
            {
                Logger.i("GameApplication", "IOException");
                e.printStackTrace();
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                Logger.i("GameApplication", "GooglePlayServicesNotAvailableException");
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                Logger.i("GameApplication", "IllegalStateException");
                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                Logger.i("GameApplication", "GooglePlayServicesRepairableException");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                Logger.i("GameApplication", "Exception");
                e.printStackTrace();
            }
            catch (Error e)
            {
                Logger.i("GameApplication", "Exception");
                e.printStackTrace();
            }

            // The listener runs on this background thread whatever the query outcome, including
            // after a caught exception, and its own exceptions are logged so the thread still
            // finishes.
            try
            {
                if (mListener != null)
                    mListener.OnAdvertisingDone();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            this.threadDone = true;
        }
    }
}
