/*
 * Connects the Play Billing library's BillingClient to the GIPay base class: it loads product
 * details, launches purchase flows, and validates and consumes in-app purchases. Product details
 * sit in a list guarded by mProductsLock. Writers merge into a copy from CloneProductsAvailable,
 * then swap the reference under the lock, and the list can be cached to an encoded file. Each
 * purchase carries a request ID that is passed into the billing flow and held in
 * mCurrentPurchaseRequests until success or failure is reported. Purchases arrive through
 * listeners built in Init, which must run first, and pass through server validation to
 * HandleValidationSuccess or HandleValidationFailure.
 */
package com.elravo.gipaygoogle;

import android.app.Activity;

import androidx.core.util.Pair;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPayFailReason;
import com.elravo.giservices.billing.GIPayListener;
import com.elravo.giservices.billing.GIPayPurchaseRecord;
import com.elravo.giservices.billing.GIPayPurchaseRecordStatus;
import com.elravo.giservices.billing.GIPayPurchaseValidatorListener;
import com.elravo.giservices.billing.GIPaymentFailReason;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUIThreadRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIPayGoogle extends GIPay
{
	private final String NAME = "Google";
	private final String VERSION = "2.0.1 (4.0.0)";

	/**
	 * Name of the encoded cache file. CachedProductsSaveImpl writes a JSON object whose "products"
	 * array holds each product's original JSON string, and CachedProductsLoadImpl reads that same
	 * layout back.
	 */
	private final String FILENAME_PRODUCTS = "gi.gp.pr";

	private Activity mActivity = null;

	/**
	 * Created in CreateProductsImpl rather than at declaration, so every method that synchronizes
	 * on it needs that call to have happened first. It guards in-place changes such as clear() and
	 * the swaps of the mProductsAvailable reference.
	 */
	private Object mProductsLock;
	private List<SkuDetails> mProductsAvailable;

	/**
	 * Filled once in the constructor from every currency Java knows. GetCurrency scans it for the
	 * entry whose code equals a product's price currency code.
	 */
	private final Set<Currency> mAllCurrencies = new HashSet<Currency>();

	/**
	 * Request IDs of purchases started by PurchaseImpl that have not yet been reported as
	 * succeeded or failed. HandlePurchaseResponse skips a purchase whose database record exists
	 * and whose request ID is still in this set, because that purchase is already being handled.
	 */
	private final Set<String> mCurrentPurchaseRequests = new HashSet<>();

	/**
	 * Package-visible and null until Init builds it, so queries, purchases, consumes and OnDestroy
	 * all depend on Init having run.
	 */
	BillingClient mBillingClient = null;

	/**
	 * Each listener is built in Init with this instance, so its callbacks can reach the
	 * package-visible Handle methods. The state listener also supplies the readiness and
	 * disconnect reason used by IsReady and GetUnreadyReason.
	 */
	private GIPayGooglePurchasesUpdatedListener mPurchasesUpdatedListener;
	private GIPayGoogleBillingClientStateListener mBillingClientStateListener;
	private GIPayGoogleSKUDetailsResponseListener mSKUDetailsResponseListener;
	private GIPayGoogleConsumeResponseListener mConsumeResponseListener;
	private GIPayGooglePurchasesResponseListener mPurchasesResponseListener;

	public GIPayGoogle(GIServices theServices)
	{
		super(theServices);

		// A HashSet keeps a single entry per currency, even if the library's set were ever added
		// twice.
		mAllCurrencies.addAll(Currency.getAvailableCurrencies());
	}

	@Override
	protected void CreateProductsImpl()
	{
		// Both the lock and an empty list are made together, so GetProduct and
		// CloneProductsAvailable find a usable list before any query or cache load fills it.
		mProductsLock = new Object();
		mProductsAvailable = new LinkedList<SkuDetails>();
	}

	@Override
	protected void ClearProductsImpl()
	{
		// The list is cleared in place, so the lock is needed here to keep GetProduct or
		// CloneProductsAvailable from iterating while entries vanish.
		synchronized(mProductsLock){mProductsAvailable.clear();}
	}

	@Override
	protected Set<String> GetAllProductsSKU()
	{
		// A new set is returned on each call, so callers can change it without touching the
		// product list. It is empty when no details are loaded yet.
		Set<String> theFullSet = new HashSet<String>();
		synchronized(mProductsLock)
		{
			if (mProductsAvailable != null)
			{
				for(SkuDetails o: mProductsAvailable)
				{
					theFullSet.add(o.getSku());
				}
			}
		}
		return theFullSet;
	}

	@Override
	public void Init(final Activity theActivity, GIPayListener theListener)
	{
		// The listeners are built before the client because the builder takes
		// mPurchasesUpdatedListener, and the other listeners are handed to the later asynchronous
		// calls.
		mPurchasesUpdatedListener = new GIPayGooglePurchasesUpdatedListener(this);
		mBillingClientStateListener = new GIPayGoogleBillingClientStateListener(this);
		mSKUDetailsResponseListener = new GIPayGoogleSKUDetailsResponseListener(this, mServices);
		mConsumeResponseListener = new GIPayGoogleConsumeResponseListener(this);
		mPurchasesResponseListener = new GIPayGooglePurchasesResponseListener(this);

		// enablePendingPurchases allows purchases to arrive in the PENDING state, which
		// HandlePurchaseResponse logs and then waits out until a later update.
		mBillingClient = BillingClient
				.newBuilder(theActivity)
				.setListener(mPurchasesUpdatedListener)
				.enablePendingPurchases()
				.build();

		mBillingClientStateListener.Start();

		// mActivity stays null until this point. PurchaseImpl checks it before launching a flow
		// and raises an alert instead when it is unset.
		mActivity = theActivity;

		super.Init(theActivity, theListener);
	}

	@Override
	public void OnDestroy()
	{
		// Both listener and client are dereferenced without a null check, so this requires Init to
		// have run. The state listener is stopped before the connection is ended.
		super.OnDestroy();

		GILogger.d("GIPayGoogle [main]: OnDestroy");
		mBillingClientStateListener.Stop();
		mBillingClient.endConnection();
	}

	@Override
	public boolean IsReady()
	{
		// Ready only when the base class is ready and the billing connection, as tracked by the
		// state listener, reports ready as well.
		return super.IsReady()
				&& (mBillingClientStateListener != null)
				&& (mBillingClientStateListener.ReadyGet());
	}

	@Override
	public String GetUnreadyReason()
	{
		// Reasons are checked in order. First comes "not initialized" before Init. Next is the
		// listener's disconnect reason while billing is not ready. Last comes whatever the base
		// class reports.
		if (mBillingClientStateListener == null)
		{
			return "System is not initialized";
		}

		return !mBillingClientStateListener.ReadyGet()
			? mBillingClientStateListener.GetDisconnectReason()
			: super.GetUnreadyReason();
	}

	@Override
	public void SetSandbox(final boolean theSandbox, final boolean theFailureMode)
	{
		// Only raises an alert and changes nothing. IsSandbox accordingly always returns false.
		mServices.AlertError("GIPayGoogle [main]: SetSandbox: sandbox isn't controlled directly through API, refer to documentation", "gipaygoogle_setting_sandbox");
	}

	@Override
	public boolean QueryRegisteredProductsImpl()
	{
		// The registered SKU set is copied into a list because the details request takes a list.
		return QueryProducts(new ArrayList<>(mSKUs));
	}

	@Override
	public boolean QueryProductImpl(final String theSKU)
	{
		// One SKU is wrapped in a mutable one-element list, so it goes through the same query path
		// as the full registered set.
		return QueryProducts(new ArrayList<String>(Collections.singletonList(theSKU)));
	}

	private boolean QueryProducts(final List<String> theSKUs)
	{
		// Only in-app products are requested. The true result means only that the request was
		// sent, and the details come back asynchronously through mSKUDetailsResponseListener.
		SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
		skuDetailsParamsBuilder.setSkusList(theSKUs).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), mSKUDetailsResponseListener);
		return true;
	}

	@Override
	public boolean IsAvailable(String theSKU)
	{
		// True only when the loaded or cached product list holds this exact SKU, so it reports
		// false until a query or cache load has brought its details.
		SkuDetails theProduct = GetProduct(theSKU);
		boolean result = theProduct != null;
		GILogger.d("GIPayGoogle [main]: IsAvailable '" + theSKU +"': " + result);
		return result;
	}

	@Override
	public String GetPriceWithCurrency(String theSKU)
	{
		// Returns the store's already formatted price string, or an empty string when the SKU's
		// details are not loaded.
		SkuDetails theProduct = GetProduct(theSKU);
		String result = (theProduct != null)
				? theProduct.getPrice()
				: "";

		if (theProduct != null)
		{
			result = theProduct.getPrice();
			GILogger.d("GIPayGoogle [main]: GetPriceWithCurrency '" + theSKU +"': " + result);
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetPriceWithCurrency '" + theSKU +"': trying to get an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}

		return result;
	}

	@Override
	public double GetPriceAsDouble(String theSKU)
	{
		// The price comes from micros: for example, 1990000 micros times 0.000001 gives about
		// 1.99, and floating-point rounding may make it inexact. An unknown SKU gives 0.
		SkuDetails theProduct = GetProduct(theSKU);
		double result = 0;
		long microsValue = 0;
		if(theProduct != null)
		{
			microsValue = theProduct.getPriceAmountMicros();
			result = microsValue * 0.000001;
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetPriceAsDouble '" + theSKU +"': trying to get an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}

		GILogger.d("GIPayGoogle [main]: GetPriceAsDouble '" + theSKU +"': converted '" + microsValue + "' -> " + result);
		return result;
	}

	@Override
	public String GetPriceAsString(String theSKU)
	{
		// Built from GetPriceAsDouble, so 1.99 becomes "1.99", while an unknown SKU gives "0.0"
		// rather than an empty string.
		double priceDouble = GetPriceAsDouble(theSKU);
		String result = "";
		try
		{
			result = Double.toString(priceDouble);
		}
		catch (Exception e)
		{
			GILogger.e("GIPayGoogle [main]: GetPriceAsString: exception converting double price '" + priceDouble + "' to string: " + e.getMessage());
		}

		GILogger.d("GIPayGoogle [main]: GetPriceAsString '" + theSKU +"': converted '" + priceDouble + "' -> " + result);
		return result;
	}

	@Override
	public String GetCurrencyUnit(String theSKU)
	{
		// The symbol comes from java.util.Currency for the product's currency code, and the
		// default locale decides how it is shown. It is an empty string when the product or
		// currency is unknown.
		Currency theCurrency = GetCurrency(theSKU);
		String result = theCurrency != null
				? theCurrency.getSymbol()
				: "";
		GILogger.d("GIPayGoogle [main]: GetCurrencyUnit '" + theSKU +"': " + result);
		return result;
	}

	@Override
	public String GetCurrencyCode(String theSKU)
	{
		// Returns the store's currency code, such as "EUR", or an empty string for an SKU whose
		// details are not loaded.
		SkuDetails theProduct = GetProduct(theSKU);
		String result = (theProduct != null)
				? theProduct.getPriceCurrencyCode()
				: "";

		if (theProduct != null)
		{
			result = theProduct.getPriceCurrencyCode();
			GILogger.d("GIPayGoogle [main]: GetCurrencyCode '" + theSKU +"': " + result);
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetCurrencyCode '" + theSKU +"': trying to GetCurrency for an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}

		return result;
	}

	/**
	 * Does a linear scan over mAllCurrencies. The result stays null when the product is unknown,
	 * when no currency matches the code, or when the scan throws.
	 */
	private Currency GetCurrency(final String theSKU)
	{
		Currency result = null;
		SkuDetails theProduct = GetProduct(theSKU);
		if (theProduct != null)
		{
			final String currencyCode = theProduct.getPriceCurrencyCode();
			GILogger.d("GIPayGoogle [main]: GetCurrency '" + theSKU +"': currency code: " + currencyCode);
			try
			{
				for(Currency curCurr: mAllCurrencies)
				{
					if (curCurr.getCurrencyCode().equals(currencyCode))
					{
						GILogger.d("GIPayGoogle [main]: GetCurrency: found currency corresponding to current product: " + curCurr.toString());
						result = curCurr;
						break;
					}
				}
			}
			catch (Exception e)
			{
				GILogger.e("GIPayGoogle [main]: GetCurrency: exception on currency check: " + e.getMessage());
			}
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetCurrency '" + theSKU +"': trying to get currency for an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}
		return result;
	}

	@Override
	public String GetTitle(String theSKU)
	{
		// Returns the store title, or an empty string when details for the SKU are not loaded.
		SkuDetails theProduct = GetProduct(theSKU);
		String result = (theProduct != null)
				? theProduct.getTitle()
				: "";

		if (theProduct != null)
		{
			result = theProduct.getTitle();
			GILogger.d("GIPayGoogle [main]: GetTitle '" + theSKU +"': " + result);
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetTitle '" + theSKU +"': trying to GetPrice for an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}

		return result;
	}

	@Override
	public String GetDescription(String theSKU)
	{
		// Returns the store description, or an empty string when details for the SKU are not
		// loaded.
		SkuDetails theProduct = GetProduct(theSKU);
		String result = (theProduct != null)
				? theProduct.getDescription()
				: "";

		if (theProduct != null)
		{
			result = theProduct.getDescription();
			GILogger.d("GIPayGoogle [main]: GetDescription '" + theSKU +"': " + result);
		}
		else
		{
			GILogger.w("GIPayGoogle [main]: GetDescription '" + theSKU +"': trying to GetPrice for an unknown product (Is SKU correct? Is product request not finished yet?)'");
		}

		return result;
	}

	@Override
	public void PurchaseImpl(final String theSKU)
	{
		// When the base class reports a QAPU entry active for this SKU, its stored request ID is
		// reused. Otherwise a random UUID becomes the new request ID.
		String restoredRequestID = null;

		if (super.IsQAPUActive(theSKU))
		{
			restoredRequestID = super.GetQAPURequestID(theSKU);
		}

		String requestID = restoredRequestID;
		if (requestID == null)
		{
			requestID = UUID.randomUUID().toString();
		}

		GILogger.d("GIPayGoogle [main]: PurchaseImpl: starting for SKU: " + theSKU
				+ ", request ID " + (restoredRequestID != null ? "restored" : "generated") + " : " + requestID);

		// The ID goes into the pool and to the base class before the flow starts, so a purchase
		// callback arriving later can be matched to this request.
		CurrentPurchaseRequestsAdd(requestID);
		super.OnPurchaseImplRequestIDSet(requestID);

		if (mActivity != null)
		{
			// Copied into an effectively final local so the UI-thread lambda can capture it.
			final String finalRequestID = requestID;
			mActivity.runOnUiThread(() ->
			{
				GILogger.d("GIPayGoogle [main]: PurchaseImpl: before billing flow launch");
				// Any exception while building the params or launching is reported as a DEVELOPER
				// failure through HandlePurchaseFail, which also drops the request ID from the
				// pool.
				try
				{
					SkuDetails theProduct = GetProduct(theSKU);
					BillingFlowParams billingFlowParams = BillingFlowParams
							.newBuilder()
							.setSkuDetails(theProduct)
							.setObfuscatedAccountId(finalRequestID)
							.setObfuscatedProfileId(finalRequestID)
							.build();

					// The launch result is only logged. The outcome of the purchase itself arrives
					// later through mPurchasesUpdatedListener.
					BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
					GILogger.d("GIPayGoogle [main]: PurchaseImpl: launch result: " + GetResultDesc(billingResult));
				}
				catch(Exception e)
				{
					GILogger.e("GIPayGoogle [main]: PurchaseImpl: exception during firing a purchase flow: " + e.getMessage());
					HandlePurchaseFail(GIPayFailReason.DEVELOPER, theSKU, "", finalRequestID, "Failed to launch purchase flow" + ", exception: " + e.getMessage());
				}
			});
		}
		else
		{
			// Without Init there is no activity to launch from, so only an alert is raised.
			mServices.AlertError("GIPayGoogle [main]: PurchaseImpl: called without being previously initialized", "gipaygoogle_purchase_without_init");
		}
	}

	/**
	 * Merges a details response into a copy of the list. New SKUs are appended, entries whose JSON
	 * changed are replaced, and products missing from the response are kept. For example, list {a,
	 * b} plus response {b changed, c} becomes {a, b changed, c} with changesMade true.
	 */
	void HandleProductsResponse(BillingResult theBillingResult, List<SkuDetails> theProducts)
	{
		List<SkuDetails> fullProductsList = CloneProductsAvailable();
		GILogger.d("GIPayGoogle [main]: HandleProductsResponse:\n"
				+ "result: " + GetResultDesc(theBillingResult) + "\n"
				+ "SKUs amount: " + mSKUs.size() + "\n"
				+ "available products came: " + (theProducts != null ? theProducts.size() : "'null'") + "\n"
				+ "already presented: " + (fullProductsList != null ? fullProductsList.size() : "null") );
		boolean changesMade = false;
		if (theProducts != null)
		{
			for (SkuDetails curSKU: theProducts)
			{
				GILogger.d("GIPayGoogle [main]: HandleProductsResponse: product: " + GetFullResponseJSON(curSKU));
				// The lookup runs on the copy being built, not the live list, because the copy is
				// what receives the additions and replacements.
				SkuDetails oldProduct = GetProduct(curSKU.getSku(), fullProductsList);
				GILogger.d("GIPayGoogle [main]: HandleProductsResponse: existing product: " + oldProduct);
				if (oldProduct == null)
				{
					GILogger.d("GIPayGoogle [main]: HandleProductsResponse: it's a new product, adding it to the list");
					changesMade = true;
					fullProductsList.add(curSKU);
				}
				else if (!oldProduct.getOriginalJson().equals(curSKU.getOriginalJson()))
				{
					// Different response, so replace the old product with the new one.
					GILogger.d("GIPayGoogle [main]: HandleProductsResponse: it's an old product, but content differs, substituting the old with the new one");
					changesMade = true;
					fullProductsList.remove(oldProduct);
					fullProductsList.add(curSKU);
				}
			}
		}

		// The set gathers every known SKU after the merge, not only those in this response.
		Set<String> theSKUs = new HashSet<>();
		if (fullProductsList != null)
		{
			for (SkuDetails curSKU: fullProductsList)
			{
				theSKUs.add(curSKU.getSku());
			}
		}

		// The merged list replaces the reference in one step under the lock, so readers see either
		// the old list or the complete new one.
		synchronized(mProductsLock) {mProductsAvailable = fullProductsList;}

		// The merged list is stored even when the response code is not OK. Only the base callback
		// differs between success and failure.
		if (theBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			super.OnQueryRegisteredProductsImplFinished(theSKUs, changesMade);
		}
		else
		{
			super.OnQueryRegisteredProductsImplFailed(GetFailReason(theBillingResult.getResponseCode()), GetResultDesc(theBillingResult), theSKUs);
		}
	}

	/**
	 * Every purchase in the update is handled with the same BillingResult. A null list still
	 * produces one HandlePurchaseResponse call with a null purchase, so the failure gets reported.
	 */
	void HandlePurchasesUpdated(BillingResult theBillingResult, List<Purchase> thePurchases)
	{
		GILogger.d("GIPayGoogle [main]: HandlePurchasesUpdated:\n"
				+ "result: " + GetResultDesc(theBillingResult) + "\n"
				+ "products amount: " + (thePurchases != null ? thePurchases.size() : "null"));

		if (thePurchases != null)
		{
			for (Purchase curRecord: thePurchases)
			{
				HandlePurchaseResponse(theBillingResult, curRecord);
			}
		}
		else
		{
			HandlePurchaseResponse(theBillingResult, null);
		}
	}

	void HandlePurchaseResponse(BillingResult theBillingResult, final Purchase thePurchase)
	{
		GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse:\n"
				+ "result: " + GetResultDesc(theBillingResult) + "\n"
				+ "purchase: " + GetFullResponseJSON(thePurchase) + "\n"
				+ "signature: " + GetSignature(thePurchase) + "\n"
				+ "receipt: " + GetReceipt(thePurchase) + "\n"
				+ "quantity: " + GetQuantity(thePurchase) );

		// Let's check that it's not some old lost purchase or an attempt to restore already handled transactions
		GIPayPurchaseRecord currentPurchaseRecord = mDatabase.GetPurchaseRecord(GetReceipt(thePurchase), "");
		// A record already exists for this order ID. The purchase is skipped when its request is
		// still in the pool or its record is CONSUMED, and any other status, such as a record left
		// before validation finished, is handled again.
		if (currentPurchaseRecord != null)
		{
			GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: purchase record found, status: " + currentPurchaseRecord.GetStatus());
			if (CurrentPurchaseRequestsCheck(GetRequestID(thePurchase)))
			{
				GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: this purchase was already processed or in progress, so skip further operations " +
						"(in most cases it's just an attempt to restore transaction alongside with an actual purchase flow)");
				return;
			}

			if (currentPurchaseRecord.GetStatus() == GIPayPurchaseRecordStatus.CONSUMED)
			{
				GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: this purchase was already processed and marked as CONSUMED, so skip further operations " +
						"(in most cases it's just an attempt to restore transaction with skipped validation)");
				return;
			}

			GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: this purchase isn't in current purchases list, so proceed with it's handling: " + mCurrentPurchaseRequests.toString());
		}
		else
		{
			GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: no purchase record found for this receipt, proceed with processing");
		}

		// Both locals hold the same response code. One is compared against OK, and the other is
		// mapped to a fail reason.
		int status = theBillingResult.getResponseCode();
		int errorCode = theBillingResult.getResponseCode();
		if (thePurchase != null)
		{
			final String theSKU = GetSKU(thePurchase);
			final String theRequestID = GetRequestID(thePurchase);

			// The SKU and request ID checks only log mismatches against the database. Any
			// exception from these lookups is caught, so the checks never stop handling.
			try
			{
				String requestIDSKU = mDatabase.GetSKU(theRequestID);
				if (!requestIDSKU.equals(theSKU))
				{
					GILogger.e("GIPayGoogle [main]: HandlePurchaseResponse: SKU from request saved in DB differs with one came with receipt: " + requestIDSKU + " VS " + theSKU);
				}

				requestIDSKU = mDatabase.GetLastSavedSKU();
				if (!requestIDSKU.equals(theSKU))
				{
					GILogger.e("GIPayGoogle [main]: HandlePurchaseResponse: last SKU from saved in DB differs with one came with receipt: " + requestIDSKU + " VS " + theSKU);
				}
			}
			catch (Exception e)
			{
				GILogger.e("GIPayGoogle [main]: HandlePurchaseResponse: exception on SKU check: " + e.getMessage());
			}

			try
			{
				String requestIDFromDB = mDatabase.GetLastSavedRequestID();
				if (!requestIDFromDB.equals(theRequestID))
				{
					GILogger.e("GIPayGoogle [main]: HandlePurchaseResponse: last requestID from saved in DB differs with one came with receipt: " + requestIDFromDB + " VS " + theRequestID);
				}
			}
			catch (Exception e)
			{
				GILogger.e("GIPayGoogle [main]: HandlePurchaseResponse: exception on requestID check: " + e.getMessage());
			}

			GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: purchase state: " + GetStateDescription(thePurchase));
			// PURCHASED with an OK result goes on to the receipt. PURCHASED without OK fails with
			// the purchase's own SKU and order ID. PENDING does nothing and waits for a later
			// update. Any other state fails against the last saved SKU and request ID from the
			// database.
			switch (thePurchase.getPurchaseState())
			{
				case Purchase.PurchaseState.PURCHASED:
					if (status == BillingClient.BillingResponseCode.OK)
					{
						HandleReceipt(thePurchase);
					}
					else
					{
						HandlePurchaseFail(GetFailReason(errorCode), theSKU, GetReceipt(thePurchase), theRequestID, GetResultDesc(theBillingResult));
					}
					break;
				case Purchase.PurchaseState.PENDING:
					GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: PENDING state so waiting for an update");
					break;
				case Purchase.PurchaseState.UNSPECIFIED_STATE:
					HandlePurchaseFail(GetFailReason(errorCode), mDatabase.GetLastSavedSKU(), "", mDatabase.GetLastSavedRequestID(), GetResultDesc(theBillingResult) + " (UNSPECIFIED_STATE)");
					break;
				default:
					HandlePurchaseFail(GetFailReason(errorCode), mDatabase.GetLastSavedSKU(), "", mDatabase.GetLastSavedRequestID(), GetResultDesc(theBillingResult) + " (unknown purchase state: " + thePurchase.getPurchaseState() + ")");
			}
		}
		else
		{
			// If the product is null, assume it's the last saved purchase
			GILogger.d("GIPayGoogle [main]: HandlePurchaseResponse: product is null, so use the last saved credentials");
			// A null purchase, as on a cancelled flow, is reported against the last saved SKU and
			// request ID. For example, USER_CANCELED maps to CANCELLED through GetFailReason.
			HandlePurchaseFail(GetFailReason(errorCode), mDatabase.GetLastSavedSKU(), "", mDatabase.GetLastSavedRequestID(), GetResultDesc(theBillingResult) + " (purchase returned is null" + ")");
		}
	}

	/**
	 * Checks the product type only when the SKU's details are known, and lets purchases with
	 * unknown details through. A known non-INAPP type stops here with an alert, and the purchase
	 * is neither reported nor consumed in this method.
	 */
	void HandleReceipt(final Purchase thePurchase)
	{
		GILogger.d("GIPayGoogle [main]: HandleReceipt:\n"
				+ "SKU: " + GetSKU(thePurchase) + "\n"
				+ "quantity: " + GetQuantity(thePurchase) + "\n"
				+ "request: " + GetRequestID(thePurchase));

		boolean proceedWithPurchase = true;

		SkuDetails theProductFromList = GetProduct(GetSKU(thePurchase));
		if (theProductFromList != null)
		{
			// First, let's check that's it's a consumable inapp, otherwise stop immediately
			String theProductType = GetType(thePurchase);
			GILogger.d("GIPayGoogle [main]: HandleReceipt: product type: " + theProductType);
			if (!theProductType.equals(BillingClient.SkuType.INAPP))
			{
				proceedWithPurchase = false;
				mServices.AlertError("GIPayGoogle [main]: HandleReceipt: got receipt with unsupported product type (" + theProductType + "): " + GetSKU(thePurchase), "gipaygoogle_unsupported_product_receipt");
			}
		}
		else
		{
			// Product details are unknown, so the type can't be checked
			GILogger.w("GIPayGoogle [main]: HandleReceipt: ignoring product type, hope it is a consumable inapp");
		}

		if (proceedWithPurchase)
		{
			HandlePurchase(thePurchase);
		}
	}

	/**
	 * Packs the purchase's original JSON and signature into a JSON object under "pay_json" and
	 * "pay_sign". It hands that object, the order ID, the "gp" tag and the request ID to the base
	 * class validation.
	 */
	private void HandlePurchase(final Purchase thePurchase)
	{
		final String LOG_PREFIX = "HandlePurchase";
		LogPush(LOG_PREFIX, thePurchase);
		try
		{
			JSONObject signatureAdditionalData = new JSONObject();
			try
			{
				signatureAdditionalData.put("pay_json", GetFullResponseJSON(thePurchase));
				signatureAdditionalData.put("pay_sign", GetSignature(thePurchase));
			}
			catch (Exception e)
			{
				GILogger.d("GIPayGoogle [main]: HandlePurchase: exception: " + e.getMessage());
			}

			// Captured because, inside the anonymous listener, this refers to the listener, not to
			// the manager.
			GIPayGoogle aManager = this;
			super.ValidatePurchaseIfNeeded(GetSKU(thePurchase), GetReceipt(thePurchase), "", signatureAdditionalData.toString(), "gp", new GIPayPurchaseValidatorListener()
			{
				@Override
				public void OnPurchaseValidated()
				{
					// A validated purchase and a duplicate one both lead to the success path,
					// which itself detects receipts already consumed.
					aManager.HandleValidationSuccess(thePurchase);
				}

				@Override
				public void OnPurchaseDuplicate()
				{
					aManager.HandleValidationSuccess(thePurchase);
				}

				@Override
				public void OnPurchaseFailedToValidate(GIPaymentFailReason theReason)
				{
					aManager.HandleValidationFailure(thePurchase);
				}
			}, GetRequestID(thePurchase));
		}
		catch (Exception ex)
		{
			// The purchase is not consumed on this path, so a later queryPurchasesAsync from
			// RestoreTransactionsLeft can deliver it again.
			GILogger.d("GIPayGoogle [main]: " + LOG_PREFIX + ": exception while handling (just waiting for another callback from Google to try again): " + ex.getMessage() );
		}
	}

	/**
	 * Reports to the base class first, then drops the request ID from the pool. An ID that is not
	 * in the pool is only logged.
	 */
	private void HandlePurchaseFail(GIPayFailReason theReason, String theSKU, String theReceiptID, String theRequestID, final String theFullErrorInfo)
	{
		super.OnPurchaseFailed(theReason, theSKU, theReceiptID, theRequestID, theFullErrorInfo);
		CurrentPurchaseRequestsRemove(theRequestID);
	}

	/**
	 * When the base class says the receipt was already consumed, the purchase is consumed on the
	 * store side and reported as ALREADY_CONSUMED with the base class's message. Otherwise its
	 * status moves to VALIDATED and then CONSUMED, it is consumed, and success is reported.
	 */
	private void HandleValidationSuccess(final Purchase thePurchase)
	{
		// Let's check if it's already consumed - might be useful when we're trying to restore missed transactions.
		String receiptID = GetReceipt(thePurchase);
		String theSKU = GetSKU(thePurchase);
		Pair<Boolean, String> validationResult = IsReceiptConsumed(receiptID, "", theSKU);
		if (validationResult.first)
		{
			LogPush("HandleValidationSuccess: got purchase, but it's already consumed", thePurchase);
			Consume(thePurchase);
			HandlePurchaseFail(GIPayFailReason.ALREADY_CONSUMED, GetSKU(thePurchase), GetReceipt(thePurchase), GetRequestID(thePurchase), validationResult.second);
		}
		else
		{
			LogPush("HandleValidationSuccess: got purchase", thePurchase);
			// Update purchase record. No matter what happens after - we already consider this purchase as validated and received by server.
			receiptID = GetReceipt(thePurchase);
			// Two source statuses are tried for the move to VALIDATED: RECEIVED first, then
			// VALIDATION_RETRY. A failure of both is only logged.
			if (!mDatabase.UpdatePurchaseStatus(receiptID, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.VALIDATED))
			{
				if (!mDatabase.UpdatePurchaseStatus(receiptID, GIPayPurchaseRecordStatus.VALIDATION_RETRY, GIPayPurchaseRecordStatus.VALIDATED))
				{
					GILogger.e("GIPayGoogle [main]: HandleValidationSuccess: cannot update status, continue anyway");
				}
			}
			// If the move to CONSUMED fails, it is only logged. The purchase is still granted,
			// because the server's validation takes priority.
			if (!mDatabase.UpdatePurchaseStatus(receiptID, GIPayPurchaseRecordStatus.VALIDATED, GIPayPurchaseRecordStatus.CONSUMED))
			{
				GILogger.e("GIPayGoogle [main]: HandleValidationSuccess: cannot update status, fulfill and grant access anyway (as servers response has higher priority)");
			}
			else
			{
				GILogger.d("GIPayGoogle [main]: HandleValidationSuccess: successfully updated purchase status to CONSUMED");
			}

			// The store-side consume starts only after the database is marked, and its result
			// arrives through mConsumeResponseListener.
			Consume(thePurchase);

			GILogger.d("GIPayGoogle [main]: HandleValidationSuccess: successfully paid and saved information!");

			String responseJSON = "";
			try
			{
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.put("originalJSON", GetFullResponseJSON(thePurchase));
				jsonResponse.put("signature", GetSignature(thePurchase));
				responseJSON = jsonResponse.toString();
			}
			catch (Exception e)
			{
				GILogger.e("GIPayGoogle [main]: HandleValidationSuccess: failed to add signature to full response JSON string: " + e.getMessage());
			}

			String requestID = GetRequestID(thePurchase);
			// Success is reported before the request ID leaves the pool, so a repeated delivery
			// during reporting is still skipped by HandlePurchaseResponse.
			super.OnPurchaseSucceeded(GetSKU(thePurchase), GetQuantity(thePurchase), receiptID, requestID, responseJSON);
			CurrentPurchaseRequestsRemove(requestID);
		}
	}

	private void HandleValidationFailure(final Purchase thePurchase)
	{
		// In server validation test mode, a failed validation goes down the success path instead.
		if (mServerValidationTestMode)
		{
			GILogger.w("GIPayGoogle [main]: HandleValidationFailure: return success as server validation in test mode");
			HandleValidationSuccess(thePurchase);
			return;
		}

		String receiptID = GetReceipt(thePurchase);
		String theSKU = GetSKU(thePurchase);
		LogPush("HandleValidationFailure", thePurchase);

		GIPayPurchaseRecord currentPurchaseRecord = mDatabase.GetPurchaseRecord(receiptID, "");

		if (currentPurchaseRecord == null)
		{
			GILogger.e("GIPayGoogle [main]: HandleValidationFailure: no record in database (how it was pushed to validation?)");
		}
		else
		{
			// The record moves from RECEIVED to CONSUMED, so a purchase that failed validation is
			// not picked up again by HandlePurchaseResponse's status check.
			if (!mDatabase.UpdatePurchaseStatus(receiptID, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.CONSUMED))
			{
				GILogger.e("GIPayGoogle [main]: HandleValidationFailure: cannot mark it as fulfilled (is it in received state?)");
			}
		}

		// Consume it to avoid it blocks us from buying again.
		Consume(thePurchase);
		// The purchase is consumed before the failure is reported, so the same SKU can be bought
		// again. The failure is reported as VERIFICATION_FAILED.
		HandlePurchaseFail(GIPayFailReason.VERIFICATION_FAILED, theSKU, receiptID, GetRequestID(thePurchase), "Server validation failed");
	}

	/**
	 * Passes the token and order ID to the consume listener before the async call, so the listener
	 * already holds them when the response arrives.
	 */
	private void Consume(final Purchase thePurchase)
	{
		GILogger.d("GIPayGoogle [main]: Consume: " + GetFullResponseJSON(thePurchase));

		final String theToken = GetToken(thePurchase);
		final String theReceiptID = GetReceipt(thePurchase);

		mConsumeResponseListener.AddReceipt(theToken, theReceiptID);
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(theToken)
						.build();

		mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
	}

	@Override
	public void OnResume()
	{
		// When ready, queries purchases still owned, to pick up any that were left unconsumed.
		super.OnResume();

		if (IsReady())
		{
			RestoreTransactionsLeft();
		}
	}

	@Override
	protected void OnReadinessChanged()
	{
		// On becoming ready, the query is posted through GIUIThreadRunnable rather than run
		// inline.
		super.OnReadinessChanged();

		if (IsReady())
		{
			// If it was unready before and ready now - check that there's nothing left from purchases.
			new GIUIThreadRunnable(this::RestoreTransactionsLeft, 100);
		}
	}

	private void RestoreTransactionsLeft()
	{
		GILogger.d("GIPayGoogle [main]: RestoreTransactionsLeft");

		// Only in-app purchases are queried, and the results go to mPurchasesResponseListener.
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, mPurchasesResponseListener);
	}

	/**
	 * Builds a log prefix. For example, "HandlePurchase" becomes "GIPayGoogle [main]:
	 * HandlePurchase: ".
	 */
	String LogGetPrefix(final String theFunction)
	{
		String result = "GIPayGoogle [main]: " + theFunction;
		result += ": ";
		return result;
	}

	/**
	 * Logs the SKU, order ID and request ID on separate lines after the prefix. A null purchase
	 * logs empty values through the null-tolerant getters.
	 */
	void LogPush(final String theFunction, final Purchase thePurchase)
	{
		String result = LogGetPrefix(theFunction);

		result += "\n"
				+ "SKU: " + GetSKU(thePurchase) + "\n"
				+ "receipt: " + GetReceipt(thePurchase) + "\n"
				+ "request: " + GetRequestID(thePurchase);

		GILogger.d(result);
	}

	/**
	 * Builds a readable result. For example, code 1 with debug message "x" gives "Cancelled (code:
	 * 1: USER_CANCELED) (message: x)".
	 */
	String GetResultDesc(final BillingResult theResult)
	{
		String result = "";

		result += GetResponseCodeDesc(theResult.getResponseCode());
		result += " (message: " + theResult.getDebugMessage() + ")";
		return result;
	}

	/**
	 * Uses the same format as the BillingResult overload, but appends the purchase count, or
	 * "null", instead of the debug message.
	 */
	private String GetResultDesc(final Purchase.PurchasesResult theResponse)
	{
		String result = "";

		result += GetResponseCodeDesc(theResponse.getResponseCode());
		result += " (purchases amount: " + ((theResponse.getPurchasesList() != null) ? theResponse.getPurchasesList().size() : "null") + ")";
		return result;
	}

	/**
	 * Gives a three-way label: Success for OK, Cancelled for USER_CANCELED, Failure otherwise. The
	 * numeric code and its constant name are then appended.
	 */
	private String GetResponseCodeDesc(final int theResponseCode)
	{
		String result;
		switch (theResponseCode)
		{
			case BillingClient.BillingResponseCode.OK:
				result = "Success";
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				result = "Cancelled";
				break;
			default:
				result = "Failure";
				break;
		}

		result += " (code: " + theResponseCode + ": " + GetResponseCodeAsString(theResponseCode) + ")";

		return result;
	}

	/**
	 * Makes a one-line summary of a product. The product must not be null.
	 */
	String GetProductDesc(final SkuDetails theProduct)
	{
		return "SKU: " + theProduct.getSku()
				+ ", type: " + theProduct.getType()
				+ ", price: " + theProduct.getPrice()
				+ ", desc: " + theProduct.getDescription();
	}

	/**
	 * Maps a billing response code to a GIPayFailReason. SERVICE_DISCONNECTED and SERVICE_TIMEOUT
	 * give UNKNOWN, and OK logs an error and gives UNKNOWN. Any code not listed also gives
	 * UNKNOWN, with a warning.
	 */
	private GIPayFailReason GetFailReason(final int theStatusCode)
	{
		switch (theStatusCode)
		{
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				return GIPayFailReason.NOT_SUPPORTED;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				return GIPayFailReason.CANCELLED;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				return GIPayFailReason.UNKNOWN;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				return GIPayFailReason.NETWORK;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				return GIPayFailReason.DEVELOPER;
			case BillingClient.BillingResponseCode.ERROR:
				return GIPayFailReason.FAILED;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				return GIPayFailReason.UNAVAILABLE_SKU;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				return GIPayFailReason.ALREADY_OWNED;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				return GIPayFailReason.NOT_OWNED;
			case BillingClient.BillingResponseCode.OK:
				GILogger.e("GIPayGoogle [main]: GetFailReason: trying to get fail reason for a successful status code");
				return GIPayFailReason.UNKNOWN;
		}

		GILogger.w("GIPayGoogle [main]: GetFailReason: trying to get fail reason for a non supported status code: " + theStatusCode);
		return GIPayFailReason.UNKNOWN;
	}

	private SkuDetails GetProduct(final String theSKU)
	{
		// The lock is held for the whole scan, so ClearProductsImpl cannot empty the list
		// mid-iteration.
		synchronized(mProductsLock)
		{
			return GetProduct(theSKU, mProductsAvailable);
		}
	}

	/**
	 * Linear search that returns the first entry with an equal SKU. It returns null for a null
	 * list or when nothing matches.
	 */
	private SkuDetails GetProduct(final String theSKU, final List<SkuDetails> theProductsAvailable)
	{
		SkuDetails result = null;

		if (theProductsAvailable == null) return result;

		for (SkuDetails obj: theProductsAvailable)
		{
			if (obj.getSku().equals(theSKU))
			{
				result = obj;
				break;
			}
		}
		return result;
	}

	/**
	 * Reads back the profile identifier that PurchaseImpl set to the request ID. It returns an
	 * empty string for a null purchase or missing identifiers.
	 */
	private String GetRequestID(final Purchase thePurchase)
	{
		String result = "";
		if (thePurchase != null)
		{
			AccountIdentifiers accountIdentifiers = thePurchase.getAccountIdentifiers();
			if (accountIdentifiers != null)
			{
				result = accountIdentifiers.getObfuscatedProfileId();
			}
		}
		return result;
	}

	/**
	 * The order ID serves as the receipt and as the key for purchase records in the database.
	 */
	private String GetReceipt(final Purchase thePurchase)
	{
		return (thePurchase != null) ? thePurchase.getOrderId() : "";
	}

	/**
	 * The purchase token is what consumeAsync needs to consume the purchase.
	 */
	private String GetToken(final Purchase thePurchase)
	{
		return (thePurchase != null) ? thePurchase.getPurchaseToken() : "";
	}

	private String GetSignature(final Purchase thePurchase)
	{
		return (thePurchase != null) ? thePurchase.getSignature() : "";
	}

	private String GetFullResponseJSON(final Purchase thePurchase)
	{
		return (thePurchase != null) ? thePurchase.getOriginalJson() : "";
	}

	private int GetQuantity(final Purchase thePurchase)
	{
		return (thePurchase != null) ? thePurchase.getQuantity() : 0;
	}

	private String GetFullResponseJSON(final SkuDetails theProduct)
	{
		return (theProduct != null) ? theProduct.getOriginalJson() : "";
	}

	/**
	 * Takes the first SKU of the purchase and raises an alert when the purchase holds any other
	 * count. An exception, such as from an empty SKU list, is logged, and the default result is
	 * returned.
	 */
	private String GetSKU(final Purchase thePurchase)
	{
		String result = "";
		if (thePurchase != null)
		{
			try
			{
				result = thePurchase.getSkus().get(0);
				if (thePurchase.getSkus().size() != 1)
				{
					mServices.AlertError("GIPayGoogle [main]: GetSKU: more than one SKU within purchase: " + thePurchase.toString(), "gipaygoogle_unsupported_multiple_skus");
				}
			}
			catch(Exception e)
			{
				GILogger.d("GIPayGoogle [main]: GetSKU: exception (will return '" + result + "'): " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * The type comes from the loaded product details, not from the purchase, so it is empty
	 * whenever those details are unknown.
	 */
	private String GetType(final Purchase thePurchase)
	{
		String result = ""; // Not an in-app product by default
		if (thePurchase != null)
		{
			SkuDetails sku = GetProduct(GetSKU(thePurchase));
			if (sku != null)
			{
				result = sku.getType();
			}
		}
		return result;
	}

	/**
	 * Besides describing the state, an unknown state raises an alert. HandlePurchaseResponse calls
	 * this for its log before its own switch.
	 */
	private String GetStateDescription(final Purchase thePurchase)
	{
		String result = "UNKNOWN (purchase is null)";
		if (thePurchase != null)
		{
			switch (thePurchase.getPurchaseState())
			{
				case Purchase.PurchaseState.UNSPECIFIED_STATE:
					result = "UNSPECIFIED_STATE";
					break;
				case Purchase.PurchaseState.PURCHASED:
					result = "PURCHASED";
					break;
				case Purchase.PurchaseState.PENDING:
					result = "PENDING";
					break;
				default:
					result = "UNKNOWN (" + thePurchase.getPurchaseState() + ")";
					mServices.AlertError("GIPayGoogle [main]: GetStateDescription: try to get desc of unknown purchase state (" + thePurchase.getPurchaseState() + ")", "gipaygoogle_unsupported_purchase_state");
			}
		}
		return result;
	}

	/**
	 * The pool is a set, so adding a restored request ID that is already present keeps a single
	 * entry.
	 */
	private void CurrentPurchaseRequestsAdd(final String theRequestID)
	{
		mCurrentPurchaseRequests.add(theRequestID);
		GILogger.d("GIPayGoogle [main]: CurrentPurchaseRequestsAdd: added request to current purchases pool: " + mCurrentPurchaseRequests.toString());
	}

	/**
	 * The membership check only picks which message is logged, since removing an absent ID would
	 * change nothing.
	 */
	private void CurrentPurchaseRequestsRemove(final String theRequestID)
	{
		if (mCurrentPurchaseRequests.contains(theRequestID))
		{
			GILogger.d("GIPayGoogle [main]: CurrentPurchaseRequestsRemove: remove request '" + theRequestID + "' from current purchases pool: " + mCurrentPurchaseRequests.toString());
			boolean removeResult = mCurrentPurchaseRequests.remove(theRequestID);
			GILogger.d("GIPayGoogle [main]: CurrentPurchaseRequestsRemove: result = " + removeResult);
		}
		else
		{
			GILogger.d("GIPayGoogle [main]: CurrentPurchaseRequestsRemove: cannot find purchase with request '" + theRequestID + "' in active purchases pool: " + mCurrentPurchaseRequests.toString());
		}
	}

	private boolean CurrentPurchaseRequestsCheck(final String theRequestID)
	{
		return mCurrentPurchaseRequests.contains(theRequestID);
	}

	@Override
	protected boolean IsCachedProductsSupported()
	{
		// Reports that the product cache load and save methods below are implemented.
		return true;
	}

	/**
	 * Adds cached products to a copy of the list, but only for SKUs not already present, so cached
	 * details never overwrite ones already loaded. If parsing fails partway, products added before
	 * the exception are kept and still swapped in.
	 */
	@Override
	protected boolean CachedProductsLoadImpl()
	{
		GILogger.d("GIPayGoogle [main]: CachedProductsLoadImpl: start");
		List<SkuDetails> fullProductsList = CloneProductsAvailable();
		int initialSize = fullProductsList.size();
		try
		{
			String productsJSON = mServices.LoadEncodedFile(FILENAME_PRODUCTS, true);
			GILogger.d("GIPayGoogle [main]: CachedProductsLoadImpl: loaded: " + productsJSON);
			if (!productsJSON.isEmpty())
			{
				JSONObject productsStructure = new JSONObject(productsJSON);
				JSONArray jsonArray = productsStructure.getJSONArray("products");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					SkuDetails nextProduct = new SkuDetails(jsonArray.getString(i));
					if (GetProduct(nextProduct.getSku(), fullProductsList) == null)
					{
						fullProductsList.add(nextProduct);
					}
				}
				GILogger.d("GIPayGoogle [main]: CachedProductsLoadImpl: before loading = " + initialSize + ", after loading = " + fullProductsList.size());
			}
			else
			{
				GILogger.d("GIPayGoogle [main]: CachedProductsLoadImpl: empty file");
			}
		}
		catch (Exception e)
		{
			GILogger.e("GIPayGoogle [main]: CachedProductsLoadImpl: exception during loading: " + e.getMessage());
		}
		GILogger.d("GIPayGoogle [main]: CachedProductsLoadImpl: finish");
		synchronized(mProductsLock) { mProductsAvailable = fullProductsList; }

		// True only when at least one product was added. For example, two known products plus a
		// cache file of three, one of them new, gives size three and true.
		return (fullProductsList.size() - initialSize) > 0;
	}

	/**
	 * Stores each product's original JSON string as one element of the "products" array. The lock
	 * is held only while those strings are collected.
	 */
	@Override
	protected boolean CachedProductsSaveImpl()
	{
		GILogger.d("GIPayGoogle [main]: CachedProductsSaveImpl: start");
		boolean result = false;
		try
		{
			JSONObject productsStructure = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			productsStructure.put("products", jsonArray);
			synchronized(mProductsLock)
			{
				for (SkuDetails obj : mProductsAvailable)
				{
					jsonArray.put(obj.getOriginalJson());
				}
			}
			String productsJSON = productsStructure.toString();
			mServices.SaveEncodedFile(FILENAME_PRODUCTS, productsJSON, true);
			// The result becomes true only if SaveEncodedFile returned without throwing.
			result = true;
			GILogger.d("GIPayGoogle [main]: CachedProductsSaveImpl: saved: " + productsJSON);
		}
		catch (Exception e)
		{
			GILogger.e("GIPayGoogle [main]: CachedProductsSaveImpl: exception: " + e.getMessage());
		}
		GILogger.d("GIPayGoogle [main]: CachedProductsSaveImpl: finish, result: " + result);
		return result;
	}

	@Override
	protected int CachedProductsGetLifetimeSeconds(final int theDefault)
	{
		// The passed default is ignored. 2*60*60 is 7200 seconds, or two hours, and that is what
		// goes to the base class.
		return super.CachedProductsGetLifetimeSeconds(2*60*60);
	}

	/**
	 * Each entry is rebuilt from its original JSON, so the copy holds new SkuDetails objects that
	 * can be merged outside the lock. The result is never null, and an exception, including from
	 * an unset list, leaves a partial or empty copy.
	 */
	private List<SkuDetails> CloneProductsAvailable()
	{
		List<SkuDetails> result = new ArrayList<>();
		synchronized(mProductsLock)
		{
			try
			{
				for (SkuDetails obj : mProductsAvailable)
				{
					result.add(new SkuDetails(obj.getOriginalJson()));
				}
			}
			catch (Exception e)
			{
				GILogger.e("GIPayGoogle [main]: GetProductsAvailableSafe: exception: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Turns the numeric response codes into their constant names for logs. Any value outside those
	 * listed gives "UNKNOWN".
	 */
	private String GetResponseCodeAsString(final int theResponseCode)
	{
		String result = "UNKNOWN";
		if (theResponseCode == -3)
		{
			result = "SERVICE_TIMEOUT";
		}
		else if (theResponseCode == -2)
		{
			result = "FEATURE_NOT_SUPPORTED";
		}
		else if (theResponseCode == -1)
		{
			result = "SERVICE_DISCONNECTED";
		}
		else if (theResponseCode == 0)
		{
			result = "OK";
		}
		else if (theResponseCode == 1)
		{
			result = "USER_CANCELED";
		}
		else if (theResponseCode == 2)
		{
			result = "SERVICE_UNAVAILABLE";
		}
		else if (theResponseCode == 3)
		{
			result = "BILLING_UNAVAILABLE";
		}
		else if (theResponseCode == 4)
		{
			result = "ITEM_UNAVAILABLE";
		}
		else if (theResponseCode == 5)
		{
			result = "DEVELOPER_ERROR";
		}
		else if (theResponseCode == 6)
		{
			result = "ERROR";
		}
		else if (theResponseCode == 7)
		{
			result = "ITEM_ALREADY_OWNED";
		}
		else if (theResponseCode == 8)
		{
			result = "ITEM_NOT_OWNED";
		}
		return result;
	}

	@Override
	public String GetName()
	{
		return NAME;
	}

	@Override
	public String GetVersion()
	{
		return VERSION;
	}

	@Override
	public boolean IsSandbox()
	{
		// Always false, matching SetSandbox, which changes nothing.
		return false;
	}

	@Override
	public boolean IsQAPUSupported()
	{
		// Returns true. PurchaseImpl consults the base class's IsQAPUActive and GetQAPURequestID
		// to reuse a stored request ID.
		return true;
	}
}
