package com.elravo.thetribezcastlez.gic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.fzmobile.fzudid.FzUDID_service;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.WebViewController;
import com.elravo.thetribezcastlez.StartSupport;
import com.elravo.thetribezcastlez.swig.GicBase;
import com.elravo.thetribezcastlez.swig.GicModuleJNI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GicImplTest.ShadowGicModuleJNI.class)
public class GicImplTest {

    /**
     * Records what Java hands to the engine's GIC module.
     */
    @Implements(value = GicModuleJNI.class, isInAndroidSdk = false)
    public static class ShadowGicModuleJNI {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void GicBase_onBadgeUpdated(long cPtr, GicBase self, String badgeId) {
            calls.add("badge " + badgeId);
        }

        @Implementation
        protected static void GicBase_onGiveBonus(long cPtr, GicBase self, String bonusId) {
            calls.add("bonus " + bonusId);
        }
    }

    private FzView view;
    private WebViewController page;

    @Before
    public void setUp() throws Exception {
        ShadowGicModuleJNI.calls.clear();
        StartSupport.newPortalModule();
        Intent bind = new Intent(FzUDID_service.ACTION_GET_FZUDID);
        IBinder binder = Robolectric.buildService(FzUDID_service.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FzUDID_service.class), binder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GicImpl.setHost("http://127.0.0.1:9");
        GicImpl.init(activity);
        GicModuleJNI.SwigDirector_GicBase_initialize(GicImpl.getInstance());
        GicModuleJNI.SwigDirector_GicBase_start(GicImpl.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = (FzView) content.getChildAt(content.getChildCount() - 1);
        page = (WebViewController) shadowOf(view.getWebView()).getJavascriptInterface("FzClient");
        // the login answers from its own thread: wait for it, so that the page's scripts come in a known order
        for (int i = 0; i < 250 && page.getState() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void engineOpensPortalAtItsPageAndBackClosesIt() {
        GicModuleJNI.SwigDirector_GicBase_show(GicImpl.getInstance());
        pageSays("logMessage", "\"fzclient_ready\"");
        pageSays("logMessage", "\"fzclient_loaded\"");
        assertEquals("javascript:FZ.Events.Dispatcher.trigger(FZ.Constants.EVENTS.NATIVE.SHOW_FUNZAY, "
                + "{state:FZ.Constants.GIC_PAGES.INDEX});", lastScript());
        pageSays("showView", "");
        assertEquals(View.VISIBLE, view.getWebView().getVisibility());

        GicModuleJNI.SwigDirector_GicBase_showSupport(GicImpl.getInstance());
        assertTrue(lastScript().endsWith("{state:FZ.Constants.GIC_PAGES.SUPPORT.NEW});"));

        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:FZ.Events.Dispatcher.trigger(FZ.Constants.EVENTS.NATIVE.BACK);", lastScript());
        pageSays("hideView", "");
        assertEquals(View.INVISIBLE, view.getWebView().getVisibility());
        // closed: the back key is the game's again
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void engineValuesReachThePageAndItsGameCallsReachTheEngine() {
        pageSays("logMessage", "\"fzclient_ready\"");
        GicModuleJNI.SwigDirector_GicBase_setPlayerLevel(GicImpl.getInstance(), 12);
        assertEquals("javascript:FZ.Events.Dispatcher.trigger(FZ.Constants.EVENTS.NATIVE.SET_PLAYER_LEVEL, 12);",
                lastScript());
        GicModuleJNI.SwigDirector_GicBase_allowNotifications(GicImpl.getInstance(), true);
        assertEquals("javascript:FZ.Events.Dispatcher.trigger(FZ.Constants.EVENTS.NATIVE.CHANGE_ALLOW_PUSHES, "
                + "{\"state\":true});", lastScript());
        assertTrue(GicModuleJNI.SwigDirector_GicBase_getAllowNotifications(GicImpl.getInstance()));

        pageSays("gameCall", "\"onBadgeUpdated\",[\"b7\"]");
        pageSays("gameCall", "\"onGiveBonus\",[\"gold10\"],\"onBonus\"");
        assertEquals("javascript:;onBonus(true);", lastScript());
        pageSays("gameCall", "\"unknown\",[],\"onUnknown\"");
        assertEquals("javascript:;onUnknown(false);", lastScript());
        assertEquals(List.of("badge b7", "bonus gold10"), ShadowGicModuleJNI.calls);
    }

    private void pageSays(String method, String params) {
        page.command("{\"method\":\"" + method + "\",\"params\":[" + params + "]}");
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }
}
