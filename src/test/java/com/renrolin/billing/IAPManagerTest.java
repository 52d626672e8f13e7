package com.renrolin.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.LocalServer;
import com.elravo.giservices.settings.AdsSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A purchase from the engine while the store's billing service is not on the device. */
@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {

    @Test
    public void purchaseWithoutTheBillingServiceEndsInAFailureToTheObserver() throws Exception {
        try (LocalServer server = new LocalServer().answer("/settings", "{}")) {
            GIServices.SetServer(server.url("/"));
            AdsSettings.FALLBACK_URL = server.url("/");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecordingObserver observer = new RecordingObserver();
            IAPManager.init(activity, null, observer, new GIServices(RuntimeEnvironment.getApplication(), "tribez"));

            IAPManager.getInstance().getController().requestPurchase("gold_1");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            assertEquals(1, observer.purchases.size());
            assertEquals("gold_1", observer.purchases.get(0).mSku);
            assertEquals(Transaction.PurchaseState.FAILED.ordinal(), observer.purchases.get(0).mPurchaseState);
        }
    }
}
