/*
 * Public entry point that holds a single static instance, created by prepare and returned by
 * getOfferManagerInstance. prepare must run first. Its constructor fills RequestParams and, when
 * events are enabled and a stored list exists, starts an Event to resend that list. Offer requests
 * go to OfferList with the stored secret key, and sendEvent and its helpers add events through one
 * shared Event.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONException;

public final class OfferManager {
	
	private OfferList offerList = null;
	private Context context;
	/**
	 * Static, so one Event and its timer serve every instance created by repeated prepare calls.
	 */
	private static Event events;
	private static OfferManager offerManagerInstance;
	private String secretKey;
	
	private OfferManager(Context context, String appId, String secretKey, String guid, boolean useEvents) throws JSONException {
		this.context = context;
		this.secretKey = secretKey;
		offerList = new OfferList();
		RequestParams.prepare(context, appId, secretKey, guid);
		
		if (useEvents) {
			SharedPreferences offerPrefs = this.context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
			String eventsList = offerPrefs.getString("EventsList", "");
			// An Event is created here only for a non-empty stored list. Otherwise the first
			// sendEvent creates one.
			if (events == null && !eventsList.equals("")) {
				events = new Event(this.context, eventsList);
			}
		}
	}
	
	public static OfferManager getOfferManagerInstance() {
		return offerManagerInstance;
	}
	
	public static void prepare(Context context, String appId, String secretKey, boolean useEvents){ 
		prepare(context, appId, secretKey, "", useEvents);
	}
	
	public static void prepare(Context context, String appId, String secretKey, String guid, boolean useEvents){
		try {
			offerManagerInstance = new OfferManager(context, appId, secretKey, guid, useEvents);
		} catch (JSONException e) {
			// Leaves no instance if the stored events text is not valid JSON, so
			// getOfferManagerInstance then returns null.
			offerManagerInstance = null;
			e.printStackTrace();
		}
	}
	
	public void getOfferList(OfferListNotifier notifier) {
		offerList.getOfferList(notifier, null,this.secretKey);
	}
	
	public void getOfferList(Hashtable<String, String> params, OfferListNotifier notifier) {
		offerList.getOfferList(notifier, params,this.secretKey);
	}
	
	public void sendEvent(String eventId, Hashtable<String, String> params) {
		// Creating the Event here also starts its one-shot timer send.
		if (events == null) {
			events = new Event(context);
		}
		
		try {
			events.AddEvent(eventId, params);
		} catch (JSONException ex) {
			Log.e("EVENT", "Bad params");
		}
	}
	
	public void sendEventLevelUp(Integer level) {
		Hashtable<String, String> eventParams;
		eventParams = new Hashtable<String, String>();

		eventParams.put("level", level.toString());
		
		this.sendEvent("0", eventParams);
	}
	
	public void sendEventEffective() {
		this.sendEvent("10", null);
	}
	
	public void sendEventTutorialPassed() {
		this.sendEvent("1", null);
	}
	
	public void sendEventPayment(Double summa) {
		Hashtable<String, String> eventParams;
		eventParams = new Hashtable<String, String>();

		eventParams.put("summa", summa.toString());
		
		this.sendEvent("2", eventParams);
	}
}
