package com.elravo.giservices.billing;

import java.util.Set;

/** The results of GIPay: products, user, purchases and readiness. */
public interface GIPayListener
{
    void OnProductsAvailable(Set<String> availableProductIDs);

    void OnProductsFailed(GIPayFailReason reason, String fullErrorInfo, Set<String> products);

    void OnUserSet(String userID, String storeID);

    void OnPurchaseSucceeded(String sku, int quantity, String receipt, String payload, String requestID, String fullResponse);

    void OnPurchaseFailed(GIPayFailReason reason, String sku, String receipt, String requestID, String payload, String fullErrorInfo);

    /** Called when the store becomes ready or unready; a listener may leave it out. */
    default void OnReadinessChanged(boolean ready) {}
}
