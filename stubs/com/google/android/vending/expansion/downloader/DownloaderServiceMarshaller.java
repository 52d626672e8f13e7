// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Builds the activity's proxy of the download service: each call becomes a message to it.
 */
public class DownloaderServiceMarshaller
{
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 2;

    public static IDownloaderService CreateProxy(final Messenger service)
    {
        return new IDownloaderService()
        {
            private void send(int what, Messenger replyTo)
            {
                Message m = Message.obtain(null, what);
                m.replyTo = replyTo;
                try
                {
                    service.send(m);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestContinueDownload()
            {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger)
            {
                send(MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }
        };
    }
}
