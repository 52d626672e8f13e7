/*
 * Application subclass that, at process start, sets engine display flags, initializes the SDK
 * modules, checks whether the obb directory is usable, and asks for storage permission only when
 * it is not. Starting the game is a Runnable put on a queue of foreground actions. That queue
 * drains onto the UI thread of whichever activity is registered through setForegroundActivity, so
 * an action added before any activity exists waits instead of being lost. The class also caches
 * analytics trackers and offers installer and signing checks.
 */
package com.elravo.thetribezcastlez;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.GameApplication;
import com.elravo.thetribezcastlez.fb.FbModule;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.elravo.thetribezcastlez.helpshift.HelpshiftImpl;
import com.elravo.thetribezcastlez.moregames.RequestManager;
import com.elravo.thetribezcastlez.perm.PermissionsListener;
import com.elravo.thetribezcastlez.perm.PermissionsManager;
import com.elravo.thetribezcastlez.twitter.TwitterSetup;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.vk.sdk.VKSdk;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class TheTribezApplication extends MultiDexApplication {

    private static final String TAG = "TheTribezApp";

    public enum TrackerName 
    {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
    
    /**
     * Filled lazily by getTracker, with at most one tracker per enum value, reused on later calls.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();    

    private static TheTribezApplication selfInstance = null;
    
    public static TheTribezApplication getInstance()
    {
        return selfInstance;
    }

    private static final String VENDING_GOOGLE_PLAY = "com.android.vending";
    /**
     * Compared in checkSigningBuild with the int sum of the package's signature hash codes.
     */
    private static final int SIGNATURE_SIG = -367106752;
    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";
    public static int GENERAL_TRACKER = 0;

    private static final String[] MUSTHAVE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Null until an activity registers itself; while it is null, queued foreground actions stay in
     * the queue.
     */
    private TheTribezActivity currentActivity = null;
    private final Queue<Runnable> foregroundActions = new LinkedList<>();

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    @Override
    public void onCreate()
    {
        super.onCreate();
        selfInstance = this;

        GameApplication.getInstance().useImmersiveMode = false;
        GameApplication.getInstance().useLowProfile = true;

        FirebaseApp.initializeApp(this);

        // Created before the permission request at the end of onCreate, which would otherwise
        // dereference a null manager.
        permissionsManager = new PermissionsManager();

        AppPlatform.initModule();

        FirebaseApp.initializeApp(this);

        GIServicesWrapper.addSdkInitEvent(
                new GIServicesWrapper.SdkInitEvent(
                        "FirebaseCrashlyticsNdk", "26.1.0"));

        GIServicesWrapper.onApplicationCreate(this);

        HelpshiftImpl.onApplicationCreate(this);

        // A failing VK initialization is only logged, so the rest of startup and the game start
        // still run.
        try {
            VKSdk.initialize(this);
            Log.e(TAG, "Vkontakte: init done");
        } catch (Exception e) {
            Log.e(TAG, "Vkontakte: sdk init failed");
            e.printStackTrace();
        }

        FbModule.initModule(this);

        TwitterSetup.initialize(this, TWITTER_KEY, TWITTER_SECRET);
        new RequestManager(this);

        // request storage permission only if the obb directory is not usable
        File dir = getObbDir();
        // An empty array means the directory was found or made read-write, which makes
        // requestMustHavePermissions queue the start at once without asking the user.
        String permissions[] =
                (dir != null && ensureReadWriteDir(dir)) ?
                        new String[] {} :
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        this.requestMustHavePermissions(permissions,
                new Runnable() {
                        @Override
                        public void run() {
                            getForegroundActivity().onGameStart();
                        }
                    }
        );
    }

    /**
     * Probes writability with a marker file. If the file is already present, success is whether it
     * can be deleted. Otherwise success is whether createNewFile made it, with an IOException
     * counting as failure, and the file is removed again.
     */
    private boolean checkDirWritable(final File dir) {
        File file = new File(dir, "__test_writable");
        if (file.exists()) {
            return file.delete();
        } else {
            boolean result = false;
            try {
                result = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file.delete();
            return result;
        }
    }

    /**
     * An existing directory is probed by writing a file. A missing one must be both created and
     * marked writable, and is then reported usable without a probe. A SecurityException from any
     * step yields false.
     */
    private boolean ensureReadWriteDir(final File dir) {
        try {
            if (dir.exists()) {
                boolean checkResult = checkDirWritable(dir);
                Log.e("TheTribezApplication", "obb directory already exists: " +
                            (checkResult ? "read-write" : "read-only"));
                return checkResult;
            }
            if (!dir.mkdirs() || !dir.setWritable(true)) {
                Log.e("TheTribezApplication", "unable to mkdir obb directory with rw permissions");
                return false;
            }
            Log.e("TheTribezApplication", "obb directory created");
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the tracker for an id on first request and caches it; synchronized so two threads
     * cannot both create one for the same id. Any id other than APP_TRACKER or GLOBAL_TRACKER gets
     * the ecommerce XML config.
     */
    public synchronized Tracker getTracker(TrackerName trackerId)
    {
        if (!mTrackers.containsKey(trackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER)
            {
                t = analytics.newTracker(PROPERTY_ID);
            }
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
            {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            else
            {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    } 
    
    /**
     * True only when the recorded installer of the hard-coded package name is the Play Store
     * package; a missing package manager or a null or empty installer gives false.
     */
    public static boolean checkInstallVending(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        if (pm == null)
         return false;
        final String installer = pm.getInstallerPackageName("com.elravo.thetribezcastlez");
        if (TextUtils.isEmpty(installer))
            return false;
        return installer.equals(VENDING_GOOGLE_PLAY);
    }
    
    public static boolean checkSigningBuild(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        if (pm == null)
            return false;
        final String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName))
            return false;
        try
        {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) 
                return false;
            // Hash codes are added with int wraparound. For signatures hashing to 5 and 7 the sum
            // is 12, which must equal SIGNATURE_SIG exactly. Any exception, such as the package
            // not being found, returns false.
            int signature = 0;
            for (Signature sig : packageInfo.signatures) 
            {
                signature += sig.hashCode();
            }
            Logger.w("TribezApplication", "Signature: "+signature);
            return signature == SIGNATURE_SIG;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the activity and then drains any queued actions onto it; passing null leaves later
     * actions queued.
     */
    public void setForegroundActivity(TheTribezActivity tribezActivity) {
        currentActivity = tribezActivity;
        runForegroundActions();
    }

    public TheTribezActivity getForegroundActivity() {
        return currentActivity;
    }

    /**
     * Queues the action and runs it at once only when an activity is present; otherwise it waits
     * for setForegroundActivity.
     */
    public void addForegroundAction(Runnable runnable) {
        foregroundActions.add(runnable);
        if (currentActivity != null) {
            runForegroundActions();
        }
    }

    private void runForegroundActions() {
        Runnable action;
        // keep queued actions until there is an activity to run them on
        while (currentActivity != null && (action = foregroundActions.poll()) != null) {
            currentActivity.runOnUiThread(action);
        }
    }

    /**
     * With no permissions requested, the action is queued straight away. Otherwise it is queued
     * only if every requested permission is in the granted set the listener receives. For example,
     * asking for WRITE_EXTERNAL_STORAGE and getting back an empty set leaves grantedAll false, so
     * the start is only logged as blocked.
     */
    private void requestMustHavePermissions(final String[] permissions, final Runnable uiUpdate) {
        if (permissions.length == 0) {
            addForegroundAction(uiUpdate);
            return;
        }
        requestPermissions(permissions, new PermissionsListener() {
            @Override
            public void onPermissionsChanged(Set<String> grantedPermissions) {
                boolean grantedAll = true;
                for (String permission : permissions) {
                    grantedAll = grantedAll && grantedPermissions.contains(permission);
                }
                if (!grantedAll) {
                    Log.i(TAG, "permission not granted: cannot start the game");
                } else {
                    Log.i(TAG, "permissions granted: starting the game");
                    addForegroundAction(uiUpdate);
                }
            }
        });
    }

    private PermissionsManager permissionsManager = null;

    /**
     * Both request methods forward to the manager built in onCreate, so they need onCreate to have
     * run first.
     */
    public void requestPermissions(String[] permissions, PermissionsListener listener) {
        permissionsManager.requestPermissions(permissions, listener);
    }

    public void requestPermission(String permission, PermissionsListener listener) {
        permissionsManager.requestPermissions(new String[] { permission }, listener);
    }
}
