// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The activity's end of the connection to the download service (see
 * DownloaderClientMarshaller.CreateStub).
 */
public interface IStub
{
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
