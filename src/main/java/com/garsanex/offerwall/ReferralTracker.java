package com.garsanex.offerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer of the store's INSTALL_REFERRER broadcast, where RequestParams reads it
 * for the offer wall's requests.
 */
public class ReferralTracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null || referrer.equals("")) {
			return;
		}
		SharedPreferences offerPrefs = context.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE);
		offerPrefs.edit().putString("Referrer", referrer).commit();
	}
}
