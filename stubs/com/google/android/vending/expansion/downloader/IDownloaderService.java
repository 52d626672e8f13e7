// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The activity's handle on the download service (see DownloaderServiceMarshaller.CreateProxy).
 */
public interface IDownloaderService
{
    void requestContinueDownload();

    void onClientUpdated(Messenger clientMessenger);
}
