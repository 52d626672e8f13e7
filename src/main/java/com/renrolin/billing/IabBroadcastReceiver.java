/*
 * Broadcast receiver that ignores the intent's contents and only tells its listener that a
 * broadcast arrived.
 */
package com.renrolin.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private IabBroadcastListener mIabBroadcastListener;

    /**
     * Listener that allows the billing object to receive updates from the broadcast receiver.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mIabBroadcastListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is a no-op.
        if (mIabBroadcastListener != null) {
            mIabBroadcastListener.receivedBroadcast();
        }
    }
}
