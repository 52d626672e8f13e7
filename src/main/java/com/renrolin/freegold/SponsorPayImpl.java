/*
 * Rewarded-video free-gold provider built on the SponsorPay SDK. init starts the SDK only once a
 * user id is known, then prefetches an engagement intent through requestOffers. The three
 * onSPBrandEngage callbacks store the result and clear the in-flight flag. showAd either launches
 * the cached intent or marks a video as pending and requests one, so the callback starts
 * engagement when the answer arrives. Rewards arrive through the currency-server listener, which
 * reports the coin delta to the award listener and prefetches again. mIsStarted, mIsPendingRequest
 * and mIsPendingVideo together keep requests from overlapping and connect a show request to its
 * later callback.
 */
package com.renrolin.freegold;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.util.ConnectionDetector;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayImpl extends AbstractFreeGold implements SPBrandEngageRequestListener {
    /**
     * Set by showAd when no intent is cached, and cleared by startEngagement; while it is set, any
     * brand-engage callback starts engagement.
     */
    private boolean mIsPendingVideo = false;
    /**
     * True while a getIntentForMBEActivity request waits for its callback, which blocks duplicate
     * requests; each of the three callbacks clears it.
     */
    private boolean mIsPendingRequest = false;
    /**
     * Becomes true only after SponsorPay.start returns without throwing, and nothing here resets
     * it.
     */
    private boolean mIsStarted = false;
    /**
     * Cached engagement intent; nulled after launch, on error or no-offer callbacks, and when a
     * currency delta arrives.
     */
    private Intent mIntent;

    public SponsorPayImpl(Activity context, FreeGoldConfiguration freeGoldConfiguration, OnAwardListener onAwardListener) {
        super(context, freeGoldConfiguration, onAwardListener);
        init();
    }

    public void init() {
        // Without a user id nothing starts and mIsStarted stays false, so onResume, setUserId or
        // startEngagement will try again later.
        if (mUserId != null) {
            try {
                Logger.i("AbstractFreeGold", "SPONSORPAY START userId: " + mUserId);
                SponsorPay.start(mFreeGoldConfiguration.appKey, mUserId, mFreeGoldConfiguration.secretKey, mContext);
                SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
                mIsStarted = true;
                requestOffers();
            } catch (RuntimeException runtimeException) {
                Log.d("AbstractFreeGold", String.valueOf(runtimeException.getLocalizedMessage()));
            }
        }
    }

    @Override
    public void removePending(boolean isDelivered) {

    }

    private SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {
        @Override
        public void onSPCurrencyServerError(SPCurrencyServerErrorResponse spCurrencyServerErrorResponse) {
            Logger.e("AbstractFreeGold", "onSPCurrencyServerError VCS error received - " + spCurrencyServerErrorResponse.getErrorMessage());
            // A currency-server error is reported as code 1 with the error text and zero coins.
            mOnAwardListener.onShowCompleted(SponsorPayImpl.this, 1, spCurrencyServerErrorResponse.getErrorMessage(), 0);
        }

        @Override
        public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse spCurrencyServerSuccessfulResponse) {
            Logger.d("AbstractFreeGold", "onSPCurrencyDeltaReceived");
            mIntent = null;

            // Success is code 0; the coin delta is cast to int, or 0 when the response is null.
            mOnAwardListener.onShowCompleted(SponsorPayImpl.this, 0, "",
                    spCurrencyServerSuccessfulResponse != null ? (int)spCurrencyServerSuccessfulResponse.getDeltaOfCoins() : 0);
            requestOffers();
        }
    };

    public void requestOffers() {
        Logger.d("AbstractFreeGold", "requestOffers start");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "requestOffers not started");
        } else {
            Logger.d("AbstractFreeGold", "requestOffers mIsPendingRequest: " + mIsPendingRequest);
            if (mIsPendingRequest) {
                Logger.d("AbstractFreeGold", "requestOffers Pending Request");
            } else {
                // When offline, no request is made and mIsPendingRequest stays false.
                if (ConnectionDetector.checkConnectingToInternet(mContext)) {
                    Logger.d("AbstractFreeGold", "requestOffers internet connected");
                    SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
                    boolean result = SponsorPayPublisher.getIntentForMBEActivity(mContext, this, mVCSListener);
                    Logger.d("AbstractFreeGold", "requestOffers getIntentForMBEActivity result: " + (result ? "true" : "false"));
                    // A false result means no callback is coming, so the flag stays false and a
                    // later call can try again.
                    mIsPendingRequest = result;
                }
            }
        }
    }

    @Override
    public void showAd() {
        Logger.d("AbstractFreeGold", "showAd start");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "showAd not started");
        } else {
            Logger.i("AbstractFreeGold", "showAD mIntent " + mIntent);
            if (mIntent == null) {
                Logger.d("AbstractFreeGold", "showAd mIntent == null");
                mIsPendingVideo = true;
                requestOffers();
                // If no request is in flight after requestOffers (offline, or the SDK returned
                // false), engagement starts at once and, with no intent, reports error code 1. If
                // a request was already in flight, the callback starts engagement instead.
                if (mIsPendingVideo && !mIsPendingRequest) {
                    startEngagement();
                }
            } else {
                Logger.d("AbstractFreeGold", "showAd mIntent not null");
                startEngagement();
            }
        }
    }

    @Override
    public void restoreNotGrantedAwards() {
        Logger.d("AbstractFreeGold", "restoreNotGrantedAwards");
    }

    @Override
    public void onPause() {
        Logger.d("AbstractFreeGold", "onPause");
    }

    @Override
    public void onResume() {
        Logger.d("AbstractFreeGold", "onResume");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "onResume not started");
            init();
        } else {
            Logger.d("AbstractFreeGold", "onResume start request offers");
            requestOffers();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("AbstractFreeGold", "onDestroy");

    }

    @Override
    public void onSPBrandEngageError(String errorCode) {
        mIsPendingRequest = false;
        Logger.d("AbstractFreeGold", "onSPBrandEngageError - an error occurred:\n" + errorCode);
        mIntent = null;
        // mIntent was just nulled, so a waiting show ends in startEngagement reporting error code
        // 1.
        if (mIsPendingVideo) {
            Logger.d("AbstractFreeGold", "onSPBrandEngageError pending video start Engagement");
            startEngagement();
        }
    }

    @Override
    public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
        mIsPendingRequest = false;
        Logger.d("AbstractFreeGold", "onSPBrandEngageOffersAvailable - intent available: " + (spBrandEngageActivity == null ? "null" : "not null"));
        mIntent = spBrandEngageActivity;
        // A waiting show launches the intent that just arrived.
        if (mIsPendingVideo) {
            Logger.d("AbstractFreeGold", "onSPBrandEngageOffersAvailable pending video start Engagement");
            startEngagement();
        }
    }

    @Override
    public void onSPBrandEngageOffersNotAvailable() {
        mIsPendingRequest = false;
        Logger.d("AbstractFreeGold", "onSPBrandEngageOffersNotAvailable - no offers for the moment");
        mIntent = null;
        // As on error, a waiting show now reports code 1 because no intent is stored.
        if (mIsPendingVideo) {
            Logger.d("AbstractFreeGold", "onSPBrandEngageOffersNotAvailable pending video start Engagement");
            startEngagement();
        }
    }

    public void startEngagement() {
        Logger.d("AbstractFreeGold", "startEngagement");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "startEngagement not started");
            // When the SDK is not started, this only retries init and reports nothing to the award
            // listener.
            init();
        } else {
            // Cleared before launching so later callbacks do not start a second engagement.
            mIsPendingVideo = false;
            Logger.d("AbstractFreeGold", "startEngagement mIntent: " + mIntent);
            Logger.d("AbstractFreeGold", "startEngagement canStartEngagement: " + SPBrandEngageClient.INSTANCE.canStartEngagement());
            if (mIntent != null && SPBrandEngageClient.INSTANCE.canStartEngagement()) {
                mContext.startActivity(mIntent);
                // The intent is used once; the next show needs a new one, which comes from the
                // prefetch after a reward or on resume.
                mIntent = null;
            } else {
                Logger.d("AbstractFreeGold", "startEngagement onShowCompleted error");
                mOnAwardListener.onShowCompleted(this, 1, "error", 0);
            }
        }
    }

    @Override
    public boolean isHaveOffer() {
        // Reports whether the SDK started, not whether an intent is cached.
        return mIsStarted;
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        Logger.d("AbstractFreeGold", "setUserId userId" + userId);
        // Every new user id runs init again, which calls SponsorPay.start even if it already ran.
        init();
    }
}
