package com.renrolin.billing;

import com.renrolin.billing.utils.SkuDetails;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The billing observer of the tests: keeps what the controller reports. */
public class RecordingObserver implements IBillingObserver {
    public final List<Transaction> purchases = new CopyOnWriteArrayList<>();
    /** One line per product: id|title|description|price cents|currency|price with currency. */
    public final List<String> products = new CopyOnWriteArrayList<>();

    @Override
    public void onPurchaseStateChanged(Transaction purchase) {
        purchases.add(purchase);
    }

    @Override
    public void onProductInformation(String productId, String title, String description, int priceCents,
                                     String currencyCode, String priceWithCurrency) {
        products.add(productId + "|" + title + "|" + description + "|" + priceCents + "|" + currencyCode + "|" + priceWithCurrency);
    }

    @Override
    public void onProductInformation(Set<SkuDetails> products) {
    }

    @Override
    public void onBillingChecked(boolean supported) {
    }

    @Override
    public void onSubscriptionChecked(boolean supported) {
    }

    @Override
    public void onTransactionsRestored(Transaction purchase) {
    }

    @Override
    public void onSubscriptionExpired() {
    }

    @Override
    public void onPurchaseFailed(String productId, String reason) {
    }
}
