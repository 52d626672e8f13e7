// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What the download service reports to the activity. The states are the raw values
 * GameCoreActivity switches on.
 */
public interface IDownloaderClient
{
    int STATE_CONNECTING = 3;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
