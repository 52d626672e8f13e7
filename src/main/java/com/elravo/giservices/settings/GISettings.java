package com.elravo.giservices.settings;

import org.json.JSONObject;

/**
 * The settings last loaded from the settings server (AdsSettingsLoader). Before the first load,
 * and for a key the server did not send, the caller's default is returned.
 */
public class GISettings
{
    /** Server override REMOTE_CONFIG_CACHE (seconds). */
    public static int REMOTE_CONFIG_CACHE = 0;
    /** Debug logging of the statistics senders. */
    public static boolean mDebugLogging = false;

    private JSONObject mSettings = new JSONObject();

    public synchronized void OnSettingsUpdated(JSONObject settings)
    {
        mSettings = settings;
    }

    public synchronized int GetSettingInt(String key, int defaultValue)
    {
        return mSettings.optInt(key, defaultValue);
    }

    public synchronized String GetSettingString(String key, String defaultValue)
    {
        return mSettings.optString(key, defaultValue);
    }

    /** All settings. */
    public synchronized JSONObject GetSettingJSON()
    {
        return mSettings;
    }

    /** The object under the key, or null when there is none. */
    public synchronized JSONObject GetSettingJSON(String key)
    {
        return mSettings.optJSONObject(key);
    }
}
