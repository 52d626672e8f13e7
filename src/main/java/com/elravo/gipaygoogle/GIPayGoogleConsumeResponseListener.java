package com.elravo.gipaygoogle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.elravo.giservices.utils.GILogger;

import java.util.HashMap;
import java.util.Map;

/** The results of consuming purchases, logged with the receipt of each purchase token. */
class GIPayGoogleConsumeResponseListener implements ConsumeResponseListener
{
    private final GIPayGoogle mPay;
    private final Map<String, String> mReceipts = new HashMap<>();

    GIPayGoogleConsumeResponseListener(GIPayGoogle pay)
    {
        mPay = pay;
    }

    synchronized void AddReceipt(String token, String receiptID)
    {
        mReceipts.put(token, receiptID);
    }

    @Override
    public void onConsumeResponse(BillingResult result, String token)
    {
        String receiptID;
        synchronized (this)
        {
            receiptID = mReceipts.remove(token);
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            GILogger.d("GIPayGoogle [consume]: consumed receipt " + receiptID);
        }
        else
        {
            GILogger.w("GIPayGoogle [consume]: failed to consume receipt " + receiptID + ": " + mPay.GetResultDesc(result));
        }
    }
}
