package com.elravo.giservices;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.elravo.gipaygoogle.GIPayGoogle;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.AdsSettingsLoader;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.GILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The hub of the GI services: it loads the remote settings (AdsSettingsLoader, started when the
 * hub is created) and hands them on to the payments (GIPay) and to the registered services, and it
 * keeps what they share: the user, the project id, statistics, local settings and files.
 */
public class GIServices
{
    public static final String SDK_VERSION = "1.0.0";

    private static final String FILENAME_SERVICES = "gi.services";
    private static final String FILENAME_SETTINGS = "gi.settings";
    private static final String KEY_USER_ID = "user_id";

    private final Application mApplication;
    private final String mProjectID;
    private final User mUser;
    private final GISettings mSettings = new GISettings();
    private final Stats mStats = new Stats();
    private final ABTestManager mABTestManager = new ABTestManager();
    private final List<GIService> mRegisteredServices = new CopyOnWriteArrayList<>();
    private final AdsSettingsLoader mSettingsLoader;

    private GIPay mPay = null;
    private volatile boolean mInited = false;
    private String mUserCountry = "";

    public GIServices(Application application, String projectID)
    {
        mApplication = application;
        mProjectID = projectID;
        mUser = new User(loadUserID());
        mSettingsLoader = new AdsSettingsLoader(this, projectID, true);
    }

    /** The user id made on the first start and kept in local settings from then on. */
    private String loadUserID()
    {
        SharedPreferences preferences = GetPreferences(FILENAME_SERVICES);
        String userID = preferences.getString(KEY_USER_ID, "");
        if (userID.isEmpty())
        {
            userID = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_USER_ID, userID).apply();
        }
        return userID;
    }

    public Application GetApplication()
    {
        return mApplication;
    }

    public String GetProjectID()
    {
        return mProjectID;
    }

    public User GetUser()
    {
        return mUser;
    }

    public GISettings GetSettings()
    {
        return mSettings;
    }

    public Stats GetStats()
    {
        return mStats;
    }

    public ABTestManager GetABTestManager()
    {
        return mABTestManager;
    }

    public String GetSDKVersion()
    {
        return SDK_VERSION;
    }

    public String GetAppVersionName()
    {
        try
        {
            return mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    /** True once the remote settings have been loaded. */
    public boolean IsInited()
    {
        return mInited;
    }

    public boolean IsInternetConnected()
    {
        ConnectivityManager manager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    /** Registers a service that gets the hub's callbacks from now on. */
    public void AddService(GIService service)
    {
        mRegisteredServices.add(service);
    }

    // payments

    /** Creates the payments of this store (Google Play) once; later calls return the same one. */
    public synchronized GIPay CreatePay()
    {
        if (mPay == null)
        {
            mPay = new GIPayGoogle(this);
        }
        return mPay;
    }

    public synchronized GIPay GetPay()
    {
        return mPay;
    }

    public void OnPause(Activity activity)
    {
        GIPay pay = GetPay();
        if (pay != null)
        {
            pay.OnPause();
        }
        for (GIService service : mRegisteredServices)
        {
            service.OnPause(activity);
        }
    }

    public void OnResume(Activity activity)
    {
        GIPay pay = GetPay();
        if (pay != null)
        {
            pay.OnResume();
        }
        for (GIService service : mRegisteredServices)
        {
            service.OnResume(activity);
        }
    }

    // statistics and alerts

    public void RecordInnerEvent(AdsEvent event)
    {
        mStats.SendEvent(event);
    }

    /** Reports a misuse or a misconfiguration; key names the kind of alert. */
    public void AlertError(String message, String key)
    {
        GILogger.e(message + " (alert: " + key + ")");
    }

    public static void SetLogging(boolean enabled)
    {
        GILogger.SetEnabled(enabled);
        GISettings.mDebugLogging = enabled;
    }

    // remote settings (callbacks of AdsSettingsLoader)

    /** Makes the server current for settings, validation and ads (AdsSettings.UseServer). */
    public static void SetServer(String url)
    {
        GILogger.d("GIServices: SetServer: " + url);
        AdsSettings.UseServer(url);
    }

    public void OnReconfigured()
    {
        GILogger.d("GIServices: OnReconfigured");
    }

    public void OnAnalyticsActive(String id, JSONObject parameters)
    {
        GILogger.d("GIServices: OnAnalyticsActive: " + id + " " + parameters);
        ActivateAnalytics(id, parameters);
    }

    public void OnIntegrationActive(String id, JSONObject parameters)
    {
        for (GIService service : mRegisteredServices)
        {
            service.OnIntegrationActive(id, parameters);
        }
    }

    public void OnPrerollEnabled(String videoInfo)
    {
        for (GIService service : mRegisteredServices)
        {
            service.OnPrerollEnabled(videoInfo);
        }
    }

    public void OnInsentive(JSONObject parameters)
    {
        for (GIService service : mRegisteredServices)
        {
            service.OnInsentive(parameters);
        }
    }

    public void WithServerData(String countryCode, String conversion)
    {
        GILogger.d("GIServices: WithServerData: country '" + countryCode + "', conversion '" + conversion + "'");
        if (!countryCode.isEmpty() && !countryCode.equals(mUserCountry))
        {
            mUserCountry = countryCode;
            for (GIService service : mRegisteredServices)
            {
                service.SetUserCountry(countryCode);
            }
        }
    }

    public void OnSettingsUpdated()
    {
        GILogger.d("GIServices: OnSettingsUpdated");
        mInited = true;
        GIPay pay = GetPay();
        if (pay != null)
        {
            pay.OnSettingsUpdated();
        }
        for (GIService service : mRegisteredServices)
        {
            service.OnSettingsUpdated();
        }
    }

    public void OnSettingsFailed(String reason)
    {
        GILogger.w("GIServices: OnSettingsFailed: " + reason);
        for (GIService service : mRegisteredServices)
        {
            service.OnSettingsFailed(reason);
        }
    }

    // local settings: each file is a private preferences file; the tag only names the caller in logs

    private SharedPreferences GetPreferences(String file)
    {
        return mApplication.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String GetLocalSettingString(String file, String tag, String key, String defaultValue)
    {
        return GetPreferences(file).getString(key, defaultValue);
    }

    public long GetLocalSettingLong(String file, String tag, String key, long defaultValue)
    {
        return GetPreferences(file).getLong(key, defaultValue);
    }

    public boolean IsLocalSettingPresent(String file, String tag, String key)
    {
        return GetPreferences(file).contains(key);
    }

    public void SaveLocalSetting(String file, String tag, String key, String value)
    {
        GILogger.d(tag + ": SaveLocalSetting: " + key + " = " + value);
        GetPreferences(file).edit().putString(key, value).apply();
    }

    public void SaveLocalSetting(String file, String tag, String key, long value)
    {
        GILogger.d(tag + ": SaveLocalSetting: " + key + " = " + value);
        GetPreferences(file).edit().putLong(key, value).apply();
    }

    public void RemoveLocalSetting(String file, String tag, String key)
    {
        GILogger.d(tag + ": RemoveLocalSetting: " + key);
        GetPreferences(file).edit().remove(key).apply();
    }

    /** A flag kept on this device across starts. */
    public boolean GetSettingBoolean(String key, boolean defaultValue)
    {
        return GetPreferences(FILENAME_SETTINGS).getBoolean(key, defaultValue);
    }

    public void SetSetting(String key, boolean value)
    {
        GetPreferences(FILENAME_SETTINGS).edit().putBoolean(key, value).apply();
    }

    // private files

    /** Writes the text to a private file, Base64-encoded when encode is set. */
    public void SaveEncodedFile(String name, String content, boolean encode)
    {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (encode)
        {
            bytes = Base64.encode(bytes, Base64.NO_WRAP);
        }
        try (FileOutputStream out = new FileOutputStream(new File(mApplication.getFilesDir(), name)))
        {
            out.write(bytes);
        }
        catch (Exception e)
        {
            GILogger.e("GIServices: SaveEncodedFile: " + name + ": " + e.getMessage());
        }
    }

    /** The text SaveEncodedFile wrote with the same flag, or "" when there is none. */
    public String LoadEncodedFile(String name, boolean encoded)
    {
        File file = new File(mApplication.getFilesDir(), name);
        if (!file.exists())
        {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file))
        {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length)
            {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0)
                {
                    break;
                }
                read += count;
            }
            if (encoded)
            {
                bytes = Base64.decode(bytes, Base64.NO_WRAP);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            GILogger.e("GIServices: LoadEncodedFile: " + name + ": " + e.getMessage());
            return "";
        }
    }

    // ads, free gold and statistics: the ads service, the statistics senders of the analytics the settings
    // activate, and what only the ads code asks of the hub

    private com.elravo.giads.GIAds mAds = null;
    private final com.elravo.giservices.utils.GIDownloadQueue mDownloadQueue = new com.elravo.giservices.utils.GIDownloadQueue();
    private long mInitTriedAt = android.os.SystemClock.elapsedRealtime();
    private boolean mInitScheduled = false;

    /**
     * Creates the ads service for the activity once and registers it; later calls return the same one. Settings loaded
     * before it existed are handed to it at once: their integrations ("i") and the settings update.
     */
    public synchronized com.elravo.giads.GIAds InitAds(Activity activity)
    {
        if (mAds == null)
        {
            mAds = new com.elravo.giads.GIAds(this);
            mAds.Init(activity, mProjectID);
            AddService(mAds);
            if (IsInited())
            {
                org.json.JSONArray integrations = mSettings.GetSettingJSON().optJSONArray("i");
                for (int i = 0; integrations != null && i < integrations.length(); i++)
                {
                    JSONObject integration = integrations.optJSONObject(i);
                    if (integration != null)
                    {
                        mAds.OnIntegrationActive(integration.optString("id"), integration);
                    }
                }
                mAds.OnSettingsUpdated();
            }
        }
        return mAds;
    }

    /**
     * While the settings are not loaded, loads them again once the last try is AdsSettings.RETRY_TIMEOUT ms old, so that
     * the ads requests waiting for them get an answer.
     */
    public synchronized void TryToInit()
    {
        if (IsInited() || mInitScheduled)
        {
            return;
        }
        mInitScheduled = true;
        long wait = mInitTriedAt + AdsSettings.RETRY_TIMEOUT - android.os.SystemClock.elapsedRealtime();
        new com.elravo.giservices.utils.GIUIThreadRunnable(() ->
        {
            synchronized (GIServices.this)
            {
                mInitScheduled = false;
                mInitTriedAt = android.os.SystemClock.elapsedRealtime();
            }
            if (!IsInited())
            {
                mSettingsLoader.reload(false, null);
            }
        }, (int) Math.max(0, wait));
    }

    public com.elravo.giservices.utils.GIDownloadQueue GetDownloadQueue()
    {
        return mDownloadQueue;
    }

    /** The ad network of the video finished before the current one (Stats keeps it). */
    public String GetLastNetwork()
    {
        return mStats.GetLastNetwork();
    }

    private final java.util.Set<String> mActiveAnalytics = new java.util.HashSet<String>();

    /** The analytics of the settings ("a"): D2D and FB each add their statistics sender. */
    private void ActivateAnalytics(String id, JSONObject parameters)
    {
        // Each full settings load lists the analytics again: a sender is added once.
        if (!mActiveAnalytics.add(id.toUpperCase()))
            return;
        try
        {
            if (id.equalsIgnoreCase("D2D"))
            {
                com.elravo.gid2d.GID2DService d2d = new com.elravo.gid2d.GID2DService(this);
                d2d.Init(parameters.getString("app"), UUID.randomUUID().toString());
                AddService(d2d);
            }
            else if (id.equalsIgnoreCase("FB"))
            {
                AddService(new com.elravo.gitraf.GITraf(this));
            }
        }
        catch (Exception e)
        {
            GILogger.w("GIServices: analytics " + id + " not activated: " + e.getMessage());
        }
    }
}
