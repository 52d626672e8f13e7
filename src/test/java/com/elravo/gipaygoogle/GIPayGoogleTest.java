package com.elravo.gipaygoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.LocalServer;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPayPurchaseRecordStatus;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.thetribezcastlez.AppConfig;
import com.elravo.thetribezcastlez.StartSupport;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.renrolin.billing.IAPManager;
import com.renrolin.billing.RecordingObserver;
import com.renrolin.billing.Transaction;
import com.renrolin.billing.google.BillingController;
import com.renrolin.javaengine.GameView;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What follows a purchase and a product query, from behind the store's billing service: the test
 * hands GIPayGoogle what the service would deliver, and the validation server runs on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GIPayGoogleTest {
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    private LocalServer server;
    private GIServices services;
    private GIPayGoogle pay;
    private final RecordingObserver observer = new RecordingObserver();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().answer("/settings", "{}");
        GIServices.SetServer(server.url("/"));
        AdsSettings.FALLBACK_URL = server.url("/");
        services = new GIServices(RuntimeEnvironment.getApplication(), "game");
        LocalServer.await(services::IsInited);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingController controller = new BillingController(activity);
        controller.registerObserver(observer);
        controller.init(services);
        pay = (GIPayGoogle) services.GetPay();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A purchase of gold_1 as the billing service delivers it. */
    private static Purchase purchase(String orderId, String requestId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.elravo.thetribezcastlez\","
                + "\"productId\":\"gold_1\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\","
                + "\"obfuscatedAccountId\":\"" + requestId + "\",\"obfuscatedProfileId\":\"" + requestId + "\",\"quantity\":1}",
                "signature-" + orderId);
    }

    private void deliver(String orderId, String requestId) throws Exception {
        new GIPayGooglePurchasesUpdatedListener(pay).onPurchasesUpdated(OK, Collections.singletonList(purchase(orderId, requestId)));
    }

    @Test
    public void deliveredPurchaseIsValidatedRecordedConsumedAndReported() throws Exception {
        server.answer("/validate", "{\"status\":\"OK\"}");

        deliver("GPA.1", "req-1");
        LocalServer.await(() -> !observer.purchases.isEmpty());

        Transaction transaction = observer.purchases.get(0);
        assertEquals("GPA.1", transaction.mOrderId);
        assertEquals("gold_1", transaction.mSku);
        assertEquals(Transaction.PurchaseState.PURCHASED.ordinal(), transaction.mPurchaseState);
        assertEquals("signature-GPA.1", transaction.mSignature);
        String body = server.bodies("/validate").get(0);
        assertTrue(body, body.startsWith("c=%7B%22pay_json%22%3A%22%7B%5C%22orderId"));
        assertTrue(body, body.endsWith("&app=game&user=" + services.GetUser().GetUserID() + "&store=gp"));
        assertEquals(GIPayPurchaseRecordStatus.CONSUMED, pay.GetPurchaseStatusWithReceipt("GPA.1", ""));

        // found again by the restore query: consumed already, so neither validated nor granted again
        new GIPayGooglePurchasesResponseListener(pay).onQueryPurchasesResponse(OK, Collections.singletonList(purchase("GPA.1", "req-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.bodies("/validate").size());
        assertEquals(1, observer.purchases.size());
    }

    @Test
    public void failedValidationConsumesAndReportsAFailureAndADuplicateIsGranted() throws Exception {
        server.answer("/validate", "{\"status\":\"FAIL\"}", "{\"status\":\"DUPLICATE\"}");

        deliver("GPA.2", "req-2");
        LocalServer.await(() -> observer.purchases.size() == 1);
        deliver("GPA.3", "req-3");
        LocalServer.await(() -> observer.purchases.size() == 2);

        assertEquals(Transaction.PurchaseState.FAILED.ordinal(), observer.purchases.get(0).mPurchaseState);
        assertEquals("GPA.2", observer.purchases.get(0).mOrderId);
        assertEquals(GIPayPurchaseRecordStatus.CONSUMED, pay.GetPurchaseStatusWithReceipt("GPA.2", ""));
        assertEquals(Transaction.PurchaseState.PURCHASED.ordinal(), observer.purchases.get(1).mPurchaseState);
        assertEquals("GPA.3", observer.purchases.get(1).mOrderId);
    }

    @Test
    public void validationIsRetriedAfterAServerError() throws Exception {
        AdsSettings.GIPAY_PAY_RETRY = 1;
        server.answer("/validate", "500", "{\"status\":\"OK\"}");

        deliver("GPA.4", "req-4");
        LocalServer.await(() -> !observer.purchases.isEmpty());

        assertEquals(2, server.bodies("/validate").size());
        assertEquals(Transaction.PurchaseState.PURCHASED.ordinal(), observer.purchases.get(0).mPurchaseState);
        assertEquals(GIPayPurchaseRecordStatus.CONSUMED, pay.GetPurchaseStatusWithReceipt("GPA.4", ""));
    }

    @Test
    public void productInformationAskedByTheEngineReachesItInHundredthsAndIsCachedForTheNextStart() throws Exception {
        StartSupport.startVerified();
        IAPManager.getInstance().getController().registerObserver(observer);
        GIServices started = GIServicesWrapper.getInstance().getGIServices();
        GIPayGoogle startedPay = (GIPayGoogle) started.GetPay();
        // asked while the store is still connecting, then with an invalid id: neither query starts
        GameView.requestProductsInfo(new String[] {"gold_1"});
        GameView.requestProductInfo("");
        shadowOf(Looper.getMainLooper()).idle();

        // once the store is ready, the next request is tried
        Field connection = GIPayGoogle.class.getDeclaredField("mBillingClientStateListener");
        connection.setAccessible(true);
        ((GIPayGoogleBillingClientStateListener) connection.get(startedPay)).onBillingSetupFinished(OK);
        ShadowLog.clear();
        GameView.requestProductsInfo(new String[] {"gold_2"});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("QueryRegisteredProducts: started = true")));

        SkuDetails gold = new SkuDetails("{\"productId\":\"gold_2\",\"type\":\"inapp\",\"price\":\"$19.99\","
                + "\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\",\"title\":\"Gold\",\"description\":\"A pile of gold\"}");
        new GIPayGoogleSKUDetailsResponseListener(startedPay, started).onSkuDetailsResponse(OK, Collections.singletonList(gold));

        assertEquals(Collections.singletonList("gold_2|Gold|A pile of gold|1999|USD|$19.99"), observer.products);
        GIPay next = new GIServices(RuntimeEnvironment.getApplication(), AppConfig.GI_SERVICES_APP_ID).CreatePay();
        assertTrue(next.IsAvailable("gold_2"));
        assertEquals("$19.99", next.GetPriceWithCurrency("gold_2"));
    }
}
