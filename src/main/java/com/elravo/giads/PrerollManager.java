package com.elravo.giads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

/**
 * The preroll video the settings name ("preroll"): it is shown by the device's video player, and its end is reported
 * to the listener and to the statistics (GIAds.ShownPreroll).
 */
public class PrerollManager
{
    private final GIAds ads;
    private final Activity activity;
    private String path = "";
    private PrerollListener listener;

    public PrerollManager(GIAds ads, Activity activity)
    {
        this.ads = ads;
        this.activity = activity;
    }

    public void enable(String videoInfo)
    {
        path = videoInfo == null ? "" : videoInfo;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isAvailable()
    {
        return AdsSettings.PREROLL_ENABLED && !path.isEmpty();
    }

    public void show(Activity context, PrerollListener callback)
    {
        if (!isAvailable())
        {
            GILogger.w("PrerollManager: no preroll to show");
            callback.OnPrerollEnded();
            return;
        }
        listener = callback;
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "video/*");
        try
        {
            context.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);
        }
        catch (Exception e)
        {
            GILogger.w("PrerollManager: no player for " + path + ": " + e.getMessage());
            onEnded();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == AdsSettings.GI_REQUEST_CODE && listener != null)
        {
            onEnded();
        }
    }

    public void onEnded()
    {
        ads.ShownPreroll(path);
        if (listener != null)
        {
            PrerollListener ended = listener;
            listener = null;
            ended.OnPrerollEnded();
        }
    }

    /** The name the statistics know a preroll by: the file name of its video. */
    public String getPrerollName(String name)
    {
        String source = name == null ? "" : name;
        return source.substring(source.lastIndexOf('/') + 1);
    }
}
