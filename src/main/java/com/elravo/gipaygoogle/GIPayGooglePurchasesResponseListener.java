package com.elravo.gipaygoogle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.elravo.giservices.utils.GILogger;

import java.util.List;

/**
 * The purchases still owned (not consumed) that a restore query finds: each one is handled as if
 * just delivered. A failed query reports nothing, since no purchase was started.
 */
class GIPayGooglePurchasesResponseListener implements PurchasesResponseListener
{
    private final GIPayGoogle mPay;

    GIPayGooglePurchasesResponseListener(GIPayGoogle pay)
    {
        mPay = pay;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
    {
        GILogger.d("GIPayGoogle [restore]: " + mPay.GetResultDesc(result) + ", purchases: " + purchases.size());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            for (Purchase purchase : purchases)
            {
                mPay.HandlePurchaseResponse(result, purchase);
            }
        }
    }
}
