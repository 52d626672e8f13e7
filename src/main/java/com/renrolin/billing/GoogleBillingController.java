/*
 * Runs in-app billing through IabHelper behind the AbstractBillingController interface, and passes
 * purchase, consume, product-query and owned-inventory work through one task queue so that one
 * helper operation runs at a time. Each request adds a typed AsyncTaskEntry. runAsyncTasks starts
 * the entry at the head of the queue, and finishCurrentTask removes it only when that entry's
 * asynchronous callback reports completion, which then starts the next entry. After setup
 * succeeds, an owned-inventory query fills waitingPurchases; a later product query reports each
 * owned purchase to observers with its price and queues it for consumption. Completed purchases
 * are checked against the configured public key, then either consumed at once or held in
 * manualConfirmations until confirmNotifications names their order ids; init must run after the
 * configuration is set.
 */
package com.renrolin.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.renrolin.billing.utils.IabHelper;
import com.renrolin.billing.utils.IabResult;
import com.renrolin.billing.utils.Inventory;
import com.renrolin.billing.utils.Logger;
import com.renrolin.billing.utils.Purchase;
import com.renrolin.billing.utils.Security;
import com.renrolin.billing.utils.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

public class GoogleBillingController extends AbstractBillingController implements
		IabHelper.OnIabSetupFinishedListener {

	/**
	 * A purchase waiting in waitingConsumePurchases; runConsumePurchases submits these entries and
	 * the consume callback removes them by matching SKU.
	 */
	private static class PurchaseInfoEntry {
		public Purchase purchase = null;
		public boolean isConsumed = false;
	}

	/**
	 * A product id waiting for details; it is marked completed when a query result contains its
	 * SKU, and only completed entries are removed from queueProductRequests.
	 */
	private static class ProductsInfoEntry {
		public String productId = "";
		public boolean isCompleted = false;
	}
 
	/**
	 * One unit of queued work; only the head of taskQueue runs, productId is read only for
	 * EPurchase, and purchase is stored but dispatch does not read it.
	 */
	private static class AsyncTaskEntry {
		public ESyncTaskType type;
		public String productId = "";
		public Purchase purchase = null;
	}

	/**
	 * EPurchase launches the purchase flow, EConsume consumes everything in
	 * waitingConsumePurchases, EQuery fetches details for queueProductRequests, and EPurchasesAll
	 * queries owned inventory.
	 */
	private enum ESyncTaskType {
		EPurchase, EConsume, EQuery, EPurchasesAll
	};

	public static final String LOG_TAG = "GoogleBillingController";

	/**
	 * Passed to launchPurchaseFlow; IabHelper.handleActivityResult uses it to recognise the
	 * purchase result in onActivityResult.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary activity code

	private IabHelper mHelper;
	private boolean debug = false;

	/**
	 * Both stay UNKNOWN until setup succeeds, because a failed setup returns before they are
	 * assigned.
	 */
	private BillingStatus billingStatus = BillingStatus.UNKNOWN;
	private BillingStatus subscriptionStatus = BillingStatus.UNKNOWN;

	/**
	 * Special transactions that are purchased, but not confirmed manually
	 */
	private volatile ConcurrentHashMap<String, Set<Transaction>> manualConfirmations = new ConcurrentHashMap<String, Set<Transaction>>();
	/**
	 * Item ids passed with confirm set to true by the purchase and subscription requests; the
	 * purchase listener looks up a completed purchase's order id here.
	 */
	private volatile Set<String> automaticConfirmations = new HashSet<String>();

	/**
	 * Owned in-app purchases found by the inventory query; each waits here until a product query
	 * returns details for its SKU, then it is reported, queued for consumption and removed.
	 */
	private volatile Set<Purchase> waitingPurchases = new HashSet<Purchase>();
	private volatile ConcurrentLinkedQueue<PurchaseInfoEntry> waitingConsumePurchases = new ConcurrentLinkedQueue<PurchaseInfoEntry>();

	/**
	 * Product ids of the query in flight; while it is non-empty runProductInfoRequest does not
	 * start a second query, and the callback clears it so the next run can build a new batch.
	 */
	private List<String> requestProductsInfo = new ArrayList<String>();

	private volatile ConcurrentLinkedQueue<AsyncTaskEntry> taskQueue = new ConcurrentLinkedQueue<AsyncTaskEntry>();

	/**
	 * SkuDetails keyed by sku.hashCode(); prices for reported transactions are read from here.
	 */
	private volatile SparseArray<SkuDetails> skuDetails = new SparseArray<SkuDetails>();

	private volatile ConcurrentLinkedQueue<ProductsInfoEntry> queueProductRequests = new ConcurrentLinkedQueue<ProductsInfoEntry>();

	/**
	 * Host activity for the purchase flow and the target of runOnUiThread posts.
	 */
	private Activity context;

	public GoogleBillingController(Activity context) {
		super(context);
		this.context = context;

	}
 
	/** Accepts any non-null purchase; the developer payload is read but not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		if (p == null)
			return false;
			
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * Groups transactions by order id, so two transactions for order "A" end up in one set;
	 * synchronized so that two calls cannot both find no set, create separate sets and lose one
	 * add between get and put.
	 */
	private synchronized final void addManualConfirmation(String orderId, Transaction transaction) {
		Set<Transaction> notifications = manualConfirmations.get(orderId);
		if (notifications == null) {
			notifications = new HashSet<Transaction>();
		}
		notifications.add(transaction);
		manualConfirmations.put(orderId, notifications);
	}

	@Override
	public BillingStatus checkBillingSupported() {
		return billingStatus;
	}

	@Override
	public BillingStatus checkSubscriptionSupported() {
		return subscriptionStatus;
	}

	/**
	 * For each stored order id, checks whether any of its transactions matches an id in orderIds;
	 * if at least one does, every transaction in that set is consumed and the key removed, and
	 * keys with no match stay for a later call.
	 */
	private synchronized void confirmAllNotifications(Context context, List<String> orderIds) {
		if ((manualConfirmations == null) || (manualConfirmations.isEmpty())) {
			return;
		}
		// The iterator of a ConcurrentHashMap key set tolerates the removal made below while the
		// loop runs.
		Iterator<String> it = manualConfirmations.keySet().iterator();
		if (it == null) {
			return;
		}

		while (it.hasNext()) {
			String key = it.next();
			Set<Transaction> notifications = manualConfirmations.get(key);
			List<Transaction> purchasesConsume = new ArrayList<Transaction>();

			for (String id : orderIds) {
				Iterator<Transaction> itTrans = notifications.iterator();
				while (itTrans.hasNext()) {
					Transaction trans = itTrans.next();
					if (trans.mOrderId.equals(id)) {
						purchasesConsume.add(trans);
						break;
					}
				}
			}

			if ((notifications == null) || (purchasesConsume.size() <= 0)) {
				continue;
			}

			confirmNotifications(context, notifications.toArray(new Transaction[] {}));
			manualConfirmations.remove(key);
		}
	}

	/**
	 * Rebuilds a Purchase from each transaction's signed data and signature and queues it for
	 * consumption; a transaction whose JSON does not parse is skipped and the rest still proceed.
	 */
	private void confirmNotifications(Context context, Transaction[] transactions) {
		for (Transaction transaction : transactions) {
			try {
				Purchase purchase = new Purchase(transaction.mItemType, transaction.mSignedData,
						transaction.mSignature);
				consumePurchases(purchase);
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
		}
	}

	@Override
	public void requestProductInformation(String productId) {

		// The id waits in queueProductRequests, and one EQuery task sends every waiting id in a
		// single query, so several calls can share one query.
		ProductsInfoEntry entryProduct = new ProductsInfoEntry();
		entryProduct.productId = productId;
		entryProduct.isCompleted = false;
		queueProductRequests.add(entryProduct);

		addAsyncTask(ESyncTaskType.EQuery, "", null);

	}

	/**
	 * Sends all pending product ids as one batch; if nothing is pending, the task finishes at once
	 * so the queue keeps moving.
	 */
	private void runProductInfoRequest() {

		if ((queueProductRequests == null) || (queueProductRequests.isEmpty())) {
			finishCurrentTask();
			return;
		}

		if ((requestProductsInfo == null) || (requestProductsInfo.size() != 0))
			return;

		Iterator<ProductsInfoEntry> it = queueProductRequests.iterator();
		while (it.hasNext()) {
			ProductsInfoEntry entry = it.next();
			requestProductsInfo.add(entry.productId);
		}

		try {
			// The true argument asks for SKU details, which supply prices and titles for
			// observers.
			mHelper.queryInventoryAsync(true, requestProductsInfo, new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					try {
						if (inventory != null) {

							Iterator<String> itReq = requestProductsInfo.iterator();
							while (itReq.hasNext()) {
								String requestProduct = itReq.next();
								SkuDetails skuProduct = inventory.getSkuDetails(requestProduct);
								if (skuProduct != null) {
									cacheSkuDetails(skuProduct);

									Iterator<IBillingObserver> it = observers.iterator();
									while (it.hasNext()) {
										IBillingObserver object = it.next();
										object.onProductInformation(skuProduct.getType(), skuProduct.getSku(),
												skuProduct.getPrice(), skuProduct.getTitle(), skuProduct.getDescription());
									}

									// Once details for this SKU have arrived, the first owned
									// purchase with the same SKU is reported with the cached
									// price, queued for consumption and removed from
									// waitingPurchases; the break limits this to one purchase per
									// SKU per query.
									if ((waitingPurchases != null) && (waitingPurchases.size() > 0)) {
										try {
											Iterator<Purchase> itPurch = waitingPurchases.iterator();

											while (itPurch.hasNext()) {
												Purchase purchase = itPurch.next();

												try {
													if (!purchase.getSku().equals(requestProduct)) {
														continue;
													}

													if (mHelper == null) {
														continue;
													}

													// Uses the cached price and falls back to "1.0" when
													// no details are cached for this SKU.
													SkuDetails details = skuDetails.get(requestProduct.hashCode(), null);
													String price;
													if (details == null) {
														price = "1.0";
													} else {
														price = details.getPrice();
													}

													Transaction purchasedTransaction = new Transaction(purchase.getItemType(),
															purchase.getOrderId(), purchase.getPackageName(), purchase.getSku(),
															purchase.getPurchaseTime(), purchase.getPurchaseState(),
															purchase.getDeveloperPayload(), purchase.getToken(), purchase.getSignature(), purchase.getOriginalJson(),
															price);
													Logger.d(LOG_TAG, "Send event.");
													Iterator<IBillingObserver> itObj = observers.iterator();
													while (itObj.hasNext()) {
														IBillingObserver object = itObj.next();
														object.onPurchaseStateChanged(purchasedTransaction);
													}

													consumePurchases(purchase);
													itPurch.remove();
													break;
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								// Marks the request completed only when the inventory contained
								// details for it; ids missing from the result stay queued for a
								// later EQuery run.
								Iterator<ProductsInfoEntry> itProd = queueProductRequests.iterator();
								while (itProd.hasNext()) {
									ProductsInfoEntry entry = itProd.next();
									if (entry.productId.equals(requestProduct)) {
										entry.isCompleted = true;
										break;
									}
								}
							}

							requestProductsInfo.clear();

						} else {
							Logger.e(LOG_TAG, "Failed to query inventory");
							finishCurrentTask();
							return;
						}

					} catch (Exception e) {
						requestProductsInfo.clear();
						e.printStackTrace();
					}

					// Runs after both success and an exception, so completed requests are dropped
					// either way before the task finishes.
					Iterator<ProductsInfoEntry> itProd = queueProductRequests.iterator();
					while (itProd.hasNext()) {
						ProductsInfoEntry entry = itProd.next();
						if (entry.isCompleted) {
							itProd.remove();
						}
					}

					finishCurrentTask();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finishCurrentTask();
		}
	}

	/**
	 * Keeps the first details stored for a hash; later details with the same key do not replace
	 * it.
	 */
	private void cacheSkuDetails(SkuDetails details) {
		SkuDetails sku = skuDetails.get(details.getSku().hashCode(), null);
		if (sku == null) {
			skuDetails.append(details.getSku().hashCode(), details);
		}
	}

	/**
	 * Holds the purchase in waitingConsumePurchases and queues an EConsume task; if one already
	 * runs, the later task consumes what is left.
	 */
	private void consumePurchases(Purchase purchase) {

		PurchaseInfoEntry entryPurchase = new PurchaseInfoEntry();
		entryPurchase.purchase = purchase;
		entryPurchase.isConsumed = false;
		waitingConsumePurchases.add(entryPurchase);

		addAsyncTask(ESyncTaskType.EConsume, "", purchase);
	}

	/**
	 * Submits every waiting purchase in one consumeAsync call; the callback removes, for each
	 * purchase it returns, the first waiting entry with the same SKU, and unmatched entries wait
	 * for the next EConsume task.
	 */
	private synchronized void runConsumePurchases() {
		if ((waitingConsumePurchases == null) || (waitingConsumePurchases.isEmpty())) {
			finishCurrentTask();
			return;
		}

		ArrayList<Purchase> purchasesConsume = new ArrayList<Purchase>();
		Iterator<PurchaseInfoEntry> itPurch = waitingConsumePurchases.iterator();
		while (itPurch.hasNext()) {
			PurchaseInfoEntry entry = itPurch.next();
			purchasesConsume.add(entry.purchase);
		}

		try {
			mHelper.consumeAsync(purchasesConsume, new IabHelper.OnConsumeMultiFinishedListener() {
				@Override
				public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> result) {
					if ((purchases != null) && (purchases.size() > 0)) {
						Iterator<Purchase> itPurchase = purchases.iterator();

						while (itPurchase.hasNext()) {
							Purchase p = itPurchase.next();

							Iterator<PurchaseInfoEntry> itEntry = waitingConsumePurchases.iterator();
							while (itEntry.hasNext()) {
								PurchaseInfoEntry entry = itEntry.next();
								if (p.getSku().equals(entry.purchase.getSku())) {
									itEntry.remove();
									break;
								}
							}
						}
					}

					finishCurrentTask();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finishCurrentTask();
		}
	}

	@Override
	public void init() {
		// The public key from the configuration is needed both to create the helper and to verify
		// purchase signatures.
		if (this.configuration == null) {
			throw new RuntimeException(
					"Please create configuration with your app's public key. See IConfiguration.");
		}

		// All other operations use mHelper, so init must run before any request.
		mHelper = new IabHelper(context, this.configuration.getPublicKey());

		try {
			// The setup result arrives in onIabSetupFinished, which records support status and
			// queues the first inventory query.
			mHelper.startSetup(this);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		mHelper.enableDebugLogging(debug);
	}

	/**
	 * Runs the new task only when the queue was empty before the add; otherwise it waits until
	 * finishCurrentTask reaches it. With [EQuery] queued, adding EConsume gives [EQuery, EConsume]
	 * and starts nothing.
	 */
	private void addAsyncTask(ESyncTaskType type, String productId, Purchase purchase) {
		if (taskQueue == null) {
			taskQueue = new ConcurrentLinkedQueue<AsyncTaskEntry>();
		}

		if (isFindTaskInQueue(type)) {
			return;
		}

		boolean isNeedRun = true;
		if ((taskQueue != null) && (!taskQueue.isEmpty())) {
			isNeedRun = false;
		}

		AsyncTaskEntry entry = new AsyncTaskEntry();
		entry.type = type;
		entry.productId = productId;
		entry.purchase = purchase;
		taskQueue.add(entry);

		if (isNeedRun) {
			runAsyncTasks();
		}
	}

	/**
	 * Returns true once three EQuery or three EConsume entries are already queued, so a fourth of
	 * that type is dropped; EPurchase and EPurchasesAll are never counted and are always added.
	 */
	private boolean isFindTaskInQueue(ESyncTaskType type) {
		boolean isFind = false;

		if (taskQueue != null) {
			int findCount = 0;
			Iterator<AsyncTaskEntry> it = taskQueue.iterator();
			while (it.hasNext()) {
				AsyncTaskEntry entry = it.next();
				if (entry.type == type) {
					if (type == ESyncTaskType.EQuery || type == ESyncTaskType.EConsume) {
						findCount++;
						if (findCount == 3) {
							isFind = true;
							break;
						}
					}
				}
			}
		}

		return isFind;
	}

	/**
	 * The head is removed only here, after its work reports completion, and the next entry starts
	 * straight away.
	 */
	private void finishCurrentTask() {
		if ((taskQueue != null) && (!taskQueue.isEmpty())) {
			taskQueue.poll();
			runAsyncTasks();
		}
	}

	private void runAsyncTasks() {
		try {
			if ((taskQueue != null) && (!taskQueue.isEmpty())) {
				// Peeks rather than polls, so the running task stays at the head and blocks new
				// tasks from starting until it finishes.
				AsyncTaskEntry entry = taskQueue.peek();
				if (entry.type == ESyncTaskType.EPurchase) {
					requestPurchase(entry.productId, false, "");
				} else if (entry.type == ESyncTaskType.EConsume) {
					runConsumePurchases();
				} else if (entry.type == ESyncTaskType.EQuery) {
					runProductInfoRequest();
				} else if (entry.type == ESyncTaskType.EPurchasesAll) {
					try {
						if (mHelper != null) {
							mHelper.queryInventoryAsync(true, mGotInventoryListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestPurchase(String itemId) {
		// Goes through the queue; the three-argument form is called by runAsyncTasks when this
		// entry reaches the head.
		addAsyncTask(ESyncTaskType.EPurchase, itemId, null);
	}

	@Override
	public void requestPurchase(final String itemId, final boolean confirm, final String developerPayload) {

		if (context == null) {
			return;
		}

		// The purchase flow is posted to the UI thread; mPurchaseFinishedListener finishes the
		// current task when the flow ends.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (confirm) {
					automaticConfirmations.add(itemId);
				}
				try {
					mHelper.launchPurchaseFlow(context, itemId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void requestSubscription(String itemId) {
		requestSubscription(itemId, false, null);
	}

	@Override
	public void requestSubscription(String itemId, boolean confirm, String developerPayload) {
		if (confirm) {
			automaticConfirmations.add(itemId);
		}
		// Launches the flow directly, without adding a task to the queue.
		try {
			mHelper.launchPurchaseFlow(context, itemId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restoreTransactions(final List<String> products) {

		// Runs outside the task queue; for each requested id owned in PURCHASED state, observers
		// get onTransactionsRestored with the cached price or "1.0".
		try {
			mHelper.queryInventoryAsync(true, products, new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					try {
						if (inventory != null) {

							Purchase p;

							for (String itemId : products) {
								try {
									// A lookup failure for one id is logged and the remaining ids
									// are still checked.
									p = inventory.getPurchase(itemId);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}

								if ((p != null) && (p.getPurchaseState() == Transaction.PurchaseState.PURCHASED.ordinal())) {

									SkuDetails details = skuDetails.get(itemId.hashCode(), null);
									String price;
									if (details == null) {
										price = "1.0";
									} else {
										price = details.getPrice();
									}

									Transaction purchasedTransaction = new Transaction(p.getItemType(),
											p.getOrderId(), p.getPackageName(), itemId,
											p.getPurchaseTime(), p.getPurchaseState(), p.getDeveloperPayload(),
											p.getToken(), p.getSignature(), p.getOriginalJson(), price);

									Iterator<IBillingObserver> it = observers.iterator();
									while (it.hasNext()) {
										IBillingObserver object = it.next();
										object.onTransactionsRestored(purchasedTransaction);
									}
								}

							}
						} else {
							Logger.e(LOG_TAG, "Failed to query inventory");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void confirmNotifications(List<String> orderIds) {
		confirmAllNotifications(context, orderIds);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Every exit path calls finishCurrentTask so the EPurchasesAll task always frees the
		// queue.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Logger.d(LOG_TAG, "Query inventory finished.");
			
			try {
				if ((result == null) || result.isFailure()) {
					Logger.e(LOG_TAG, "Failed to query inventory: " + result);
					finishCurrentTask();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (inventory == null) {
				Logger.e(LOG_TAG, "Failed to query inventory is null");
				finishCurrentTask();
				return;
			}
			
			// Replaces the previous owned set, so waitingPurchases reflects only this inventory
			// result.
			if (waitingPurchases != null) {
				waitingPurchases.clear();
			} else {
				waitingPurchases = new HashSet<Purchase>();
			}

			final ArrayList<Purchase> purchasesConsume = new ArrayList<Purchase>();

			Purchase p;
			List<String> ownedSkuList;
			try {
				Logger.e(LOG_TAG, "Check Owned Skus");
				// Only in-app items are collected; owned purchases are held, not consumed here,
				// until a product query supplies their details.
				ownedSkuList = inventory.getAllOwnedSkus("inapp");
				if ((ownedSkuList != null) && (ownedSkuList.size() > 0)) {

					Iterator<String> it = ownedSkuList.iterator();
					while (it.hasNext()) {
						String sku = it.next();
						p = inventory.getPurchase(sku);
						if ((p != null) && (p.getPurchaseState() == Transaction.PurchaseState.PURCHASED.ordinal())
								&& verifyDeveloperPayload(p)) {

							purchasesConsume.add(p);
							Logger.e(LOG_TAG, "Owned Skus. Add to consume purchase sku: " + p.getSku());
						}
					}

					try {
					    if (purchasesConsume.size() > 0) {
					    	for (Purchase pPurch : purchasesConsume) {
						    	try {
									waitingPurchases.add(pPurch);	
								} catch (Exception e) {
									e.printStackTrace();
								}
						    }
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.e(LOG_TAG, "Owned Skus is empty");
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}

			finishCurrentTask();
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks, in order, the result, the payload and the signature, finishing the current task
		// and returning on any failure, so observers only see purchases that pass every check.
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			if ((result == null) || result.isFailure()) {
				Logger.w(LOG_TAG, "Error purchasing: " + result);
				finishCurrentTask();
				return;
			}

			if (!verifyDeveloperPayload(info)) {
				Logger.w(LOG_TAG, "Error purchasing. Authenticity verification failed.");
				finishCurrentTask();
				return;
			}

			// In debug mode the signature check against the configured public key is skipped; an
			// exception during verification counts as a mismatch.
			if (!debug) {
				try {
					boolean verification = Security.verifyPurchase(configuration.getPublicKey(),
							info.getOriginalJson(),
							info.getSignature());
					if (!verification) {
						Logger.w(LOG_TAG, "Signature does not match data.");
						finishCurrentTask();
						return;
					}

					Logger.d(LOG_TAG, "Success. Signature is match data.");

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(LOG_TAG, "Exception. Signature does not match data.");
					finishCurrentTask();
					return;
				}
			}

			ArrayList<Transaction> confirmTransactions = new ArrayList<Transaction>();
			SkuDetails details = skuDetails.get(info.getSku().hashCode(), null);
			String price;
			if (details == null) {
				price = "1.0";
			} else {
				price = details.getPrice();
			}
			Transaction purchasedTransaction = new Transaction(info.getItemType(), info.getOrderId(),
					info.getPackageName(), info.getSku(), info.getPurchaseTime(), info.getPurchaseState(),
					info.getDeveloperPayload(), info.getToken(), info.getSignature(), info.getOriginalJson(), price);

			// A purchase whose order id is in automaticConfirmations is consumed at once after
			// observers are notified; otherwise a PURCHASED one is held in manualConfirmations
			// until its order id is confirmed.
			if ((info.getOrderId() != null) && (automaticConfirmations.contains(info.getOrderId()))) {
				confirmTransactions.add(purchasedTransaction);
			} else if (info.getPurchaseState() == Transaction.PurchaseState.PURCHASED.ordinal()) {	 
				addManualConfirmation(info.getOrderId(), purchasedTransaction);
			}
			Logger.d(LOG_TAG, "Send event.");
			Iterator<IBillingObserver> it = observers.iterator();
			while (it.hasNext()) {
				IBillingObserver object = it.next();
				object.onPurchaseStateChanged(purchasedTransaction);
			}

			if (!confirmTransactions.isEmpty()) {
				Transaction[] transactionsArray = confirmTransactions
						.toArray(new Transaction[confirmTransactions.size()]);
				confirmNotifications(context, transactionsArray);
			}

			Logger.d(LOG_TAG, "Purchase successful.");

			finishCurrentTask();
		}
	};

	@Override
	public void onIabSetupFinished(IabResult result) {
		// On failure the statuses stay UNKNOWN and no inventory task is queued.
		if ((result == null) || (!result.isSuccess())) {
			Logger.e(LOG_TAG, "Problem setting up in-app billing: " + result);
			return;
		}

		// result.isSuccess() is already true here, so billingStatus becomes SUPPORTED;
		// subscription support comes from the helper.
		billingStatus = result.isSuccess() ? BillingStatus.SUPPORTED : BillingStatus.UNSUPPORTED;
		subscriptionStatus = mHelper.subscriptionsSupported() ? BillingStatus.SUPPORTED : BillingStatus.UNSUPPORTED;

		// Queues the owned-inventory query that fills waitingPurchases.
		addAsyncTask(ESyncTaskType.EPurchasesAll, "", null);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true when a helper exists and does not handle the result; it returns false when
		// the helper handles the result or mHelper is null.
		if ((mHelper != null) && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return true;
		}

		Logger.d(LOG_TAG, "onActivityResult handled by IABUtil.");

		return false;
	}

	@Override
	public void onDestroy() {
		// Sets mHelper to null after dispose.
		try {
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restoreAllTransactions() {
		// Does nothing unless setup reported billing as supported.
		if (billingStatus != BillingStatus.SUPPORTED) {
			return;
		}

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread; after queueing it also calls runAsyncTasks, which starts
				// whatever task is at the head.
				addAsyncTask(ESyncTaskType.EPurchasesAll, "", null);
				runAsyncTasks();
			}
		});
	}
}
