/*
 * Connects a D2DSender to the services container. Init creates the sender from the app and session
 * ids and hands it to the stats component as an early sender. Of the callbacks, only OnUserUpdated
 * acts, forwarding to the sender's updateUserId; all the others have empty bodies.
 */
package com.elravo.gid2d;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import java.util.Map;

import org.json.JSONObject;

public class GID2DService implements GIService{
	protected GIServices services;
	/**
	 * Null until Init runs; OnUserUpdated dereferences it, so Init must come first or that
	 * callback throws NullPointerException.
	 */
	protected D2DSender d2d;

	public GID2DService(GIServices services)
	{
		GILogger.d("Created GID2DService");
		this.services=services;		
	}
	
	public GIServices GetServices()
	{
		return services;
	}
	
	public void Init(String AppID, String SessionID) 
	{
		GILogger.d("Initing D2D service: "+AppID);

		// Each call builds a new sender and replaces the previous one in d2d.
		d2d = new D2DSender(this, AppID, SessionID);
		
		services.GetStats().WithEarlySender(d2d);
	}
	
	@Override
	public void OnConversionLoaded(Map<String, String> conversion) {
	}

	@Override
	public void OnConversionFailed(String error) {
	}

	@Override
	public void OnIncomingBonus(String product, String quantity) {
	}

	@Override
	public void IncomingEvent(AdsEvent adsEvent) {
	}

	@Override
	public void OnSettingsUpdated() {
	}

	@Override
	public void OnSettingsFailed(String error) {
	}

	@Override
	public void OnUserUpdated() {
		d2d.updateUserId();
	}

	@Override
	public void LoadingEnabled(boolean enabled) {
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void SetUserIap(boolean iap) {
	}

	@Override
	public void SetUserCountry(String countryCode) {
	}

	@Override
	public void SetUserID(String userId) {
	}

	@Override
	public void SetDaysSinceInstall(int days) {
	}

	@Override
	public void SetUserOrganic(boolean organic) {
	}

	@Override
	public void SetAFID(String afid) {
	}

	@Override
	public void OnPause(Activity activity) {
	}

	@Override
	public void OnResume(Activity activity) {
	}

	@Override
	public void OnInsentive(JSONObject parameters) {
	}

	@Override
	public void OnIntegrationActive(String id, JSONObject parameters) {
	}

	@Override
	public void OnNewSession() {
	}

	@Override
	public void OnInternetAvailable() {
	}

	@Override
	public void OnEventSent(String eventType, AdsEvent event) {
	}

	@Override
	public void OnPrerollEnabled(String message) {
	}

}
