package com.elravo.gipaygoogle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUIThreadRunnable;

/**
 * The connection to the store's billing service. GIPayGoogle is ready while it is connected; a
 * lost connection is tried again after a delay that doubles each time (up to a minute).
 */
class GIPayGoogleBillingClientStateListener implements BillingClientStateListener
{
    private static final int RECONNECT_DELAY_MILLIS = 1000;
    private static final int RECONNECT_DELAY_MAX_MILLIS = 60000;

    private final GIPayGoogle mPay;
    private volatile boolean mReady = false;
    private volatile boolean mStopped = false;
    private volatile String mDisconnectReason = "Billing service is not connected yet";
    private int mReconnectDelay = RECONNECT_DELAY_MILLIS;

    GIPayGoogleBillingClientStateListener(GIPayGoogle pay)
    {
        mPay = pay;
    }

    void Start()
    {
        mStopped = false;
        mPay.mBillingClient.startConnection(this);
    }

    void Stop()
    {
        mStopped = true;
    }

    boolean ReadyGet()
    {
        return mReady;
    }

    String GetDisconnectReason()
    {
        return mDisconnectReason;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result)
    {
        GILogger.d("GIPayGoogle [connection]: setup finished: " + mPay.GetResultDesc(result));
        mReady = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (mReady)
        {
            mReconnectDelay = RECONNECT_DELAY_MILLIS;
        }
        else
        {
            mDisconnectReason = "Billing setup failed: " + mPay.GetResultDesc(result);
        }
        mPay.OnReadinessChanged();
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        GILogger.w("GIPayGoogle [connection]: disconnected");
        mReady = false;
        mDisconnectReason = "Billing service disconnected";
        mPay.OnReadinessChanged();
        if (!mStopped)
        {
            int delay = mReconnectDelay;
            mReconnectDelay = Math.min(mReconnectDelay * 2, RECONNECT_DELAY_MAX_MILLIS);
            new GIUIThreadRunnable(() ->
            {
                if (!mStopped)
                {
                    Start();
                }
            }, delay);
        }
    }
}
