/*
 * Queues analytics events as a JSON array stored under "EventsList" in the "OfferWallEvents"
 * preferences, and uploads the whole array to the server on a background thread. AddEvent reloads
 * the stored list, appends one event, saves it and sends at once. A timer task started by either
 * constructor also sends once, 15 seconds after construction. The stored list is cleared only
 * after a response containing "hash", and only if it still matches what was sent.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Event {

	private Context context;
	private Timer timer = null;
	/**
	 * Shared by all instances, and AddEvent replaces it with the stored list on each call.
	 */
	private static JSONArray events = new JSONArray();
	private static String eventURLParams;
	
	public Event(Context context) {
		this.context = context;

		timer = new Timer();
		timer.schedule(new SendEventTimerTask(), 15000, 600000);
	}
	
	/**
	 * Restores a pending list from its JSON text and replaces the shared array. Throws
	 * JSONException if the text is not a JSON array.
	 */
	public Event(Context context, String events) throws JSONException {
		Event.events = new JSONArray(events);
		this.context = context;
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new SendEventTimerTask(), 15000, 600000);
		}
	}
	
	private void sendEvents(final JSONArray ev) throws JSONException {
		if (ev != null && !ev.equals("")) {
			Runnable request = new Runnable() {
				@Override
				public void run() {
					try {
						eventURLParams = RequestParams.getURLParams();
						eventURLParams += "&action=events";
						String sentEvents = ev.toString();
						eventURLParams += "&items=" + URLEncoder.encode(sentEvents, "UTF-8");
						Log.i("OFFER", "URLParams: " + eventURLParams);
						String responseEvents = URLConnect.connectToURLGet(
								"https://offer.example/di.php?",
								eventURLParams, 15000, 30000);
						// The comparison with the stored list runs under the class lock, so events
						// added while this request ran are kept. If AddEvent saved a longer list
						// in the meantime, the strings differ and nothing is cleared.
						if (responseEvents != null && responseEvents.contains("hash")) {
							SharedPreferences offerPrefs = context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
							synchronized (Event.class) {
								if (sentEvents.equals(offerPrefs.getString("EventsList", ""))) {
									SharedPreferences.Editor ed = offerPrefs.edit();
									ed.clear();
									ed.commit();
								}
							}
						}
					} catch (Exception e) {
						Log.e("OFFEREvents", "Sending events failed");
					}
				}
			};

			new Thread(request).start();
		}
	}
	
	public void AddEvent(String id, Hashtable<String, String> params) throws JSONException {
		JSONObject evnt = new JSONObject();
		SharedPreferences offerPrefs = context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
		String eventsList = offerPrefs.getString("EventsList", "");
		if (eventsList.equals("")) {
			events = new JSONArray();
		} else {
			events = new JSONArray(eventsList);
		}
		
		evnt.put("eventId", id);
		if (params != null) {
			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
				String param = pairs.getValue();
				evnt.put(pairs.getKey(), param);
			}
		}
		
		events.put(evnt);
		
		// Uses the same monitor as the clear in sendEvents, so a save and a clear cannot
		// interleave.
		synchronized (Event.class) {
			SharedPreferences.Editor ed = offerPrefs.edit();
			ed.putString("EventsList", events.toString());
			ed.commit();
		}
		
		try {
			sendEvents(events);
		} catch (JSONException e) {}
	}
	
	private class SendEventTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
				sendEvents(events);
			} catch (JSONException e) {
			}
            // Cancels the timer after its first run, so the 600000 ms period never repeats for
            // this instance.
            timer.cancel();
        }
    }
}
