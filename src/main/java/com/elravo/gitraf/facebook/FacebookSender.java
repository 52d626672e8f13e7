package com.elravo.gitraf.facebook;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.GILogger;
import com.elravo.gitraf.GITraf;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookSender extends StatsSender {
    private AppEventsLogger logger = null;

    public FacebookSender(GITraf traf) {
        super(Stats.SENDER_FB);

        if (GISettings.mDebugLogging) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        CreateFilter(traf.GetServices(), "fb_filter");

        logger = AppEventsLogger.newLogger(traf.GetServices().GetApplication());

        String id = FacebookSdk.getApplicationId();
        if (id == null || id.isEmpty()) {
            traf.GetServices().AlertError("GIFacebook: ALARM, FacebookID is empty! Please, consider adding com.facebook.sdk.ApplicationId to your manifest", "fb_check_id_error_dialog");
        }

        GILogger.d("fb sender created, SDK version: " + FacebookSdk.getSdkVersion());
    }



    @Override
    public void Flush() {
        try {
            logger.flush();
        } catch(Exception e) {
            GILogger.d("Failed to flush FB events: " + e.getMessage());
        }
    }


    @Override
    public void OnAFIDSet(String aAFID, String aSource) {

    }

    @Override
    public void OnUserIDSet(String aUserID, String aSource) {

    }

    @Override
    public void OnInitAds(int aTime, String aAdsVersion) {

    }

    @Override
    public void OnInit(String aAFID, String aUserID, int aTime, String aSource) {

    }

    @Override
    public void OnAuctionStarted(String aSlotID, int aCategory, String aPlacementID, String aAdContainerID, String aCallingSourceID) {

    }

    @Override
    public void OnAuctionTimedout(String aTid, int aCategory, String aAdapterName, String aPlacementID, String aCallingSourceID) {

    }

    @Override
    public void OnBidderFailed(String aTid, int aCategory, String aBidderName, String aPlacementID, String aCallingSourceID) {

    }

    @Override
    public void OnAuctionFailed(String aTid, int aCategory, String aPlacementID, String aAdContainerID, String aCallingSourceID) {

    }

    @Override
    public void OnAuctionCompleted(String aTid, int aCategory, String aBidderName, String aPlacementID, String aAdContainerID, String aCallingSourceID, float aCPM) {

    }


    @Override
    public void OnPause(int aPauseStartTime) {

    }

    @Override
    public void OnResume(int aPauseEndTime) {

    }

    @Override
    public void SendEvent(String aName, AdsEvent aEvent) {
        GILogger.d("Sending event " + aEvent.mEventName + " to Facebook");
        try {
            Bundle params = new Bundle();
            for (AdsEvent.Attribute attr: aEvent.mAttributes) {
                params.putString(attr.mName, attr.mValue);
            }
            for (AdsEvent.Metric metr: aEvent.mMetrics) {
                params.putDouble(metr.mName, metr.mValue);
            }
            logger.logEvent(aEvent.mEventName, params);
        } catch(Exception e) {
            GILogger.d("Failed to log event to FB: " + e.getMessage());
        }
    }



    @Override
    public void OnRequestVideo(String aOwnerName, int aCategory, String aTid, String aCallingSourceName, AdsRequestPersonalizedEnum aPersonalised) {

    }

    @Override
    public void OnRequestVideoFailed(String aOwnerName, int aCategory, String aTid, String aErrorMessage, String aAdsContainerName, String aCallingSourceName, String aVideoProviderName, AdsRequestPersonalizedEnum aPersonalised) {

    }

    @Override
    public void OnRequestVideoCompleted(String aOwnerName, int aCategory, String aTid, String aBiddingProviderName, String aAdsContainerName, String aCallingSourceName, AdsRequestPersonalizedEnum aPersonalised) {

    }

    @Override
    public void OnPrerollPlayed(String aOwnerName, int aCategory, String aTid) {

    }

    @Override
    public void OnVideoStarted(String aOwnerName, int aCategory, String aTid, String aCallingSourceName, String aFullscreen, String aAdsContainerName, String aVideoProviderName, String aBiddingProviderName) {

    }

    @Override
    public void OnVideoFinished(String aCallingSourceName, int aCategory, String aTid, String aAdsContainerName, String aVideoProviderName,
                                boolean aRewardedStatus, boolean aSkippedStatus, String aFullscreen, String aBiddingProviderName,
                                String aTrackingId, String aAdsType) {

    }

    @Override
    public void OnInsentiveShown(String aSlotID, int aCategory, String aPlacementID, String aAdContainerID) {

    }

    @Override
    public void OnSlotOnScreen(String aSlotID, int aCategory, String aPlacementID, String aAdsContainerName, String aTrackingId, boolean aFullscreen, boolean aInterstitial, boolean aShowInterstitial) {

    }

    @Override
    public void OnImpressionConfirm(String aOwnerName, int aCategory, String aTid, String aBiddingProviderName, String aCallingSource, String aContainerName, int aOnScreenSlots) {

    }

    @Override
    public void OnPurchase(String aOwnerName, String aCategory, String aAction, String aAmount, String aCurrency, String aCampaign, int aValue, boolean aTutorial, boolean aLevel) {
        try {
            BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(aAmount));
            Currency c = Currency.getInstance(aCurrency);
            logger.logPurchase(bd, c);
        }catch(Exception e) {
            GILogger.d("Failed to log FB purchase event");
        }
    }

    @Override
    public void OnItemUsed(String aOwnerName, int aValue, String aAction) {

    }

    @Override
    public void OnLogGIResult(int aLocalCounter, int aRemoteCounter, int aUserLevel, int aNewUserLevel, int aFlags, int aConfigVersion, int aLogID) {

    }


    public boolean isInitialized() {
       return FacebookSdk.isInitialized();
    }

}
