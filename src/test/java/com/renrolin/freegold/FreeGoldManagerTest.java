package com.renrolin.freegold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.LocalServer;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.thetribezcastlez.FreeGoldAwardListener;
import com.renrolin.javaengine.GameView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Free gold as the game reaches it through FreeGoldManager, its results going to the engine's natives: settings from a
 * local settings server that turns the AdMob integration on (its ads are the stand-in's placeholders), rewarded video,
 * interstitials paced by the placement timers, and the statistics events that reach the D2D sender of the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreeGoldManagerTest.ShadowGameView.class)
public class FreeGoldManagerTest {
    private static final String SETTINGS = "{\"game_text\":\"hello\",\"game_int\":7,\"game_flag\":true,\"admob_only\":1,"
            + "\"PREPARE_MAX_WAIT_ADCOLONY\":111,\"PREPARE_MAX_WAIT_GI\":222,\"a\":[{\"id\":\"D2D\",\"app\":\"d2d-app\"}],"
            + "\"i\":[{\"id\":\"ADMOB\",\"app\":\"admob-app\",\"key\":\"%s\",\"interstitial\":\"ca-app-pub-1/2\"}]}";

    /** What reaches the engine: the FreeGold* natives of GameView, seen from the test side. */
    @Implements(GameView.class)
    public static class ShadowGameView {
        static final List<String> results = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean FreeGoldVideoOfferRequestSuccess() {
            return results.add("video ready");
        }

        @Implementation
        protected static boolean FreeGoldVideoOfferRequestFailed(String description) {
            return results.add("video failed");
        }

        @Implementation
        protected static boolean FreeGoldVideoCompleted(int balance, int credits) {
            return results.add("shown " + balance);
        }
    }

    /** The app's listener; the interstitial results, which have no natives, are recorded too. */
    private static class Listener extends FreeGoldAwardListener {
        Listener(List<FreeGoldConfiguration> configurations) {
            super(configurations);
        }

        @Override
        public boolean onInterstitialShowCompleted(AbstractFreeGold freeGold, int errorCode) {
            return results.add("interstitial shown " + errorCode);
        }

        @Override
        public boolean onInterstitialRequestSuccess(AbstractFreeGold freeGold) {
            return results.add("interstitial ready");
        }
    }

    private static final List<String> results = ShadowGameView.results;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        results.clear();
        server = new LocalServer();
        GIServices.SetServer(server.url("/gi/"));
        AdsSettings.FALLBACK_URL = AdsSettings.BASE_URL;
        // FreeGoldManager is a process-wide singleton that builds its list once: start each test afresh
        Field initialized = FreeGoldManager.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        initialized.set(FreeGoldManager.getInstance(), false);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String settings(String rewardedUnit) {
        return String.format(SETTINGS, rewardedUnit);
    }

    /** Starts free gold as the activity and the engine do; the settings server gives the answers in turn. */
    private GIServices start(String... settingsAnswers) throws Exception {
        server.answer("/gi/settings", settingsAnswers);
        GIServices services = new GIServices(RuntimeEnvironment.getApplication(), "game");
        // as the activity does, with the configurations of AppPlatform.getFreeGoldConfiguration
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FreeGoldConfiguration> configurations = Collections.singletonList(new FreeGoldConfiguration(0, "", "", 7, 8, services));
        FreeGoldManager.getInstance().init(activity, new Listener(configurations));
        FreeGoldManager.startFreeGold("{}");
        return services;
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void settingsFromTheServerReachTheGame() throws Exception {
        await(start(settings("ca-app-pub-1/1"))::IsInited);

        assertEquals("hello", FreeGoldManager.GetSettingString("game_text", ""));
        assertEquals(7, FreeGoldManager.GetSettingInt("game_int", 0));
        assertEquals(3, FreeGoldManager.GetSettingInt("absent", 3));
        assertTrue(FreeGoldManager.GetSettingBool("game_flag"));
        assertTrue(FreeGoldManager.GetSettingBool("admob_only"));
        assertFalse(FreeGoldManager.GetSettingBool("absent"));
        // each wait setting goes to its own field
        assertEquals(111, AdsSettings.PREPARE_MAX_WAIT_ADCOLONY);
        assertEquals(222, AdsSettings.PREPARE_MAX_WAIT_GI);
    }

    @Test
    public void settingsAskedWithNoFreeGoldEntryGiveTheGamesDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreeGoldManager.getInstance().init(activity, new Listener(Collections.emptyList()));
        FreeGoldManager.startFreeGold("{}");

        assertEquals("none", FreeGoldManager.GetSettingString("game_text", "none"));
        assertEquals(3, FreeGoldManager.GetSettingInt("game_int", 3));
    }

    @Test
    public void rewardedVideoIsRequestedAndShownWithItsReward() throws Exception {
        await(start(settings("ca-app-pub-1/1"))::IsInited);

        FreeGoldManager.requestVideoOffer();
        await(() -> results.contains("video ready"));
        assertTrue(FreeGoldManager.isHaveVideoOffer());

        FreeGoldManager.showVideoOffer();
        await(() -> results.contains("shown 0"));
        assertFalse(FreeGoldManager.isHaveVideoOffer());
    }

    @Test
    public void settingsThatFailedToLoadAreLoadedAgainForAVideoRequest() throws Exception {
        GIServices services = start("500", settings("ca-app-pub-1/1"));
        await(() -> server.bodies("/gi/settings").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(services.IsInited());

        FreeGoldManager.requestVideoOffer();
        await(() -> results.contains("video ready"));
        assertEquals(2, server.bodies("/gi/settings").size());
    }

    @Test
    public void rewardedVideoThatFailsToLoadReportsTheFailure() throws Exception {
        await(start(settings("not-an-ad-unit"))::IsInited);

        FreeGoldManager.requestVideoOffer();
        await(() -> results.contains("video failed"));
        assertFalse(results.contains("video ready"));
        assertFalse(FreeGoldManager.isHaveVideoOffer());
    }

    @Test
    public void interstitialIsShownOnlyWhenItsPlacementTimerAllows() throws Exception {
        await(start(settings("ca-app-pub-1/1"))::IsInited);
        FreeGoldManager.registerInterstitialPlacement("level_end", new int[]{0, 3600});
        FreeGoldManager.registeredPlacements();

        FreeGoldManager.requestInterstitial("level_end");
        await(() -> results.contains("interstitial ready"));
        assertTrue(FreeGoldManager.CanShowInterstitial("level_end"));
        FreeGoldManager.showInterstitial("level_end");
        await(() -> results.contains("interstitial shown 0"));
        assertEquals(1, FreeGoldManager.GetCountPlacements("level_end"));
        assertEquals(1, FreeGoldManager.GetPlacementTodayAmount("level_end"));

        // the second show of the day waits an hour
        results.clear();
        FreeGoldManager.requestInterstitial("level_end");
        await(() -> results.contains("interstitial ready"));
        assertFalse(FreeGoldManager.CanShowPlacement("level_end"));
        assertTrue(FreeGoldManager.GetPlacementTimeToNext("level_end") > 3500);
        FreeGoldManager.showInterstitial("level_end");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(results.contains("interstitial shown 0"));
        assertEquals(1, FreeGoldManager.GetCountPlacements("level_end"));
    }

    @Test
    public void statisticsEventsReachTheSenderOfTheSettings() throws Exception {
        GIServices services = start(settings("ca-app-pub-1/1"));
        await(services::IsInited);

        services.RecordInnerEvent(new AdsEvent("level_up").With("level", 5));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ElteNix");
        assertTrue(logs.stream().anyMatch(item -> item.msg.startsWith("customEvent level_up") && item.msg.contains("level=5.0")
                && item.msg.contains("app=d2d-app") && item.msg.contains("user=" + services.GetUser().GetUserID())));
    }
}
