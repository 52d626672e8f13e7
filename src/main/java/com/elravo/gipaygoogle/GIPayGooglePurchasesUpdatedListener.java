package com.elravo.gipaygoogle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/** Purchases the billing flow delivers (or its failure, with no list) go to GIPayGoogle. */
class GIPayGooglePurchasesUpdatedListener implements PurchasesUpdatedListener
{
    private final GIPayGoogle mPay;

    GIPayGooglePurchasesUpdatedListener(GIPayGoogle pay)
    {
        mPay = pay;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        mPay.HandlePurchasesUpdated(result, purchases);
    }
}
