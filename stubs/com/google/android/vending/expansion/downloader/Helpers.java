// Stand-in for the Google Play APK expansion downloader library (downloader_library), which no
// registry serves: only the members this project calls. Its state texts are the app's resources
// (src/main/res/values/engine.xml), as the library's resources merge into the app.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.renrolin.javaengine.R;

import java.io.File;
import java.util.Locale;

/**
 * Names and places of the expansion (OBB) files, and the texts the download screen shows.
 */
public class Helpers
{
    /**
     * "main.<version>.<package>.obb" or "patch.<version>.<package>.obb".
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * The file's path in <external storage>/Android/obb/<package>/.
     */
    public static String generateSaveFileName(Context c, String fileName)
    {
        return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }

    /**
     * True when the file is there with the expected size; a file of another size is deleted when
     * deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists())
            return false;
        if (file.length() == fileSize)
            return true;
        if (deleteFileOnMismatch)
            file.delete();
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state)
        {
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    /**
     * A speed in KB/s with two decimals.
     */
    public static String getSpeedString(float kilobytesPerSecond)
    {
        return String.format(Locale.US, "%.2f", kilobytesPerSecond);
    }

    /**
     * Milliseconds as "h:mm:ss" from an hour up, otherwise "m:ss".
     */
    public static String getTimeRemaining(long millis)
    {
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * For example 1048576 of 4194304 gives "1.00MB / 4.00MB".
     */
    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        if (overallTotal == 0)
            return "";
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
    }
}
