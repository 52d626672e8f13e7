// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service. The expansion files' addresses come only from the Play licensing server,
 * which is not on this machine: its stand-in here always refuses, so every start or continue ends
 * in STATE_FAILED_UNLICENSED and nothing is downloaded.
 */
public abstract class DownloaderService extends Service
{
    private int mState = IDownloaderClient.STATE_CONNECTING;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
            {
                mClient = msg.replyTo;
                sendState();
            }
            else if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD)
            {
                checkLicence();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    /**
     * The licensing server's answer, with this app's key and salt: the stand-in refuses.
     */
    private boolean isLicensed(String publicKey, byte[] salt)
    {
        return false;
    }

    private void checkLicence()
    {
        mState = isLicensed(getPublicKey(), getSALT()) ? IDownloaderClient.STATE_COMPLETED : IDownloaderClient.STATE_FAILED_UNLICENSED;
        sendState();
    }

    private void sendState()
    {
        if (mClient == null)
            return;
        try
        {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
