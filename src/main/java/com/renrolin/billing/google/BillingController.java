/*
 * Connects a GIPay instance to the abstract billing controller. init creates the pay object and
 * registers a listener that turns product-query and purchase callbacks into calls on every
 * registered observer. requestProductInformation starts product queries and uses a flag, cleared
 * by the listener, to keep them from overlapping. requestPurchase passes purchases straight to
 * GIPay; a success is parsed into a Transaction with SkuDetails taken from GIPay's product data,
 * and a failure yields a bare FAILED transaction. init must run before any request method because
 * mGIPay is null until then.
 */
package com.renrolin.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renrolin.billing.AbstractBillingController;
import com.renrolin.billing.IBillingController;
import com.renrolin.billing.IBillingObserver;
import com.renrolin.billing.Transaction;
import com.renrolin.billing.utils.Logger;
import com.renrolin.billing.utils.SkuDetails;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPayFailReason;
import com.elravo.giservices.billing.GIPayListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class BillingController extends AbstractBillingController  {
    public static final String LOG_TAG = "BillingController";

    private boolean mIsProductRunning;

    private final Activity context;

    /**
     * No method here assigns either status, so checkBillingSupported and
     * checkSubscriptionSupported both keep returning UNKNOWN.
     */
    private IBillingController.BillingStatus billingStatus = IBillingController.BillingStatus.UNKNOWN;
    private IBillingController.BillingStatus subscriptionStatus = IBillingController.BillingStatus.UNKNOWN;

    /**
     * Set only in init; requestProductInformation and both requestPurchase overloads dereference
     * it.
     */
    private GIPay mGIPay;

    public BillingController(Activity context) {
        super(context);
        this.context  = context;
    }

    @Override
    public IBillingController.BillingStatus checkBillingSupported() {
        return billingStatus;
    }

    @Override
    public IBillingController.BillingStatus checkSubscriptionSupported() {
        return subscriptionStatus;
    }

    @Override
    public void restoreAllTransactions() {

    }

    @Override
    public void requestProductInformation(Set<String> productIds) {
        // The ids are logged before the busy check, so a call that gets dropped still appears in
        // the log.
        for (String productId : productIds) {
            Log.v(LOG_TAG, "requestProductInformation: productId - " + productId);
        }
        // Only one product query runs at a time. A call made while one is pending is dropped, not
        // queued. OnProductsAvailable or OnProductsFailed clears the flag, as does a query that
        // did not start.
        if(!mIsProductRunning) {
            mIsProductRunning = true;

            // The new HashSet hands GIPay a separate set, so later changes to the caller's set do
            // not reach the registered products.
            mGIPay.RegisterProducts(new HashSet<String>(productIds));
            if (!mGIPay.QueryRegisteredProducts()) {
                mIsProductRunning = false;
            }
        }
    }

    @Override
    public void init(final GIServices giServices) {
        // The listener logs through giServices.GetPay(), but it reads prices and titles through
        // this mGIPay instance.
        mGIPay = giServices.CreatePay();
        mGIPay.Init(context, new GIPayListener() {

            @Override
            public void OnProductsAvailable(Set<String> availableProductIDs) {
                mIsProductRunning = false;
                Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                        ": OnProductsAvailable: amount " + availableProductIDs.size());

                for(String productId : availableProductIDs) {
                    Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                            ": OnProductsAvailable: sku - '" + productId + "'");
                }

                // Every product goes to every observer, so 3 products and 2 observers give 6
                // onProductInformation calls, and the price is recomputed for each call.
                for (String productId : availableProductIDs) {
                    for (IBillingObserver observer : observers) {

                        // price in hundredths of the currency unit
                        double priceAsDouble = mGIPay.GetPriceAsDouble(productId);
                        priceAsDouble *=100.0;
                        // to the nearest hundredth, e.g. 19.99 becomes 1999
                        priceAsDouble = Math.round(priceAsDouble);
                        int price = (int) priceAsDouble;
                        observer.onProductInformation(
                                productId,
                                mGIPay.GetTitle(productId),
                                mGIPay.GetDescription(productId),
                                price,
                                mGIPay.GetCurrencyCode(productId),
                                mGIPay.GetPriceWithCurrency(productId)
                        );
                    }
                }
            }

            @Override
            public void OnProductsFailed(GIPayFailReason reason,
                                         String fullErrorInfo, Set<String> products) {
                Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                        ": OnProductsFailed:\nreason: " + reason + "\nfull error info: " + fullErrorInfo +
                        "\ncached products amount: " + products.size());
                // The product set from a failed query only has its size logged and is never passed
                // to observers.
                mIsProductRunning = false;
            }


            @Override
            public void OnUserSet(String userID, String storeID) {
                Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                        ": OnUserSet: user ID: " + userID + ", user store: " + storeID);
            }


            @Override
            public void OnPurchaseSucceeded(String SKU, int quantity, String receipt, String payload,
                                            String requestID, String fullResponse) {

                Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                        ": OnPurchaseSucceeded:\nSKU: " + SKU + "\nquantity: " + quantity + "\nreceipt: " + receipt + "\npayload: '"  + payload +
                        "'\nrequestID: '" + requestID + "'\nfull response: " + fullResponse);

                // If parsing throws, transaction stays null and the null check below skips the
                // observers, so they never hear of this purchase; the stack trace is the only
                // record.
                Transaction transaction = null;
                try {
                    transaction = Transaction.parse("inapp", fullResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Price, title, description and currency come from GIPay's product data for the
                // SKU, not from the purchase response.
                String price = mGIPay.GetPriceWithCurrency(SKU);
                String title = mGIPay.GetTitle(SKU);
                String description = mGIPay.GetDescription(SKU);
                String currencyCode = mGIPay.GetCurrencyCode(SKU);
                // Same hundredths scaling as in OnProductsAvailable, to the nearest hundredth.
                double microsFromResult = mGIPay.GetPriceAsDouble(SKU);
                microsFromResult *= 100;
                int processedPrice = (int) Math.round(microsFromResult);

                if (transaction != null) {
                    transaction.mSkuDetails = new SkuDetails(SKU, "inapp", price, title, description, currencyCode, processedPrice);

                    for (IBillingObserver observer : observers) {
                        observer.onPurchaseStateChanged(transaction);
                    }
                }
            }


            @Override
            public void OnPurchaseFailed(GIPayFailReason reason, String SKU, String receipt,
                                         String requestID, String payload, String fullErrorInfo) {
                Logger.d(LOG_TAG, "GIPay" + giServices.GetPay().GetName() +
                        ": OnPurchaseFailed:\nSKU: " + SKU + "\nreason: " + reason + "\nfull error info: " + fullErrorInfo + "\nreceipt: " + receipt +
                        "\npayload: '" + payload + "'\nrequestID: '" + requestID + "'");

                // Only order id (the receipt), SKU and the FAILED ordinal are set; every other
                // field keeps the default from the no-argument constructor.
                Transaction transaction = new Transaction();
                transaction.mOrderId = receipt;
                transaction.mSku = SKU;
                transaction.mPurchaseState = Transaction.PurchaseState.FAILED.ordinal();

                for (IBillingObserver observer : observers) {
                    observer.onPurchaseStateChanged(transaction);
                }
            }
        });
    }

    @Override
    public void requestPurchase(String productId) {
        // Passes an empty developer payload.
        requestPurchase(productId, "");
    }

    @Override
    public void requestPurchase(String productId, String developerPayload) {
        mGIPay.Purchase(productId, developerPayload);

    }

    @Override
    public void requestSubscription(String productId) {
        // Passes a null payload to the two-argument overload, which throws, so this call throws as
        // well.
        requestSubscription(productId, null);
    }

    @Override
    public void requestSubscription(String productId, String developerPayload) {
        //subs not supported
        throw new RuntimeException("Not implemented!");
    }

    @Override
    public void restoreTransactions(List<String> purchases) {
        // restoreAllTransactions has an empty body, so the given purchase list is ignored.
        restoreAllTransactions();
    }

    @Override
    public void consumePurchases(List<String> purchases) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false reports that no activity result was handled here.
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
