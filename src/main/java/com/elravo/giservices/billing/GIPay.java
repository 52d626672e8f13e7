/*
 * Base class for store-specific in-app payment backends. It keeps the set of registered SKUs,
 * gates product queries and purchases on server-controlled enable flags, and reports its steps
 * both as inner stats events and as GIPayListener callbacks. Subclasses make the store calls
 * (CreateProductsImpl, QueryRegisteredProductsImpl, PurchaseImpl, QueryProductImpl) and report
 * back through the protected On... methods, which look up payloads saved in a GIPayDatabase before
 * forwarding to the listener. Received receipts go through ValidatePurchaseIfNeeded, which posts
 * them to a validation server and retries on a background thread until it gets a final status or
 * hits an attempt limit. An optional product cache is loaded at construction and expired by a
 * timer driven by a saved timestamp and a server lifetime setting.
 */
package com.elravo.giservices.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUIThreadRunnable;
import com.elravo.giservices.utils.GIUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses implement the abstract store hooks. They must call OnPurchaseImplRequestIDSet from
 * inside PurchaseImpl and then OnPurchaseSucceeded or OnPurchaseFailed. After a product query they
 * must call OnQueryRegisteredProductsImplFinished or OnQueryRegisteredProductsImplFailed. The
 * cache hooks only matter when IsCachedProductsSupported is overridden to return true.
 */
public abstract class GIPay
{
    /**
     * Public implementation name constants, one per supported store.
     */
    public static final String mImplNameAmazon = "Amazon";
    public static final String mImplNameFacebook = "Facebook";
    public static final String mImplNameGoogle = "Google";
    public static final String mImplNameHuawei = "Huawei";
    public static final String mImplNameSamsung = "Samsung";

    /**
     * Shared services object, used for settings, local persisted settings, stats events, project
     * ID and user.
     */
    protected GIServices mServices;
    /**
     * Null until Init. Most callback sites wrap the listener call in try/catch, so a null listener
     * there only logs a warning. OnReadinessChanged and User.SetUser check for null explicitly.
     */
    private GIPayListener listener = null;

    /**
     * SKUs that QueryRegisteredProducts will ask the store about. It only grows, through
     * RegisterProduct and RegisterProducts, and holds only non-null, non-empty strings.
     */
    protected Set<String> mSKUs = new HashSet<>();

    /**
     * Stats event names and event parameter keys. Each event passed to RecordInnerEvent is built
     * from these.
     */
    protected final String EVENT_INIT = "gipay_init";
    protected final String EVENT_QUERY_PRODUCTS_STARTED = "gipay_query_products_started";
    protected final String EVENT_QUERY_PRODUCTS_FINISHED = "gipay_query_products_finished";
    protected final String EVENT_QUERY_PRODUCTS_FAILED = "gipay_query_products_failed";
    protected final String EVENT_PURCHASE_STARTED = "gipay_purchase_started";
    protected final String EVENT_PURCHASE_DISABLED = "gipay_purchase_disabled";
    protected final String EVENT_PURCHASE_UNAVAILABLE_SKU = "gipay_purchase_unavailable_sku";
    protected final String EVENT_PURCHASE_NOT_READY = "gipay_purchase_not_ready";
    protected final String EVENT_PURCHASE_SUCCEEDED = "gipay_purchase_succeeded";
    protected final String EVENT_PURCHASE_FAILED = "gipay_purchase_failed";
    protected final String EVENT_USER_UPDATED = "gipay_user_updated";
    protected final String EVENT_VALIDATION_STARTED = "gipay_validation_started";
    protected final String EVENT_VALIDATION_SUCCEEDED = "gipay_validation_succeeded";
    protected final String EVENT_VALIDATION_FAILED = "gipay_validation_failed";
    protected final String EVENT_VALIDATION_ERRORED = "gipay_validation_errored";
    protected final String EVENT_VALIDATION_SKIPPED = "gipay_validation_skipped";
    protected final String EVENT_KEY_IMPLEMENTATION = "implementation";
    protected final String EVENT_KEY_VERSION = "version";
    protected final String EVENT_KEY_QUERY_PRODUCTS_REQUESTED = "requested";
    protected final String EVENT_KEY_QUERY_PRODUCTS_RETURNED = "returned";
    protected final String EVENT_KEY_SKU = "sku";
    protected final String EVENT_KEY_QUANTITY = "quantity";
    protected final String EVENT_KEY_REQUEST_ID = "request_id";
    protected final String EVENT_KEY_RECEIPT_ID = "receipt_id";
    protected final String EVENT_KEY_FAIL_REASON = "fail_reason";
    protected final String EVENT_KEY_FULL_ERROR_INFO = "full_error_info";
    protected final String EVENT_KEY_USER = "user";
    protected final String EVENT_KEY_MARKET = "market";
    protected final String EVENT_KEY_FULL_INFO = "full_info";
    protected final String EVENT_KEY_VALIDATION_ANSWER = "validation_answer";
    protected final String EVENT_KEY_VALIDATION_ATTEMPTS = "validation_attempts";
    protected final String EVENT_KEY_STATUS = "status";
    protected final String EVENT_KEY_BACKGROUND_MODE = "background_mode";
    protected final String EVENT_KEY_VALIDATION_SKIP_REASON = "validation_skip_reason";
    protected final String EVENT_KEY_UNREADY_REASON = "unready_reason";

    /**
     * Name of the local settings file used by every GetLocalSetting/SaveLocalSetting call in this
     * class. The log tag is passed alongside it.
     */
    protected final String FILENAME_SETTINGS = "gi.pay";
    protected final String FILENAME_LOG_TAG = "GIPay [main]";

    /**
     * SETTING_ENABLED and SETTING_QAPU_ENABLED are used both as server setting names and as local
     * keys, so the last server value survives a restart. SETTING_CACHE_SAVE_TS stores the time the
     * product cache was saved, in milliseconds.
     */
    protected final String SETTING_ENABLED = "gipay_enabled";
    protected final String SETTING_QAPU_ENABLED = "gipay_qapu";
    protected final String SETTING_CACHE_SAVE_TS = "gipay_cache_save_ts";

    /**
     * Server kill switch for the payment system. Read from local settings in the constructor and
     * updated in OnSettingsUpdated. When false, queries and purchases are refused.
     */
    protected AtomicBoolean mEnabled = new AtomicBoolean(true);
    /**
     * Set only through SetServerValidationTestMode, and only when the server flag allows it.
     */
    protected boolean mServerValidationTestMode = false;
    /**
     * Enables the "query and purchase unavailable" (QAPU) flow, in which Purchase of an unknown
     * SKU first queries that product and buys it once it arrives.
     */
    protected AtomicBoolean mQAPUEnabled = new AtomicBoolean(false);

    /**
     * True while a delayed validation retry thread is sleeping. retryValidation uses it to keep at
     * most one retry pending.
     */
    private boolean retryQueued = false;
    private final boolean purchasesPending = false;
    private Thread retryThread = null;
    /**
     * Validation attempt counter shared by all purchases on this instance. It is incremented per
     * non-background attempt and reset to 0 on a final answer or when the limit is reached.
     */
    private int validationAttempts = 0;

    /**
     * Created in Init. OnResume, OnPause and the purchase and validation methods dereference it,
     * so Init must run before any of them.
     */
    protected GIPayDatabase mDatabase;

    /**
     * Scratch state for the purchase in progress. It is filled by Purchase just before
     * PurchaseImpl and cleared right after, so it is valid only during that call.
     */
    protected String mCurrentPurchaseRequestID = "";
    protected String mCurrentPurchaseSKU = "";
    protected String mCurrentPurchasePayload = "";
    /**
     * Pending QAPU purchase. An empty mCurrentQAPUSKU means no QAPU flow is active; Purchase
     * starts a new one only in that state.
     */
    protected String mCurrentQAPURequestID = "";
    protected String mCurrentQAPUSKU = "";
    protected String mCurrentQAPUPayload = "";

    /**
     * Whether cached products may be loaded. It starts true, so updateLoadCachedProductsFlag
     * reports a change only when the server turns it off, or back on after that.
     */
    private boolean cachedProductsLoadEnabled = true;
    /**
     * Set by checkCachedProducts when an expired cache could not be re-queried right away.
     * OnReadinessChanged then runs the query once the system becomes ready.
     */
    private boolean queryOnReadiness = false;

    /**
     * Holds the store user ID and store name, behind synchronized accessors.
     */
    protected User mUser = null;

    public GIPay(GIServices services)
    {
        // IsSandbox and GetVersion are abstract and run here during construction, before the
        // subclass's own field initializers, so their overrides must not depend on subclass
        // fields.
        GILogger.d(FILENAME_LOG_TAG + ": constructor: created (sandbox: " + IsSandbox() + ", version: " + GetVersion() + ")");
        mServices = services;

        mUser = new User();
        // The default "1" means a fresh install starts enabled until the server says otherwise.
        mEnabled.set(mServices.GetLocalSettingString(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_ENABLED, "1").contentEquals("1"));
        // The QAPU default follows IsQAPUSupported, which is false in this class.
        mQAPUEnabled.set(mServices.GetLocalSettingString(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_QAPU_ENABLED, IsQAPUSupported() ? "1" : "0").contentEquals("1"));

        // The products container is created before any cache load, because the load step below
        // fills products.
        CreateProductsImpl();

        // Cache handling is skipped entirely unless the subclass reports cache support.
        if (IsCachedProductsSupported()) {
            updateLoadCachedProductsFlag();

            if (cachedProductsLoadEnabled) {
                if (CachedProductsLoadImpl()) {
                    GILogger.d(FILENAME_LOG_TAG + ": constructor: cached products loaded");
                    // Checks the saved timestamp right away. A cache that already expired triggers
                    // a re-query; otherwise a timer is started for the remaining time.
                    checkCachedProducts();
                }
            }
        }
    }

    protected abstract void CreateProductsImpl();

    protected abstract Set<String> GetAllProductsSKU();

    /**
     * Default no-op for backends without a cache; it only logs an error.
     */
    protected void CachedProductsDeleteImpl()
    {
        GILogger.e(FILENAME_LOG_TAG + ": CachedProductsDeleteImpl: default implementation, nothing will be done");
    }

    /**
     * Quest for the time how object of cached product must live in case if it is here.
     */
    protected int CachedProductsGetLifetimeSeconds(int defaultLifetimeSeconds)
    {
        // The key depends on the implementation name. For example, a name of Google gives
        // gipay_google_cache_lifetime_seconds. A result of 0 or less means the cache never
        // expires.
        String settingName = ("gipay_" + GetName() + "_cache_lifetime_seconds").toLowerCase();
        int result = mServices.GetSettings().GetSettingInt(settingName, defaultLifetimeSeconds);

        GILogger.d(FILENAME_LOG_TAG + ": CachedProductsGetLifetimeSeconds: result: " + result);

        return result;
    }

    /**
     * Returns whether a cache was loaded. The default returns false, so the constructor does not
     * start expiry checks.
     */
    protected boolean CachedProductsLoadImpl()
    {
        GILogger.e(FILENAME_LOG_TAG + ": CachedProductsLoadImpl: default implementation, nothing will be done");
        return false;
    }

    /**
     * Returns whether the cache was saved. OnQueryRegisteredProductsImplFinished stores the save
     * timestamp only on true.
     */
    protected boolean CachedProductsSaveImpl()
    {
        GILogger.e(FILENAME_LOG_TAG + ": CachedProductsSaveImpl: default implementation, nothing will be done");
        return false;
    }

    /**
     * Must empty the in-memory products. checkCachedProducts calls it on expiry, before
     * re-querying.
     */
    protected abstract void ClearProductsImpl();

    /**
     * Any exception, including a null mDatabase before Init, is caught and yields UNKNOWN. UNKNOWN
     * is also returned when no record matches the receipt and user pair.
     */
    public GIPayPurchaseRecordStatus GetPurchaseStatusWithReceipt(String receiptID, String userID)
    {
        GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithReceipt:" +
                "\nreceipt: " + receiptID +
                "\nuser: " + userID);

        GIPayPurchaseRecordStatus status = GIPayPurchaseRecordStatus.UNKNOWN;

        try
        {
            GIPayPurchaseRecord record = mDatabase.GetPurchaseRecord(receiptID, userID);
            if (record == null)
            {
                GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithReceipt: no record in database");
            }
            else
            {
                status = record.GetStatus();
            }
        }
        catch (Exception e)
        {
            GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithReceipt: exception: " + e.getMessage());
        }

        GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithReceipt: result: " + status);

        return status;
    }

    /**
     * Same lookup keyed by the request ID that Purchase returned. It likewise falls back to
     * UNKNOWN on no record or on an exception.
     */
    public GIPayPurchaseRecordStatus GetPurchaseStatusWithRequest(String requestID)
    {
        GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithRequest: requestID: " + requestID);

        GIPayPurchaseRecordStatus status = GIPayPurchaseRecordStatus.UNKNOWN;

        try
        {
            GIPayPurchaseRecord record = mDatabase.GetPurchaseRecordWithRequest(requestID);
            if (record == null)
            {
                GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithRequest: no record in database");
            }
            else
            {
                status = record.GetStatus();
            }
        }
        catch (Exception e)
        {
            GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithRequest: exception: " + e.getMessage());
        }

        GILogger.d(FILENAME_LOG_TAG + ": GetPurchaseStatusWithRequest: result: " + status);

        return status;
    }

    public abstract String GetCurrencyCode(String sku);

    public abstract String GetCurrencyUnit(String sku);

    public abstract String GetDescription(String sku);

    public abstract String GetName();

    public abstract double GetPriceAsDouble(String sku);

    public abstract String GetPriceAsString(String sku);

    public abstract String GetPriceWithCurrency(String sku);

    /**
     * Returns the pending QAPU request ID only while QAPU is enabled and the SKU matches the
     * pending one; otherwise it returns null.
     */
    protected String GetQAPURequestID(String sku)
    {
        return IsQAPUActive(sku) ? mCurrentQAPURequestID : null;
    }

    public abstract String GetTitle(String sku);

    /**
     * The checks run in order. In this class IsReady equals mEnabled, so "Unknown" is reached only
     * when a subclass overrides IsReady.
     */
    public String GetUnreadyReason()
    {
        if (IsReady()) return "Empty (it is ready)";
        if (! mEnabled.get()) return "Disabled from server";

        return "Unknown";
    }

    public String GetUserID()
    {
        return mUser.GetUserID();
    }

    public String GetUserStore()
    {
        return mUser.GetUserStore();
    }

    public abstract String GetVersion();

    /**
     * Must be called before the lifecycle and purchase methods, because it creates the database
     * those methods use.
     */
    public void Init(Activity activity, GIPayListener listener)
    {
        GILogger.d(FILENAME_LOG_TAG + ": Init");
        mServices.RecordInnerEvent(new AdsEvent(EVENT_INIT)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion()));

        this.listener = listener;

        // The application context is used, so the database does not hold on to the activity.
        mDatabase = new GIPayDatabase(activity.getApplicationContext());

        // Opens the database through the same path the activity resume uses.
        OnResume();

        // Reports the current readiness to the new listener. It also runs any product query that
        // checkCachedProducts deferred during construction.
        OnReadinessChanged();
    }

    public abstract boolean IsAvailable(String sku);

    protected boolean IsCachedProductsSupported()
    {
        return false;
    }

    /**
     * True only for the SKU of the pending QAPU purchase, and only while QAPU is enabled.
     */
    protected boolean IsQAPUActive(String sku)
    {
        return mQAPUEnabled.get() && mCurrentQAPUSKU.equals(sku);
    }

    protected boolean IsQAPUSupported()
    {
        return false;
    }

    /**
     * Subclasses may add store-connection conditions. The base condition is only the server enable
     * flag.
     */
    public boolean IsReady()
    {
        return mEnabled.get();
    }

    public abstract boolean IsSandbox();

    /**
     * Returns a pair of the consumed flag and a text description. Only the CONSUMED and
     * UNAVAILABLE statuses count as consumed. No exception is caught here, unlike in the
     * GetPurchaseStatus methods.
     */
    protected Pair<Boolean, String> IsReceiptConsumed(String receiptID, String user, String sku)
    {
        GILogger.d(FILENAME_LOG_TAG + ": IsReceiptConsumed: SKU: '" + sku + "', receiptID: '" + receiptID + "', userID: '" + user + "'");

        GIPayPurchaseRecord record = mDatabase.GetPurchaseRecord(receiptID, user);
        boolean result;
        String description;

        if (record == null)
        {
            result = false;
            description = "No database record";
            GILogger.d(FILENAME_LOG_TAG + ": IsReceiptConsumed: not consumed as there is no record in database");
        }
        else
        {
            GIPayPurchaseRecordStatus status = record.GetStatus();
            // For example, a record with status RECEIVED or VALIDATION_RETRY gives false with the
            // description "Record of type: RECEIVED".
            result = status == GIPayPurchaseRecordStatus.CONSUMED || status == GIPayPurchaseRecordStatus.UNAVAILABLE;
            description = "Record of type: " + status.toString();

            GILogger.d(FILENAME_LOG_TAG + ": IsReceiptConsumed: consumed: " + result + " (as status: " + status + ")");
        }

        Pair<Boolean, String> returnValue = new Pair(result, description);

        GILogger.d(FILENAME_LOG_TAG + ": IsReceiptConsumed: consumed: " + returnValue.first + " (desc: " + returnValue.second + ")");

        return returnValue;
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnActivityResult:" +
                "\nrequest code: " + requestCode + "\nresult code: " + resultCode + "\nintent: " + data);
    }

    /**
     * Only logs; any store cleanup belongs to overrides.
     */
    public void OnDestroy()
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnDestroy");
    }

    /**
     * Closes the database when the activity pauses. OnResume reopens it, so subclasses overriding
     * these should keep the pairing.
     */
    public void OnPause()
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnPause");

        mDatabase.Close();
    }

    /**
     * Convenience overload that passes an empty full error info.
     */
    protected void OnPurchaseFailed(GIPayFailReason failReason, String sku, String receiptID, String requestID)
    {
        OnPurchaseFailed(failReason, sku, receiptID, requestID, "");
    }

    protected void OnPurchaseFailed(GIPayFailReason failReason, String sku, String receiptID, String requestID, String fullErrorInfo)
    {
        // The payload is the one saved by OnPurchaseImplRequestIDSet under this request ID, so
        // failures report the caller's original payload.
        String payload = mDatabase.GetPayload(requestID);

        GILogger.d(FILENAME_LOG_TAG + ": OnPurchaseFailed:" +
                "\nSKU: " + sku +
                "\nreason: " + failReason +
                "\npayload: '" + payload + "'" +
                "\nfull error info: '" + fullErrorInfo + "'");
        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_FAILED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_REQUEST_ID, requestID)
                .With(EVENT_KEY_RECEIPT_ID, receiptID)
                .With(EVENT_KEY_FAIL_REASON, failReason.toString())
                .With(EVENT_KEY_FULL_ERROR_INFO, fullErrorInfo));

        try
        {
            // A listener exception is logged and swallowed, so a failing callback does not break
            // the store code that reported the failure.
            listener.OnPurchaseFailed(failReason, sku, receiptID, requestID, payload, fullErrorInfo);
        }
        catch (Exception e)
        {
            GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: exception on firing fail callback: " + e.getMessage());
        }
    }

    /**
     * Must be called from inside PurchaseImpl. Purchase clears the SKU and payload right after
     * PurchaseImpl returns, so a later call would save empty values.
     */
    protected void OnPurchaseImplRequestIDSet(String requestID)
    {
        mCurrentPurchaseRequestID = requestID;

        GILogger.d(FILENAME_LOG_TAG + ": OnPurchaseImplRequestIDSet:" +
                "\nSKU: " + mCurrentPurchaseSKU +
                "\npayload: " + mCurrentPurchasePayload +
                "\nrequestID: " + mCurrentPurchaseRequestID);

        // Persists the request together with its SKU and payload. OnPurchaseSucceeded and
        // OnPurchaseFailed later read the payload back by request ID.
        mDatabase.SavePurchaseRequest(mCurrentPurchaseRequestID, mCurrentPurchaseSKU, mCurrentPurchasePayload);
    }

    protected void OnPurchaseSucceeded(String sku, int quantity, String receiptID, String requestID, String fullResponse)
    {
        String payload = mDatabase.GetPayload(requestID);

        try
        {
            // Adds the sandbox flag to the store response. For example, {"orderId":"x"} becomes
            // {"orderId":"x","sandbox":false} outside sandbox. A response that is not a JSON
            // object is passed on unchanged.
            JSONObject response = new JSONObject(fullResponse);
            response.put("sandbox", IsSandbox());
            fullResponse = response.toString();
        }
        catch (Exception e)
        {
            GILogger.e(FILENAME_LOG_TAG + ": OnPurchaseSucceeded: Failed to add sandbox flag to full response JSON string: " + e.getMessage());
        }

        GILogger.d(FILENAME_LOG_TAG + ": OnPurchaseSucceeded:" +
                "\nSKU: " + sku +
                "\nquantity: " + quantity +
                "\npayload: '" + payload + "'" +
                "\nrequestID: " + requestID +
                "\nsandbox: " + IsSandbox() +
                "\nfull response: " + fullResponse);
        // The full response is attached to the stats event with the extra true flag that With
        // takes.
        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_SUCCEEDED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_QUANTITY, quantity)
                .With(EVENT_KEY_REQUEST_ID, requestID)
                .With(EVENT_KEY_RECEIPT_ID, receiptID)
                .With(EVENT_KEY_FULL_INFO, fullResponse, true));

        try
        {
            listener.OnPurchaseSucceeded(sku, quantity, receiptID, payload, requestID, fullResponse);
        }
        catch (Exception e)
        {
            GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: exception on firing success callback: " + e.getMessage());
        }
    }

    /**
     * unavailableSKU comes from the subclass and is handed to the listener as-is; the stats event
     * records only the count of requested SKUs.
     */
    protected void OnQueryRegisteredProductsImplFailed(GIPayFailReason failReason, String fullErrorInfo, Set<String> unavailableSKU)
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFailed:" +
                "\nSKUs amount requested: " + mSKUs.size() +
                "\nfail reason: " + failReason +
                "\nfull error info: " + fullErrorInfo);
        mServices.RecordInnerEvent(new AdsEvent(EVENT_QUERY_PRODUCTS_FAILED)
                .With(EVENT_KEY_QUERY_PRODUCTS_REQUESTED, mSKUs.size())
                .With(EVENT_KEY_FAIL_REASON, failReason.toString())
                .With(EVENT_KEY_FULL_ERROR_INFO, fullErrorInfo));

        try
        {
            listener.OnProductsFailed(failReason, fullErrorInfo, unavailableSKU);
        }
        catch (Exception e)
        {
            GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFailed: exception on firing products callback: " + e.getMessage());
        }
    }

    /**
     * fromServer tells apart a real store answer from results served out of the cache. Only the
     * former may refresh the cache and its timestamp.
     */
    protected void OnQueryRegisteredProductsImplFinished(Set<String> availableSKU, boolean fromServer)
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: SKUs amount requested " + mSKUs.size() + " and amount of available products came is " + availableSKU.size());

        if (fromServer && IsCachedProductsSupported())
        {
            if (CachedProductsSaveImpl())
            {
                // An existing timestamp is kept, so expiry is measured from the earliest save.
                // checkCachedProducts removes the timestamp on expiry, which lets the next server
                // result store a fresh one.
                if (mServices.IsLocalSettingPresent(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_CACHE_SAVE_TS))
                {
                    GILogger.d(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: cache was saved but timestamp won't be stored as currently there is older one");
                }
                else
                {
                    // The default of 0 makes an unset lifetime mean "never expires", so no
                    // timestamp is stored.
                    int lifetimeSeconds = CachedProductsGetLifetimeSeconds(0);

                    if (lifetimeSeconds > 0)
                    {
                        mServices.SaveLocalSetting(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_CACHE_SAVE_TS, System.currentTimeMillis());

                        // Starts the expiry timer for the cache just saved.
                        checkCachedProducts();//run timer for invalidation
                    }
                    else
                    {
                        GILogger.d(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: cache was saved and no timestamp is present but nothing will be done as cache do not expire here");
                    }
                }
            }
        }

        mServices.RecordInnerEvent(new AdsEvent(EVENT_QUERY_PRODUCTS_FINISHED)
                .With(EVENT_KEY_QUERY_PRODUCTS_REQUESTED, mSKUs.size())
                .With(EVENT_KEY_QUERY_PRODUCTS_RETURNED, availableSKU.size()));

        try
        {
            listener.OnProductsAvailable(availableSKU);
        }
        catch (Exception e)
        {
            GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: exception on firing products callback: " + e.getMessage());
        }

        // The QAPU purchase resumes after the listener has seen the products, and only once the
        // pending SKU has become available.
        if (mQAPUEnabled.get())
        {
            if (! mCurrentQAPUSKU.isEmpty() && IsAvailable(mCurrentQAPUSKU))
            {
                GILogger.d(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: got SKU that is settled for 'query and purchase unavailable' flow: " + mCurrentQAPUSKU);

                // IsAvailable is now true for this SKU, so Purchase takes the normal store path
                // and does not start another QAPU flow.
                Purchase(mCurrentQAPUSKU, mCurrentQAPUPayload);

                // The pending QAPU state is cleared after Purchase, which lets a later unavailable
                // SKU start a new QAPU flow.
                mCurrentQAPURequestID = "";
                mCurrentQAPUSKU = "";
                mCurrentQAPUPayload = "";
            }
        }
    }

    /**
     * Called from Init, from OnSettingsUpdated when the enable flag changes, and possibly by
     * subclasses when store readiness changes.
     */
    protected void OnReadinessChanged()
    {
        boolean ready = IsReady();

        GILogger.d(FILENAME_LOG_TAG + ": OnReadinessChanged"
                + ": ready = '" + ready + "'"
                + ", listener = '" + listener + "'");

        if (listener != null)
        {
            // This listener call is not wrapped in try/catch, so a listener exception propagates
            // to the caller.
            listener.OnReadinessChanged(ready);
        }

        // Runs the product query deferred by checkCachedProducts. The flag is cleared first, so a
        // failing query does not loop here.
        if (IsReady() && queryOnReadiness)
        {
            GILogger.d(FILENAME_LOG_TAG + ": OnReadinessChanged: start querying as it was scheduled on readiness change to true");

            queryOnReadiness = false;
            QueryRegisteredProducts();
        }
    }

    /**
     * Reopens the database closed in OnPause. Before Init, mDatabase is null.
     */
    public void OnResume()
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnResume");

        mDatabase.Open();
    }

    /** Handles settings updates. */
    public void OnSettingsUpdated()
    {
        GILogger.d(FILENAME_LOG_TAG + ": OnSettingsUpdated");

        try
        {
            GISettings gis = mServices.GetSettings();

            // A server value of 0 disables the system; any other value, or a missing setting,
            // enables it.
            boolean enabledNew = gis.GetSettingInt(SETTING_ENABLED, 1) != 0;
            boolean enabledOld = mEnabled.get();

            if (enabledNew != enabledOld)
            {
                GILogger.d(FILENAME_LOG_TAG + ": OnSettingsUpdated: enabled changed: " + enabledOld + " -> " + enabledNew);

                mEnabled.set(enabledNew);
                // Persisted as "1"/"0" because the constructor reads this string on the next
                // start, before server settings arrive.
                mServices.SaveLocalSetting(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_ENABLED, enabledNew ? "1" : "0");

                OnReadinessChanged();
            }

            // Same compare, persist and update pattern as the enable flag. A QAPU change needs no
            // readiness notification.
            boolean qapuNew = mServices.GetSettings().GetSettingInt(SETTING_QAPU_ENABLED, IsQAPUSupported() ? 1 : 0) != 0;
            boolean qapuOld = mQAPUEnabled.get();

            if (qapuNew != qapuOld)
            {
                GILogger.d(FILENAME_LOG_TAG + ": OnSettingsUpdated: QAPU enabled changed: " + qapuOld + " -> " + qapuNew);

                mQAPUEnabled.set(qapuNew);
                mServices.SaveLocalSetting(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_QAPU_ENABLED, qapuNew ? "1" : "0");
            }
        }
        catch (Exception e)
        {
            GILogger.d(FILENAME_LOG_TAG + ": OnSettingsUpdated: exception: " + e.getMessage());
        }

        // The cache is reloaded only when the load flag actually changed and is now true, for
        // example when the server re-enables cache loading.
        if (IsCachedProductsSupported())
        {
            if (updateLoadCachedProductsFlag())
            {
                if (cachedProductsLoadEnabled)
                {
                    CachedProductsLoadImpl();
                }
            }
        }
    }

    /**
     * Purchase without a payload, using an empty string.
     */
    public String Purchase(String sku)
    {
        return Purchase(sku, "");
    }

    protected abstract void PurchaseImpl(String sku);

    protected abstract boolean QueryProductImpl(String productID);

    /**
     * Returns whether a store query actually started. The subclass reports its result later
     * through the Finished or Failed callbacks.
     */
    public boolean QueryRegisteredProducts()
    {
        GILogger.d(FILENAME_LOG_TAG + ": QueryRegisteredProducts: mSKUs amount is " + mSKUs.size() + ": " + mSKUs.toString());

        boolean queryStarted;

        // An empty SKU set is refused before the enable and readiness checks.
        if (!mSKUs.isEmpty())
        {
            if (! mEnabled.get())
            {
                GILogger.w(FILENAME_LOG_TAG + ": QueryRegisteredProducts: Payments system is disabled");
                queryStarted = false;
            }
            else if (IsReady())
            {
                // The store query is started only when the system is both enabled and ready.
                queryStarted = QueryRegisteredProductsImpl();
            }
            else
            {
                GILogger.w(FILENAME_LOG_TAG + ": QueryRegisteredProducts: Payments system isn't ready (" + GetUnreadyReason() + ")");
                queryStarted = false;
            }
        }
        else
        {
            GILogger.w(FILENAME_LOG_TAG + ": QueryRegisteredProducts: No products registered, nothing to query.");
            queryStarted = false;
        }

        GILogger.d(FILENAME_LOG_TAG + ": QueryRegisteredProducts: started = " + queryStarted);

        if (queryStarted)
        {
            mServices.RecordInnerEvent(new AdsEvent(EVENT_QUERY_PRODUCTS_STARTED)
                    .With(EVENT_KEY_QUERY_PRODUCTS_REQUESTED, mSKUs.size()));

            // A successful start satisfies any deferred re-query scheduled by checkCachedProducts.
            queryOnReadiness = false;
        }

        return queryStarted;
    }

    protected abstract boolean QueryRegisteredProductsImpl();

    /**
     * Null and empty SKUs are rejected; duplicates are absorbed by the set. The log's predicted
     * count is computed before the add.
     */
    public void RegisterProduct(String sku)
    {
        GILogger.d(FILENAME_LOG_TAG + ": RegisterProduct: '" + sku + "'" +
                " (already presented: " + mSKUs.contains(sku) +
                ", now amount: " + (mSKUs.size() + (mSKUs.contains(sku) ? 0 : 1)) + ")");

        if (isValidSku(sku))
        {
            mSKUs.add(sku);
        }
        else
        {
            GILogger.w(FILENAME_LOG_TAG + ": RegisterProduct: wrong SKU passed, skipping it");
        }
    }

    /**
     * The passed set is filtered in place, so invalid entries are removed from the caller's own
     * set. That set must therefore support removal through its iterator.
     */
    public void RegisterProducts(Set<String> skus)
    {
        if (skus != null)
        {
            GILogger.d(FILENAME_LOG_TAG + ": RegisterProducts before filtering (" + skus.size() + "): " + skus.toString() + " (old amount: " + mSKUs.size() + ")");
            // An explicit Iterator is needed because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            Iterator<String> iterator = skus.iterator();
            while (iterator.hasNext())
            {
                String sku = iterator.next();
                if (!isValidSku(sku))
                {
                    GILogger.w(FILENAME_LOG_TAG + ": RegisterProducts: wrong SKU found, removing it: '" + sku + "'");
                    iterator.remove();
                }
            }
            GILogger.d(FILENAME_LOG_TAG + ": RegisterProducts after filtering (" + skus.size() + "): " + skus.toString() + " (old amount: " + mSKUs.size() + ")");

            mSKUs.addAll(skus);

            GILogger.d(FILENAME_LOG_TAG + ": RegisterProducts: new amount is " + mSKUs.size() + ": " + mSKUs.toString());
        }
        else
        {
            GILogger.w(FILENAME_LOG_TAG + ": RegisterProducts: null list passed");
        }
    }

    /**
     * Valid means non-null and non-empty; whitespace-only strings pass.
     */
    private boolean isValidSku(String sku)
    {
        return sku != null && ! sku.isEmpty();
    }

    /**
     * Recomputes the cached-products load flag from settings, stores it back with SetSetting, and
     * returns true only when the value changed.
     */
    private boolean updateLoadCachedProductsFlag()
    {
        boolean result = false;

        if (mServices != null)
        {
            try
            {
                boolean newValue;
                // Per-implementation key. For example, a name of Google gives
                // gipay_google_load_cached_products.
                final String key = ("gipay_" + GetName() + "_load_cached_products").toLowerCase();

                // The stored boolean value is read first and serves as the answer before services
                // are initialized.
                newValue = mServices.GetSettingBoolean(key, true);

                // Once services are initialized, the settings value replaces the stored one; 0
                // means off.
                if (mServices.IsInited())
                {
                    newValue = mServices.GetSettings().GetSettingInt(key, 1) != 0;
                }

                if (newValue != cachedProductsLoadEnabled) {
                    GILogger.d("GIPayGoogle [main]: UpdateLoadCachedProductsFlag: " + cachedProductsLoadEnabled +
                            " -> " + newValue);

                    cachedProductsLoadEnabled = newValue;
                    // Writes the new value back so the pre-init read above sees it on the next
                    // start.
                    mServices.SetSetting(key, newValue);

                    result = true;
                }
            } catch (Exception e) {
                GILogger.d(FILENAME_LOG_TAG + ": UpdateLoadCachedProductsFlag: exception: " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Sets sandbox mode without reinitializing the backend.
     */
    public void SetSandbox(boolean sandbox)
    {
        SetSandbox(sandbox, false);
    }

    public abstract void SetSandbox(boolean sandbox, boolean reinitialize);

    /**
     * Accepted for interface compatibility; it only logs a warning.
     */
    public void SetSKUExcessivePrefix(String prefix)
    {
        GILogger.w(FILENAME_LOG_TAG + ": SetSKUExcessivePrefix: that doesn't impact payment system");
    }

    /**
     * Sets test mode for server-side receipt validation, if the server flag allows it.
     **/
    public void SetServerValidationTestMode(boolean enable)
    {
        // Any server value other than 1 blocks the change. A missing setting counts as 1, which
        // allows it.
        if (mServices.GetSettings().GetSettingInt("gipay_test_validation_allowed", 1) == 1)
        {
            if (enable)
            {
                GILogger.w(FILENAME_LOG_TAG + ": SetServerValidationTestMode: " + enable + " (consider turning OFF in release!)");
            }
            else
            {
                GILogger.d(FILENAME_LOG_TAG + ": SetServerValidationTestMode: " + enable);
            }
            mServerValidationTestMode = enable;
        }
        else
        {
            GILogger.d(FILENAME_LOG_TAG + ": SetServerValidationTestMode: not allowed by server flag `gipay_test_validation_allowed`");
        }
    }

    /**
     * Returns a request ID for every outcome: the store's request ID, "unknown", a QAPU UUID,
     * "unavailable SKU", "GIPay isn't ready (...)" or "GIPay disabled". Refused purchases also get
     * OnPurchaseFailed one second later on the main thread, after the caller has the returned ID.
     */
    public String Purchase(String sku, String payload)
    {
        GILogger.d(FILENAME_LOG_TAG + ": Purchase: " + sku + " (payload: '" + payload + "')");

        String requestID;

        if (mEnabled.get())
        {
            if (IsReady())
            {
                // Unavailable SKUs are those the store has not returned yet, which is where the
                // QAPU flow can take over.
                if (IsAvailable(sku))
                {
                    mCurrentPurchaseSKU = sku;
                    mCurrentPurchasePayload = payload;

                    // The subclass is expected to call OnPurchaseImplRequestIDSet synchronously
                    // inside this call.
                    PurchaseImpl(sku);

                    // The fallback "unknown" keeps the returned ID non-empty even when the
                    // subclass did not report one.
                    if (mCurrentPurchaseRequestID.isEmpty())
                    {
                        GILogger.e(FILENAME_LOG_TAG + ": Purchase: OnPurchaseImplRequestIDSet wasn't called within PurchaseImpl");
                        mCurrentPurchaseRequestID = "unknown";
                    }

                    requestID = mCurrentPurchaseRequestID;

                    // Cleared so that the empty check above works for the next purchase.
                    mCurrentPurchaseRequestID = "";
                    mCurrentPurchaseSKU = "";
                    mCurrentPurchasePayload = "";

                    mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_STARTED)
                            .With(EVENT_KEY_IMPLEMENTATION, GetName())
                            .With(EVENT_KEY_VERSION, GetVersion())
                            .With(EVENT_KEY_SKU, sku)
                            .With(EVENT_KEY_REQUEST_ID, requestID));
                }
                else
                {
                    boolean scheduledProcedure = false;

                    requestID = "unknown";

                    // A new QAPU flow starts only when none is pending. While one waits, other
                    // unavailable SKUs fail immediately.
                    if (mQAPUEnabled.get() && mCurrentQAPUSKU.isEmpty())
                    {
                        // The SKU is registered so later full queries include it.
                        RegisterProduct(sku);

                        // Returns whether the single-product query started. On false, the purchase
                        // falls through to the unavailable-SKU failure.
                        scheduledProcedure = QueryProductImpl(sku);

                        GILogger.d("GIPayGoogle [main]: Purchase: query product and QAPU flow started: " + scheduledProcedure);

                        if (scheduledProcedure)
                        {
                            // A random UUID stands in for the store request ID. GetQAPURequestID
                            // exposes it until OnQueryRegisteredProductsImplFinished resumes the
                            // purchase.
                            requestID = UUID.randomUUID().toString();

                            GILogger.d("GIPayGoogle [main]: Purchase: QAPU flow detected, request ID created: " + requestID);

                            mCurrentQAPUSKU = sku;
                            mCurrentQAPUPayload = payload;
                            mCurrentQAPURequestID = requestID;
                        }
                    }

                    // Reached when QAPU is off, busy, or its query did not start.
                    if (! scheduledProcedure)
                    {
                        final String tempPayload = payload;
                        final String tempSKU = sku;

                        requestID = "unavailable SKU";

                        GILogger.w(FILENAME_LOG_TAG + ": Purchase: Product isn't available");
                        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_UNAVAILABLE_SKU)
                                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                                .With(EVENT_KEY_VERSION, GetVersion())
                                .With(EVENT_KEY_SKU, sku)
                                .With(EVENT_KEY_REQUEST_ID, requestID));
                        // The failure is delivered on the main looper after 1000 ms, so the
                        // callback never runs before Purchase has returned its ID.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    listener.OnPurchaseFailed(GIPayFailReason.UNAVAILABLE_SKU, tempSKU, "no receipt (unavailable SKU)", "unavailable SKU", tempPayload, "Product isn't available");
                                }
                                catch (Exception e)
                                {
                                    GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: exception on firing unavailable callback: " + e.getMessage());
                                }
                            }
                        }, 1000);
                    }
                }
            }
            else
            {
                // Copies in final locals so the delayed Runnable can capture them.
                final String tempPayload = payload;
                final String tempSKU = sku;
                // The reason is captured now, so the delayed callback reports the state at call
                // time.
                final String reason = GetUnreadyReason();
                final String unreadyRequestID = "GIPay isn't ready (" + reason + ")";

                requestID = unreadyRequestID;

                GILogger.w(FILENAME_LOG_TAG + ": Purchase: Payments system isn't ready (" + reason + ")");
                mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_NOT_READY)
                        .With(EVENT_KEY_IMPLEMENTATION, GetName())
                        .With(EVENT_KEY_VERSION, GetVersion())
                        .With(EVENT_KEY_SKU, sku)
                        .With(EVENT_KEY_REQUEST_ID, requestID)
                        .With(EVENT_KEY_UNREADY_REASON, reason));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            listener.OnPurchaseFailed(GIPayFailReason.UNREADY, tempSKU, "no receipt (unavailable SKU)", unreadyRequestID, tempPayload, "Payments system isn't ready (" + reason + ")");
                        }
                        catch (Exception e)
                        {
                            GILogger.w(FILENAME_LOG_TAG + ": Purchase: exception on firing unready callback: " + e.getMessage());
                        }
                    }
                }, 1000);
            }
        }
        else
        {
            // Disabled is checked first, so a disabled system reports DISABLED rather than
            // UNREADY.
            final String tempPayload = payload;
            final String tempSKU = sku;

            requestID = "GIPay disabled";

            GILogger.w(FILENAME_LOG_TAG + ": Purchase: Payments system is disabled");
            mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_DISABLED)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_REQUEST_ID, requestID));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.OnPurchaseFailed(GIPayFailReason.DISABLED, tempSKU, "no receipt (disabled)", "GIPay disabled", tempPayload, "System is disabled from server");
                    }
                    catch (Exception e)
                    {
                        GILogger.w(FILENAME_LOG_TAG + ": Purchase: exception on firing disabled purchase callback: " + e.getMessage());
                    }
                }
            }, 1000);
        }

        // The caller can match this ID against the requestID in later callbacks or pass it to
        // GetPurchaseStatusWithRequest.
        return requestID;
    }

    /**
     * Creates a RECEIVED record for a new receipt. Only RECEIVED and VALIDATION_RETRY receipts are
     * validated; any other existing status is reported as validated through skipValidation without
     * a server call.
     */
    protected void ValidatePurchaseIfNeeded(String sku, final String receipt, final String userID, final String signature, final String store, final GIPayPurchaseValidatorListener validatorListener, final String requestID)
    {
        // gipay_skip_validation equal to 1 turns on background mode. In that mode the listener is
        // told immediately, and the server call below only records stats.
        boolean backgroundMode = mServices.GetSettings().GetSettingInt("gipay_skip_validation", 0) == 1;

        GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchaseIfNeeded:" +
                "\nreceiptID: " + receipt +
                "\nuserID: " + userID +
                "\nskip validation (background mode): " + backgroundMode +
                "\nrequestID: " + requestID);

        // Records are keyed by receipt and user, so the same receipt under another user gets its
        // own record.
        GIPayPurchaseRecord mRecord = mDatabase.GetPurchaseRecord(receipt, userID);
        if (mRecord == null)
        {
            mDatabase.CreatePurchase(receipt, userID, GIPayPurchaseRecordStatus.RECEIVED, requestID);
        }
        else
        {
            GIPayPurchaseRecordStatus status = mRecord.GetStatus();
            if (status != GIPayPurchaseRecordStatus.RECEIVED && status != GIPayPurchaseRecordStatus.VALIDATION_RETRY)
            {
                GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchaseIfNeeded: skip validation because product status is already : " + status);
                skipValidation(sku, receipt, userID, signature, store, validatorListener, requestID, "status is already " + status, backgroundMode);
                return;
            }
        }

        // In background mode skipValidation has already reported success. Execution still
        // continues into validatePurchase in background mode, which records events but neither
        // retries nor calls the listener.
        if (backgroundMode)
        {
            skipValidation(sku, receipt, userID, signature, store, validatorListener, requestID, "skip_flag", backgroundMode);
        }

        validatePurchase(sku, receipt, userID, signature, store, validatorListener, requestID, backgroundMode);
    }

    /**
     * Posts the receipt to the validation server. OK, DUPLICATE and FAIL are final; any other
     * status, an unparseable answer or a network error schedules retryValidation. The listener is
     * called only outside background mode.
     */
    private void validatePurchase(final String sku, final String receipt, final String userID, final String signature, final String store, final GIPayPurchaseValidatorListener validatorListener, final String requestID, final boolean backgroundMode)
    {
        GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase:" +
                "\nreceiptID: " + receipt +
                "\nrequestID: " + requestID +
                "\nuserID: " + userID +
                "\nbackground mode: " + backgroundMode);

        // Background mode neither counts attempts nor applies the limit.
        if (! backgroundMode)
        {
            validationAttempts++;

            // A limit of 0 means unlimited. For example, with the default 10, the 11th call skips
            // validation and reports success.
            int validationLimitAttempts = mServices.GetSettings().GetSettingInt("gipay_validation_attempts_max", 10);
            GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: validation attempt: " + validationAttempts + " (max: " + (validationLimitAttempts != 0 ? validationLimitAttempts : "unlimitied") + ")");

            if (validationLimitAttempts != 0 && validationAttempts > validationLimitAttempts)
            {
                GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: limit of attempts reached, giving up the purchase");

                skipValidation(sku, receipt, userID, signature, store, validatorListener, requestID, "limit_reached_" + validationLimitAttempts, backgroundMode);

                // Reset so the next receipt starts counting from 1.
                validationAttempts = 0;

                return;
            }
        }

        // The started, errored and failed events are recorded only on the first attempt, which
        // keeps retries from flooding stats. Background mode always records them.
        if (validationAttempts == 1 || backgroundMode)
        {
            mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_STARTED)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_RECEIPT_ID, receipt)
                    .With(EVENT_KEY_REQUEST_ID, requestID)
                    .With(EVENT_KEY_USER, userID)
                    .With(EVENT_KEY_FULL_INFO, signature, true)
                    .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));
        }

        String data;
        // Only the signature is encoded; the app, user and store values are appended as-is.
        data = "c=" + GIUtils.Encode(signature);

        String validateUrl = AdsSettings.VALIDATE_URL;
        String validationKey = "YOUR_VALIDATION_KEY";
        // Body layout is c=<encoded signature>&key=<key>&app=<project>&user=<user>&store=<store>.
        data = data + "&key=" + validationKey + "&";
        data = data + "app=" + mServices.GetProjectID() + "&";
        data = data + "user=" + mServices.GetUser().GetUserID() + "&";
        data = data + "store=" + store;

        // the key is masked so it does not end up in logs
        GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: url: " + validateUrl + "\n\r" +
                "data: " + data.replace(validationKey, "***") +
                "\n\rraw data before encoding: " + signature);

        // The answer arrives in the OnError or OnSuccess callbacks below. The attempt counter they
        // read is the shared field, so it may have changed since this request was sent.
        new GIHTTPHelper(validateUrl).SetPostData(data).MakeRequest(true, new GIHTTPListener()
        {
            @Override
            public void OnError(String error)
            {
                GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: Request failed: " + error + " ("+ (backgroundMode ? "background mode" : "attempts: " + validationAttempts) + ")");

                // On the first failed attempt, the record is updated with RECEIVED and
                // VALIDATION_RETRY, the status ValidatePurchaseIfNeeded still accepts for
                // validation.
                if (validationAttempts == 1 || backgroundMode)
                {
                    mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_ERRORED)
                            .With(EVENT_KEY_IMPLEMENTATION, GetName())
                            .With(EVENT_KEY_VERSION, GetVersion())
                            .With(EVENT_KEY_SKU, sku)
                            .With(EVENT_KEY_RECEIPT_ID, receipt)
                            .With(EVENT_KEY_REQUEST_ID, requestID)
                            .With(EVENT_KEY_USER, userID)
                            .With(EVENT_KEY_FULL_INFO, signature, true)
                            .With(EVENT_KEY_VALIDATION_ANSWER, error)
                            .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));

                    if (! backgroundMode)
                    {
                        mDatabase.UpdatePurchaseStatus(receipt, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.VALIDATION_RETRY);
                    }
                }

                // Network errors retry after AdsSettings.GIPAY_PAY_RETRY seconds, outside
                // background mode only.
                if (! backgroundMode)
                {
                    retryValidation(AdsSettings.GIPAY_PAY_RETRY, sku, receipt, userID, signature, store, validatorListener, requestID);
                }
            }

            @Override
            public void OnSuccess(String result)
            {
                GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: answer got: " + result + " (" + (backgroundMode ? "background mode" : "attempts: " + validationAttempts) + ")");

                boolean retry;
                String status;
                try
                {
                    // Only the "status" string field is read. For example, {"status":"OK"} is
                    // final, and {"status":"PENDING"} leads to a retry.
                    JSONObject tempJSON = new JSONObject(result);
                    status = tempJSON.getString("status");
                }
                catch (Exception e)
                {
                    GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: Failed to parse validation response: " + e.getMessage());
                    // An unparseable answer becomes "INVALID", which matches no final status and
                    // is retried.
                    status = "INVALID";
                }

                boolean statusOk = status.equals("OK");
                boolean statusDuplicate = status.equals("DUPLICATE");
                boolean statusFail = status.equals("FAIL");

                // Only the three statuses OK, DUPLICATE and FAIL end validation.
                retry = ! statusOk && ! statusDuplicate && ! statusFail;

                GILogger.d(FILENAME_LOG_TAG + ": ValidatePurchase: status: '" + status + "', retry validation: " + retry);

                if (retry)
                {
                    // The same first-attempt rule applies to the failed-validation event and to
                    // the status update.
                    if (validationAttempts == 1 || backgroundMode)
                    {
                        mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_FAILED)
                                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                                .With(EVENT_KEY_VERSION, GetVersion())
                                .With(EVENT_KEY_SKU, sku)
                                .With(EVENT_KEY_RECEIPT_ID, receipt)
                                .With(EVENT_KEY_REQUEST_ID, requestID)
                                .With(EVENT_KEY_USER, userID)
                                .With(EVENT_KEY_FULL_INFO, signature, true)
                                .With(EVENT_KEY_VALIDATION_ANSWER, result)
                                .With(EVENT_KEY_STATUS, status)
                                .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));

                        if (! backgroundMode)
                        {
                            mDatabase.UpdatePurchaseStatus(receipt, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.VALIDATION_RETRY);
                        }
                    }

                    if (! backgroundMode)
                    {
                        retryValidation(AdsSettings.GIPAY_PAY_RETRY, sku, receipt, userID, signature, store, validatorListener, requestID);
                    }
                }
                else
                {
                    // A final answer always records success, even for DUPLICATE and FAIL. The
                    // distinction is kept only in the status field.
                    mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_SUCCEEDED)
                            .With(EVENT_KEY_IMPLEMENTATION, GetName())
                            .With(EVENT_KEY_VERSION, GetVersion())
                            .With(EVENT_KEY_SKU, sku)
                            .With(EVENT_KEY_RECEIPT_ID, receipt)
                            .With(EVENT_KEY_REQUEST_ID, requestID)
                            .With(EVENT_KEY_USER, userID)
                            .With(EVENT_KEY_FULL_INFO, signature, true)
                            .With(EVENT_KEY_VALIDATION_ANSWER, result)
                            .With(EVENT_KEY_STATUS, status)
                            .With(EVENT_KEY_VALIDATION_ATTEMPTS, validationAttempts)
                            .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));

                    if (! backgroundMode)
                    {
                        //reset attempts on success
                        validationAttempts = 0;

                        // Maps OK to OnPurchaseValidated and DUPLICATE to OnPurchaseDuplicate.
                        // FAIL goes to OnPurchaseFailedToValidate with WRONG_RECEIPT.
                        if (statusOk)
                        {
                            validatorListener.OnPurchaseValidated();
                        }
                        else if (statusDuplicate)
                        {
                            validatorListener.OnPurchaseDuplicate();
                        }
                        else
                        {
                            validatorListener.OnPurchaseFailedToValidate(GIPaymentFailReason.WRONG_RECEIPT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Records why validation was skipped, together with the current attempt count.
     */
    private void skipValidation(String sku, String receipt, String userID, String signature, String store, GIPayPurchaseValidatorListener validatorListener, String requestID, String reason, boolean backgroundMode)
    {
        GILogger.d(FILENAME_LOG_TAG + ": SkipValidation:" +
                "\nreceiptID: " + receipt +
                "\nuserID: " + userID);

        mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_SKIPPED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_RECEIPT_ID, receipt)
                .With(EVENT_KEY_REQUEST_ID, requestID)
                .With(EVENT_KEY_USER, userID)
                .With(EVENT_KEY_FULL_INFO, signature, true)
                .With(EVENT_KEY_VALIDATION_ATTEMPTS, validationAttempts)
                .With(EVENT_KEY_VALIDATION_SKIP_REASON, reason)
                .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));

        // A skipped validation is reported to the listener as a successful one.
        validatorListener.OnPurchaseValidated();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void checkCachedProducts()
    {
        GILogger.d(FILENAME_LOG_TAG + ": CachedProductsCheck: start");

        // With the default of 0, a backend that has no lifetime setting never gets here through
        // the constructor. OnQueryRegisteredProductsImplFinished also checks this before calling.
        int lifetimeSeconds = CachedProductsGetLifetimeSeconds(0);

        if (lifetimeSeconds > 0)
        {
            long now = System.currentTimeMillis();
            // With no saved timestamp, saved is 0. The expiry time then lies long in the past, so
            // the cache is invalidated at once.
            long saved = mServices.GetLocalSettingLong(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_CACHE_SAVE_TS, 0L);
            // The lifetime is in seconds, plus one second of margin. For example, saved=100000 ms
            // and a lifetime of 60 s give 100000+60000+1000=161000 ms.
            long invalidate = saved + lifetimeSeconds * 1000 + 1000;//with some margin

            // Continuing the example, now=150000 is not yet expired and waits 11000 ms; now=161000
            // expires.
            boolean invalidateNow = now >= invalidate;

            GILogger.d(FILENAME_LOG_TAG + ": CachedProductsCheck: " +
                    "\nnow: " + now +
                    "\ncache saved: " + saved +
                    "\ncache lifetime (seconds): " + lifetimeSeconds +
                    "\ninvalidate: " + invalidate +
                    "\ninvalidate now: " + invalidateNow);

            if (invalidateNow)
            {
                //firstly, attach products from cache to next query to make sure query will be performed
                GILogger.d(FILENAME_LOG_TAG + ": CachedProductsCheck: SKUs to query before attaching cached SKUs: " + mSKUs.size());

                // Adds every product SKU known to the backend, so the query below is not refused
                // for an empty SKU set.
                RegisterProducts(GetAllProductsSKU());

                GILogger.d(FILENAME_LOG_TAG + ": CachedProductsCheck: SKUs to query after attaching cached SKUs: " + mSKUs.size());

                //secondly, empty cached products here and request their update from server
                ClearProductsImpl();

                // If the query cannot start yet, for example before the system is ready, it is
                // deferred to OnReadinessChanged.
                if (! QueryRegisteredProducts())
                {
                    queryOnReadiness = true;
                }

                // Removing the timestamp lets the next server result store a fresh one and start a
                // new timer.
                mServices.RemoveLocalSetting(FILENAME_SETTINGS, FILENAME_LOG_TAG, SETTING_CACHE_SAVE_TS);
            }
            else
            {
                // Milliseconds left until expiry. They are always positive here, because
                // invalidateNow was false.
                final long timeMillis = invalidate - now;
                Runnable timerSetup = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            GILogger.d(FILENAME_LOG_TAG + ": CachedProductsCheck: wait until invalidate time (s): " + 0.001f * timeMillis);

                            // The sleep runs on the GIAsync worker. An interrupted sleep only logs
                            // and re-checks early, and the re-check then starts another wait.
                            Thread.sleep(timeMillis);
                        }
                        catch (Exception e)
                        {
                            GILogger.w(FILENAME_LOG_TAG + ": CachedProductsCheck: exception during wait period: " + e.getMessage());
                        }

                        // The re-check is posted to the UI thread, so expiry handling, product
                        // clearing and the query all run there.
                        new GIUIThreadRunnable(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                checkCachedProducts();
                            }
                        });
                    }
                };

                new GIAsync(timerSetup);
            }
        }
        else
        {
            // A non-positive lifetime means the cache never expires, so no timer is started.
            GILogger.w(FILENAME_LOG_TAG + ": CachedProductsCheck: lifetime is eternity, shouldn't be here");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected class User
    {
        /**
         * Both fields start empty. GetUserID and GetUserStore return "" until SetUser is called.
         */
        private String mUserID = "";
        private String mUserStore = "";

        public User() {}

        /**
         * Synchronized, so the two fields read consistently against SetUser from another thread.
         */
        public synchronized String GetUserID() {
            return mUserID;
        }

        public synchronized String GetUserStore() {
            return mUserStore;
        }

        /**
         * Stores the store user and notifies stats and the listener. Called before Init, it still
         * stores the values, but the listener is null and only logs.
         */
        public synchronized void SetUser(String userID, String userStore)
        {
            GILogger.d(FILENAME_LOG_TAG + ": SetUser: userID (" + userID + "), store (" + mUserStore + ")");

            // The ID and store are replaced together under the lock.
            mUserID = userID;
            mUserStore = userStore;

            if (mServices != null)
            {
                mServices.RecordInnerEvent(new AdsEvent(EVENT_USER_UPDATED)
                        .With(EVENT_KEY_IMPLEMENTATION, GetName())
                        .With(EVENT_KEY_USER, userID)
                        .With(EVENT_KEY_MARKET, userStore));
            }
            else
            {
                GILogger.e(FILENAME_LOG_TAG + ": SetUser: services or stats aren't initialized, too early to set up user, wait for Init()");
            }

            // The listener is called while this User's lock is held, so the callback should not
            // wait on another thread that reads the user.
            if (listener != null)
            {
                try
                {
                    listener.OnUserSet(userID, userStore);
                }
                catch (Exception e)
                {
                    GILogger.w(FILENAME_LOG_TAG + ": OnQueryRegisteredProductsImplFinished: exception on firing user callback: " + e.getMessage());
                }
            }
            else
            {
                GILogger.e(FILENAME_LOG_TAG + ": SetUser: listener isn't initialized, too early to set up user, wait for Init()");
            }
        }
    }

    /**
     * Delay is in seconds. A positive delay schedules one background thread that sleeps and then
     * calls this method again with 0, which validates right away on that thread.
     */
    private void retryValidation(final int delay, final String sku, final String receipt, final String userID, final String signature, final String store, final GIPayPurchaseValidatorListener validatorListener, final String requestID)
    {
        // Nothing is retried unless the database reports purchases waiting for a validation retry.
        if (mDatabase.HasPurchasesToRetryValidation())
        {
            // The services user ID, not this class's store user, must be set before validation can
            // be sent.
            if (mServices.GetUser().GetUserID() != null && ! mServices.GetUser().GetUserID().isEmpty())
            {
                if (delay > 0)
                {
                    // While a retry is queued, further calls return without scheduling. Only the
                    // receipt of the first caller is revalidated by that thread.
                    if (retryQueued)
                    {
                        GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: Pay already queued");
                        return;
                    }

                    // Set before the thread starts, so a second call arriving during the sleep is
                    // dropped.
                    retryQueued = true;

                    retryThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: Retrying in " + delay + " seconds");
                            try {
                                // Converts seconds to milliseconds. For example, a delay of 30
                                // sleeps 30000 ms.
                                Thread.sleep(delay * 1000);
                            } catch (Exception e) {
                                GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: exception on sleeping: " + e.getMessage());
                            }

                            GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: Pushing pay after delay");
                            // Cleared before the immediate retry, so a failure in that retry can
                            // queue the next delayed one.
                            retryQueued = false;
                            if (retryThread != null) {
                                synchronized (retryThread) {
                                    retryThread = null;
                                }
                            }

                            // The immediate retry re-checks the database and the user ID before
                            // calling validatePurchase.
                            retryValidation(0, sku, receipt, userID, signature, store, validatorListener, requestID);
                        }
                    });
                    retryThread.start();

                    return;
                }

                // The retry runs outside background mode, so it counts as an attempt and is
                // subject to the attempt limit.
                validatePurchase(sku, receipt, userID, signature, store, validatorListener, requestID, false);
            }
            else
            {
                GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: Can't send payments prior to getting user id");
            }
        }
        else
        {
            GILogger.d(FILENAME_LOG_TAG + ": RetryValidation: no purchases to retry validation");
        }
    }
}
