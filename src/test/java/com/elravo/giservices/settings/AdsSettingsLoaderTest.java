package com.elravo.giservices.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The remote settings: loaded from the settings server, from the fallback one after an error. A plain application:
 * the game's own hub would load its settings at the same time and move the shared server to the fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsSettingsLoaderTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        GIServices.SetServer(server.url("/main/"));
        AdsSettings.FALLBACK_URL = server.url("/fallback/");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void loadsFromTheFallbackServerAfterAnErrorAndHandsTheSettingsOn() throws Exception {
        server.answer("/main/settings", "500")
                .answer("/fallback/settings", "{\"v\":3,\"gipay_enabled\":0,\"GIPAY_PAY_RETRY\":7}");
        GIServices services = new GIServices(RuntimeEnvironment.getApplication(), "game");
        services.CreatePay();

        LocalServer.await(services::IsInited);

        assertEquals(0, services.GetSettings().GetSettingInt("gipay_enabled", 1));
        assertEquals(7, AdsSettings.GIPAY_PAY_RETRY);
        assertEquals(server.url("/fallback/"), AdsSettings.BASE_URL);
        assertEquals(server.url("/fallback/") + "validate", AdsSettings.VALIDATE_URL);
        // the payments got the update and keep it for the next start
        assertEquals("0", services.GetLocalSettingString("gi.pay", "test", "gipay_enabled", "1"));
    }

    @Test
    public void reportsTheFailureWhenTheFallbackServerFailsToo() throws Exception {
        server.answer("/main/settings", "500").answer("/fallback/settings", "500");
        GIServices services = new GIServices(RuntimeEnvironment.getApplication(), "game");
        List<String> failures = new ArrayList<>();
        services.AddService(new GIService() {
            @Override
            public void OnSettingsFailed(String reason) {
                failures.add(reason);
            }
        });

        LocalServer.await(() -> !failures.isEmpty());

        assertEquals(1, server.bodies("/main/settings").size());
        assertEquals(1, server.bodies("/fallback/settings").size());
        assertFalse(services.IsInited());
    }
}
