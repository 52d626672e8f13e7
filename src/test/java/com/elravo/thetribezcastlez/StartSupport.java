package com.elravo.thetribezcastlez;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;

import com.elravo.thetribezcastlez.games.AchievementsManager;
import com.elravo.thetribezcastlez.gic.GicImpl;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.renrolin.javaengine.EngineTestSupport;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The test side of the start: the activity behind the licence check, and what reaches the engine. */
public class StartSupport {

    /** Test-only: the launcher activity whose licence check answers verified. */
    public static class VerifiedActivity extends TheTribezActivity {
        @Override
        protected boolean isBuildVerified() {
            return true;
        }
    }

    /** Records the engine's natives that the app-level jobs call. */
    @Implements(GameView.class)
    public static class ShadowEngine extends EngineTestSupport.ShadowGLThread {
        public static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation public static void StartRestoringAchievements() { calls.add("StartRestoringAchievements"); }
        @Implementation public static void PostEventGooglePlusConnected(String id, String name) { calls.add("GooglePlusConnected " + id + " " + name); }
        @Implementation public static void PostEventGooglePlusDisconnected() { calls.add("GooglePlusDisconnected"); }
        @Implementation public static void PurchaseFailed(String product, String productId) { calls.add("PurchaseFailed " + product + " " + productId); }
    }

    /** Starts the launcher activity behind the licence check, as the engine's first activity of this process. */
    public static ActivityController<VerifiedActivity> startVerified() throws Exception {
        ShadowEngine.calls.clear();
        services.clear();
        // a test is a new process: the engine's first activity, the Play Games state and the GI services hub start afresh
        for (String name : new String[] {"m_App", "m_TaskManager"}) {
            Field field = GameApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(GameApplication.getInstance(), null);
        }
        GameApplication.getInstance().gameView = null;
        Field achievements = AchievementsManager.class.getDeclaredField("instance");
        achievements.setAccessible(true);
        achievements.set(null, null);
        Field wrapper = GIServicesWrapper.class.getDeclaredField("instance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        GIServicesWrapper.onApplicationCreate(RuntimeEnvironment.getApplication());
        newPortalModule();
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        installProviders();
        ActivityController<VerifiedActivity> controller = Robolectric.buildActivity(VerifiedActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A test is a new process: no portal module of an earlier test, whose view would leave a window of that test.
     */
    public static void newPortalModule() throws ReflectiveOperationException {
        Field portal = GicImpl.class.getDeclaredField("instance");
        portal.setAccessible(true);
        portal.set(null, null);
    }

    /**
     * The player's answer to the activity's pending permission request, delivered as the system delivers it.
     */
    public static void answerPermissions(Activity activity, int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /**
     * Creates the content providers of the manifest, as Android does when it starts the app (Robolectric leaves
     * them until first use): the Facebook SDK initialises itself in one.
     */
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    private static final Map<String, Service> services = new HashMap<>();

    /** The app's one instance of a service, created on first use. */
    public static Service service(Class<? extends Service> serviceClass) {
        if (!services.containsKey(serviceClass.getName())) {
            services.put(serviceClass.getName(), Robolectric.buildService(serviceClass).create().get());
        }
        return services.get(serviceClass.getName());
    }

    /**
     * Runs the app's started services (one instance of each, as the system keeps it) and the main looper until done
     * holds, 10 s at most.
     */
    public static void runUntil(BooleanSupplier done) throws Exception {
        // counted in rounds: this package's clock is Robolectric's, which stands still
        for (int round = 0; !done.getAsBoolean(); round++) {
            if (round == 1000) {
                fail("timed out; engine calls: " + ShadowEngine.calls);
            }
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() == null) {
                    continue;
                }
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                        .onStartCommand(intent, 0, services.size());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
