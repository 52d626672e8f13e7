/*
 * Purchase record built from a signed JSON wrapper, from raw values, or from a Purchase with its
 * SKU details. Its identity is a derived id: the order id or, when that is empty, the purchase
 * time as text. equals, hashCode, compareTo and toString all use that id, so two records match
 * whenever their ids match, even if other fields differ. PurchaseState maps stored integers to
 * states by position.
 */
package com.renrolin.billing;

import android.text.TextUtils;

import com.renrolin.billing.utils.Purchase;
import com.renrolin.billing.utils.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction implements Comparable<Object> {
    public String mItemType;
    public String mOrderId;
    public String mPackageName;
    public String mSku;
    public long mPurchaseTime;
    public int mPurchaseState;
    public String mDeveloperPayload;
    public String mToken;
    public String mSignature;
    public String mSignedData;
    public SkuDetails mSkuDetails;

    static final String PRODUCT_ID = "productId";
    static final String PURCHASE_TIME = "purchaseTime";
    static final String DEVELOPER_PAYLOAD = "developerPayload";
    static final String PURCHASE_STATE = "purchaseState";
    static final String SIGNATURE = "signature";
    static final String ORDER_ID = "orderId";
    static final String PACKAGE_NAME = "packageName";
    static final String TOKEN = "token";
    static final String PURCHASE_TOKEN = "purchaseToken";
    static final String ORIGINAL_JSON = "originalJSON";

    /**
     * signedData is an outer JSON object whose signature field is read directly and whose
     * originalJSON field holds a second JSON text with the purchase fields. For example, an
     * originalJSON of {"orderId":"A1","purchaseToken":"t9"} gives order id A1 and token t9, since
     * token falls back to purchaseToken when absent. A missing or malformed originalJSON makes the
     * second JSONObject throw JSONException.
     */
    public static Transaction parse(String itemType, String signedData) throws JSONException {
        Transaction result = new Transaction();
        result.mItemType = itemType;

        JSONObject object = new JSONObject(signedData);
        // The whole outer text is kept as signed data, not just the originalJSON part.
        result.mSignedData = signedData;
        result.mSignature = object.optString(SIGNATURE);

        object = new JSONObject(object.optString(ORIGINAL_JSON));
        result.mOrderId = object.optString(ORDER_ID);
        result.mPackageName = object.optString(PACKAGE_NAME);
        result.mSku = object.optString(PRODUCT_ID);
        result.mPurchaseTime = object.optLong(PURCHASE_TIME);
        result.mPurchaseState = object.optInt(PURCHASE_STATE);
        result.mDeveloperPayload = object.optString(DEVELOPER_PAYLOAD);
        result.mToken = object.optString(TOKEN, object.optString(PURCHASE_TOKEN));

        return result;
    }

    public Transaction(){}

    public Transaction(String itemType, String orderId, String packageName, String sku, long purchaseTime,
                       int purchaseState, String developerPayload, String token, String signature, String signedData) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mSignature = signature;
        mSignedData = signedData;
    }

    /**
     * All fields are assigned before the empty check, so the substitute id uses the purchase time
     * already stored: an empty order id with time 1500 becomes "1500".
     */
    public Transaction(String itemType, String orderId, String packageName, String sku, long purchaseTime,
                       int purchaseState, String developerPayload, String token, String signature, String signedData, SkuDetails skuDetails) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mSignature = signature;
        mSignedData = signedData;
        mSkuDetails = skuDetails;
        if (orderId.isEmpty()) {
            mOrderId = generateUniqueId();
        }
    }

    /**
     * Stores the purchase's original JSON as signed data, unlike parse, which keeps the outer
     * wrapper.
     */
    public Transaction(Purchase purchase, SkuDetails skuDetails) {
        this(purchase.getItemType(), purchase.getOrderId(), purchase.getPackageName(), purchase.getSku(),
                purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(),
                purchase.getToken(), purchase.getSignature(), purchase.getOriginalJson(), skuDetails);
    }

    public void setSkuDetails(SkuDetails details) {
        mSkuDetails = details;
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Transaction) {
            String leftId = generateUniqueId();
            String rightId = ((Transaction)o).generateUniqueId();

            return areEqual(leftId, rightId);
        }

        return false;
    }

    /**
     * Empty and null order ids both fall back to the purchase time, so a record built with the
     * no-argument constructor and never filled has the id "0".
     */
    private String generateUniqueId() {
        String uniqueId = mOrderId;
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = String.valueOf(mPurchaseTime);
        }
        return uniqueId;
    }

    private boolean areEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }

        return a != null && a.equals(b);
    }

    /**
     * Agrees with equals because both use the same derived id.
     */
    @Override
    public int hashCode() {
        String uniqueId = generateUniqueId();
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        String uniqueId = generateUniqueId();
        return String.valueOf(uniqueId);
    }

    /**
     * Ids are compared as strings, so the order is lexicographic rather than numeric: "900" sorts
     * after "1500". Any argument that is not a Transaction gives -1.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Transaction) {
            Transaction other = (Transaction)o;
            String leftId = generateUniqueId();
            String rightId = other.generateUniqueId();
            return leftId.compareTo(rightId);
        } else {
            return -1;
        }
    }


    public enum PurchaseState {
        PURCHASED,
        CANCELLED,
        REFUNDED,
        EXPIRED,
        FAILED,
        ALREADY_PURCHASED,
        WAITING;

        /**
         * The stored code is the declaration position, so 0 is PURCHASED and 3 is EXPIRED, while
         * negative values or values of 7 and above give CANCELLED. Reordering the constants
         * changes how stored integers are read.
         */
        public static PurchaseState valueOf(int state) {
            PurchaseState[] values = PurchaseState.values();

            if (0 <= state && state < values.length) {
                return values[state];
            }

            return CANCELLED;
        }
    }
}
