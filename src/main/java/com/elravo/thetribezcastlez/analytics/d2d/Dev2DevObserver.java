/*
 * Turns game milestones into analytics events. Each static method builds a CustomEvent, Intro,
 * LevelUp or Tutorial, attaches CustomEventParams when there is extra data, and calls send, which
 * forwards through Dev2DevWrapper. No state is kept between calls, so the methods can be called in
 * any order. Many events carry only a fixed name; appLaunch, lackResources, bankSessionClosed,
 * iapDialogClosed and the asset download methods add their own parameters.
 */
package com.elravo.thetribezcastlez.analytics.d2d;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.elravo.thetribezcastlez.analytics.d2d.events.CustomEvent;
import com.elravo.thetribezcastlez.analytics.d2d.events.Intro;
import com.elravo.thetribezcastlez.analytics.d2d.events.LevelUp;
import com.elravo.thetribezcastlez.analytics.d2d.events.Tutorial;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dev2DevObserver
{
	public static void appInstall() {
		(new CustomEvent("Install")).send();
	}
	
	public static void appLaunch(int visits) {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putInteger("count", visits);
		CustomEvent event = new CustomEvent("App_launch");
		event.setParams( ceParams );
		event.send();
	}
		
	/**
	 * The LevelUp constructor throws IllegalArgumentException for levels outside 1..200, so such a
	 * value reaches the caller and nothing is sent.
	 */
	public static void levelUp(int level) {
		(new LevelUp(level)).send();
	}
	
	public static void fbPermissionsGranted() {
		(new CustomEvent("FB_permisions_granted")).send();
	}
	
	public static void firstLoadingStart() {
		(new CustomEvent("First_loading_start")).send();
	}
	
	public static void firstLoadingFinish() {
		(new CustomEvent("First_loading_finish")).send();
	}
	
	public static void dbProfileCreated() {
		(new CustomEvent("DB_profile_created")).send();
	}
	
	public static void introStarted() {
		(new Intro("Intro", "started")).send();
	}
	
	public static void introSkipped() {
		(new Intro("Intro", "skiped")).send();
	}
	
	public static void introCompleted() {
		(new Intro("Intro", "finished")).send();
	}
	
	public static void startLoading() {
		(new CustomEvent("Start_loading")).send();
	}

	public static void finishLoading() {
		(new CustomEvent("Finish_loading")).send();
	}
	
	public static void tutorialStarted() {
		(new CustomEvent("Tutorial_start")).send();
	}
	
	public static void tutorialCompleted() {
		(new CustomEvent("Tutorial_finish")).send();
	}
	
	/**
	 * Steps are reported through the wrapper's tutorialCompleted call with the step number, while
	 * tutorialStarted and tutorialCompleted here send named custom events instead.
	 */
	public static void tutorialStep(int step) {
		(new Tutorial(step)).send();
	}
	
	public static void gameplayStarted() {
		(new CustomEvent("Start_game")).send();
	}
	
	/**
	 * Expects a JSON object that maps resource names to integer amounts. The first four keys, in
	 * the JSON iterator's order, become their own parameters, and the values of any others are
	 * summed into "ect". Example: six keys whose values are 1 to 6 give four parameters plus ect =
	 * 5 + 6 = 11.
	 */
	public static void lackResources(String resources) {
		// An empty string sends nothing, while a null argument throws NullPointerException here.
		if ( resources.isEmpty() )
			return ;
		
		CustomEventParams ceParams = new CustomEventParams();
		int ect = 0, all = 0;
		try {
			JSONObject json = new JSONObject(resources);
			all = json.length();
			Iterator<?> keys = json.keys();
			
			// i counts from 1, so keys 1 to 4 pass the i <= 4 test and every later key is summed.
			int i = 1;
			while( keys.hasNext() ) {
				String key = (String) keys.next();
				int value = json.getInt(key);
				if (i <= 4)
					ceParams.putInteger(key, value);
				else
					ect += value;
				++i;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		// With exactly four keys no ect parameter is added, so ect appears only when some values
		// were actually summed.
		if (all > 4)
			ceParams.putInteger( "ect", ect);
		
		CustomEvent event = new CustomEvent("No_resources");
		event.setParams( ceParams );
		event.send();
	}
	
	/**
	 * Arguments map to the parameters result, inapp_clicks and bank_type, all sent under Bank_hud.
	 */
	public static void bankSessionClosed(String itemsToBuy, int clicks, String bankPage) {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("result", itemsToBuy);
		ceParams.putInteger("inapp_clicks", clicks);
		ceParams.putString("bank_type", bankPage);
		
		CustomEvent event = new CustomEvent("Bank_hud");
		event.setParams( ceParams );
		event.send();
	}
	
	public static void iapDialogClosed(String result, float itemPrice) {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("result", result);
		ceParams.putFloat("amount", itemPrice);
		CustomEvent event = new CustomEvent("Mini_bank_hud");
		event.setParams( ceParams );
		event.send();
	}
		
	public static void assetsDownloadStarted(String type, int size, String assetsType, String connectionType) {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("type", type);
		ceParams.putInteger("size", size);
		ceParams.putString("assets_type", assetsType);
		ceParams.putString("connection", connectionType);
		
		CustomEvent event = new CustomEvent("Assets_download_start");
		event.setParams( ceParams );
		event.send();
	}
	
	public static void assetsDownloadFinished(String type, int size, int timeSpent, String assetsType, String connectionType) {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("type", type);
		ceParams.putInteger("size", size);
		ceParams.putInteger("time_spent", timeSpent);
		ceParams.putString("assets_type", assetsType);
		ceParams.putString("connection", connectionType);
		
		CustomEvent event = new CustomEvent("Assets_download_finish");
		event.setParams( ceParams );
		event.send();
	}
}
