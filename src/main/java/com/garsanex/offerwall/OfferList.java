/*
 * Fetches the offer wall from the server and turns a signed reply into offer and transaction lists
 * for a notifier supplied by the caller. getOfferList builds the query from RequestParams plus
 * "param[key]=value" pairs and runs the GET on a new thread. getQueryMap splits the reply into a
 * hash and a JSON payload, and the hash is checked as MD5 of the payload plus the secret key.
 * buildResponse then parses the payload and reports success or failure through the static
 * notifier.
 */
package com.garsanex.offerwall;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferList {

	/**
	 * Holds the query string of the most recent request. The request thread uses its own final
	 * copy.
	 */
	public static String offerURLParams;
	private ArrayList<OfferObj> offerObjList;
	private ArrayList<TransactionObj> transactionObjList;
	/**
	 * Static and shared by all instances, so getOfferList reassigns it inside the OfferList.class
	 * lock before each buildResponse call.
	 */
	private static OfferListNotifier offerListNotifier;

	/**
	 * Expects the form "hash=<h>&json=<payload>". Splitting on "&js" gives "hash=<h>" and
	 * "on=<payload>", and substring(3) drops "on=". Example: "hash=ab12&json={\"a\":1}" maps hash
	 * to "ab12" and on to "{\"a\":1}". Returns null unless "&js" splits the reply into exactly two
	 * parts and both names match.
	 */
	private static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&js");
		if (params.length != 2)
			return null;

		String[] params0 = params[0].split("=");
		String[] params1 = params[1].split("=");

		Map<String, String> map = new HashMap<String, String>();

		String hashname = params0[0];
		if (!hashname.equals("hash"))
			return null;
		map.put(hashname, params0[1]);

		String onname = params1[0];
		if (!onname.equals("on"))
			return null;
		map.put(onname, params[1].substring(3));
		return map;
	}

	private boolean buildResponse(String response,final String secretkey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		offerObjList = new ArrayList<OfferObj>();
		transactionObjList = new ArrayList<TransactionObj>();

		boolean result = false;
		Map<String, String> queryResult = getQueryMap(response);
		if (queryResult != null) {
			String hash = queryResult.get("hash");
			String on = queryResult.get("on");

			if (!hash.equals("") && !on.equals("")) {
				// The server signs the payload with the shared secret key. A mismatch skips
				// parsing and leaves result false, so the failure callback runs.
				String hashPhone = Hash.MD5(on+secretkey);
				if (hash.equals(hashPhone)) {
					try {
						JSONObject jsonObject = new JSONObject(on);
						JSONArray jsonOffers = jsonObject.getJSONArray("offer");
						JSONArray jsonTransactions = jsonObject.getJSONArray("money");

						Log.v("OFFER", "Offers count: " + jsonOffers.length());
						
						for ( int i = 0; i < jsonOffers.length(); ++i ) {
							OfferObj offerObj = new OfferObj();
							
							// terms, windowTitle and buttonText are optional. A missing one leaves
							// that field unset, and the offer is still added.
							try {
								offerObj.terms = jsonOffers.getJSONObject(i).getString("terms").replaceAll("&amp;", "&");
								offerObj.windowTitle = jsonOffers.getJSONObject(i).getString("windowTitle").replaceAll("&amp;", "&");
								offerObj.buttonText = jsonOffers.getJSONObject(i).getString("buttonText").replaceAll("&amp;", "&");
							} catch (Exception e) {}

							// These keys are required. A missing one throws, jumps to the outer
							// catch and fails the whole list.
							offerObj.cost = jsonOffers.getJSONObject(i).getString("cost").replaceAll("&amp;", "&");
							offerObj.name = jsonOffers.getJSONObject(i).getString("name").replaceAll("&amp;", "&");
							offerObj.appURL = jsonOffers.getJSONObject(i).getString("appURL");
							offerObj.iconURL = jsonOffers.getJSONObject(i).getString("iconURL");
							offerObj.description = jsonOffers.getJSONObject(i).getString("description").replaceAll("&amp;", "&");
							// Accepts amount either as a JSON number or as a numeric string.
							try {
								offerObj.amount = jsonOffers.getJSONObject(i).getInt("amount");
							} catch (Exception e) {
								offerObj.amount = Integer.parseInt(jsonOffers.getJSONObject(i).getString("amount")); 
							}
							try {
								offerObj.maxTimesToDisplay = jsonOffers.getJSONObject(i).getInt("maxTimesToDisplay");
							} catch (Exception e) {
								offerObj.maxTimesToDisplay = Integer.parseInt(jsonOffers.getJSONObject(i).getString("maxTimesToDisplay"));
							}
							offerObj.maxTimesToDisplay = jsonOffers.getJSONObject(i).getInt("maxTimesToDisplay");
							
							offerObjList.add(offerObj);
						}
						
						Log.v("OFFER", "Transactions count: " + jsonTransactions.length());
						
						for ( int i = 0; i < jsonTransactions.length(); ++i ) {
							TransactionObj transactionObj = new TransactionObj();
							
							transactionObj.transactionId = jsonTransactions.getJSONObject(i).getString("transactionId");
							transactionObj.gameId = jsonTransactions.getJSONObject(i).getString("gameId");
							try {
								transactionObj.money = jsonTransactions.getJSONObject(i).getInt("money");
							} catch (Exception e) {
								transactionObj.money = Integer.parseInt(jsonTransactions.getJSONObject(i).getString("money")); 
							}
							
							transactionObjList.add(transactionObj);
						}
						
						result = true;
					} catch (Exception ex) {
						result = false;
					}
				} else {
					Log.e("HASH_SERV", hash);
					Log.e("HASH_PHONE", hashPhone);
				}
			} else {
				result = false;
			}
		}

		// Exactly one notifier callback is made here, whatever the outcome.
		if (result) {
			offerListNotifier.getOfferListResponse(offerObjList, transactionObjList);
		} else {
			offerListNotifier.getOfferListResponseFailed("Bad response from server");
		}

		// The notifier has already been told the outcome
		return true;
	}

	public void getOfferList(OfferListNotifier notifier, Hashtable<String, String> params, final String secretKey) {
		offerListNotifier = notifier;
		offerURLParams = RequestParams.getURLParams();
		offerURLParams += "&action=offer";
		if (params != null) {
			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
				String param = pairs.getValue();
				offerURLParams += "&param[" + pairs.getKey() + "]=" + param;
			}
		}

		Log.i("OFFER", "URLParams: " + offerURLParams);
		final OfferListNotifier requestNotifier = notifier;
		final String requestParams = offerURLParams;

		Runnable request = new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				String response = URLConnect.connectToURLGet("https://offer.example/di.php?", requestParams, 15000, 30000);
				if (response != null) {
					try {
						// The lock serialises concurrent requests, so each buildResponse reports
						// through the shared static field to its own notifier.
						synchronized (OfferList.class) {
							offerListNotifier = requestNotifier;
							result = buildResponse(response,secretKey);
						}
					} catch (Exception e) {
						result = false;
					}
				} else {
					result = false;
				}

				// Reached only when the GET returned null or buildResponse threw. buildResponse
				// itself returns true after notifying.
				if (!result) {
					requestNotifier.getOfferListResponseFailed("Error retrieving offers list from the server.");
				}
			}
		};

		new Thread(request).start();
	}
}
