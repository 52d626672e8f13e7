package com.elravo.giservices;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.stats.AdsEvent;

import java.util.Map;

import org.json.JSONObject;

/**
 * A service run by the GIServices hub (ads, analytics). The hub forwards its callbacks to every
 * registered service; each service overrides those it handles, the rest do nothing.
 */
public interface GIService
{
    default void OnConversionLoaded(Map<String, String> conversion) {}

    default void OnConversionFailed(String error) {}

    default void OnIncomingBonus(String product, String quantity) {}

    default void IncomingEvent(AdsEvent event) {}

    default void OnSettingsUpdated() {}

    default void OnSettingsFailed(String reason) {}

    default void OnUserUpdated() {}

    default void LoadingEnabled(boolean enabled) {}

    default void OnActivityResult(int requestCode, int resultCode, Intent data) {}

    default void SetUserIap(boolean paying) {}

    default void SetUserCountry(String countryCode) {}

    default void SetUserID(String userID) {}

    default void SetDaysSinceInstall(int days) {}

    default void SetUserOrganic(boolean organic) {}

    default void SetAFID(String afid) {}

    default void OnPause(Activity activity) {}

    default void OnResume(Activity activity) {}

    default void OnInsentive(JSONObject parameters) {}

    default void OnIntegrationActive(String id, JSONObject parameters) {}

    default void OnNewSession() {}

    default void OnInternetAvailable() {}

    default void OnEventSent(String eventType, AdsEvent event) {}

    default void OnPrerollEnabled(String videoInfo) {}
}
