package com.elravo.gipaygoogle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elravo.giservices.GIServices;

import java.util.List;

/** Product details from a query go to GIPayGoogle; a developer error is alerted as well. */
class GIPayGoogleSKUDetailsResponseListener implements SkuDetailsResponseListener
{
    private final GIPayGoogle mPay;
    private final GIServices mServices;

    GIPayGoogleSKUDetailsResponseListener(GIPayGoogle pay, GIServices services)
    {
        mPay = pay;
        mServices = services;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> products)
    {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR)
        {
            mServices.AlertError("GIPayGoogle [products]: query refused: " + mPay.GetResultDesc(result), "gipaygoogle_products_developer_error");
        }
        mPay.HandleProductsResponse(result, products);
    }
}
