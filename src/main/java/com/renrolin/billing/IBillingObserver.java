package com.renrolin.billing;

import com.renrolin.billing.utils.SkuDetails;

import java.util.Set;

/**
 * Observers live in a copy-on-write set in AbstractBillingController, so one may unregister itself
 * from inside any of these callbacks without breaking iteration over that set.
 */
public interface IBillingObserver {

    /**
     * Called when receive information about items
     */
    void onProductInformation(Set<SkuDetails> products);

    /**
     * Called when receive information about single item.
     */
    void onProductInformation(String productId, String localizedTitle, String localizedDescription,
                              int billingType, String localizedLocalizedPrice, String currencyCode);

    /**
     * Called then checked billing support
     */
    void onBillingChecked(boolean supported);

    /**
     * Called then checked subscription
     */
    void onSubscriptionChecked(boolean supported);

    /**
     * Called then transactions restored
     */
    void onTransactionsRestored(Transaction purchase);

    /**
     * Called then state of purchase was updated.
     */
    void onPurchaseStateChanged(Transaction purchase);

    /**
     * Called then subscription expired
     */
    void onSubscriptionExpired();

    /**
     * Called then purchase failed.
     */
    void onPurchaseFailed(String productId, String reason);
}
