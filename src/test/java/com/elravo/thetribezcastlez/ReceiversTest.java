package com.elravo.thetribezcastlez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevObserver;
import com.elravo.thetribezcastlez.fcm.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Jobs 6, 8 and 9: push through Firebase messaging, the install referrer, analytics events. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushWithPushKeyIsShownAndOtherPushesAreDropped() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("game").addData("text", "no key").build());
        service.onMessageReceived(new RemoteMessage.Builder("game")
                .addData("_k", "p1").addData("text", "Your harvest is ready").build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your harvest is ready", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void installReferrerBroadcastIsStoredForTheOfferWall() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=friend", app.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE)
                .getString("Referrer", null));
    }

    @Test
    public void analyticsEventsReachTheSdkWithTheirParameters() {
        Dev2DevObserver.appLaunch(3);
        // more than four resources: the rest are summed into "ect"
        Dev2DevObserver.lackResources("{\"wood\":1,\"stone\":2,\"gold\":3,\"food\":4,\"iron\":5,\"wool\":6}");

        List<String> events = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ElteNix")) {
            events.add(item.msg);
        }
        assertEquals("customEvent App_launch {count=3}", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("customEvent No_resources {")
                && events.get(1).endsWith("ect=11}"));
    }
}
