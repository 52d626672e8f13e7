/*
 * Contract between the manager and a store-specific billing controller, covering observer
 * registration, lifecycle forwarding, restoring, purchasing, consuming, activity results and
 * support checks. IAPManager calls setConfiguration, registerObserver and init in that order, and
 * the abstract base supplies the shared handling of registration and configuration.
 */
package com.renrolin.billing;

import android.content.Intent;

import com.renrolin.billing.utils.IConfiguration;
import com.elravo.giservices.GIServices;

import java.util.List;
import java.util.Set;

public interface IBillingController {
    /**
     * UNKNOWN is the starting value of both the billing and the subscription status in the
     * abstract base.
     */
    enum BillingStatus {UNKNOWN, SUPPORTED, UNSUPPORTED}

    boolean registerObserver(IBillingObserver observer);

    boolean unregisterObserver(IBillingObserver observer);

    //life cycle
    void onStart();

    void onResume();

    void onDestroy();

    //restore
    void restoreAllTransactions();

    void restoreTransactions(List<String> productIds);

    //purchase
    void requestPurchase(String productId);

    void requestPurchase(String productId, String signedData);

    void requestSubscription(String productId);

    void requestSubscription(String productId, String signedData);

    void consumePurchases(List<String> purchaseTokens);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    //control
    BillingStatus checkBillingSupported();

    void requestProductInformation(Set<String> productIds);

    BillingStatus checkSubscriptionSupported();

    void init(GIServices serviceComponent);

    void setConfiguration(IConfiguration configuration);
}
