/*
 * Offer-wall variant of the SponsorPay free-gold provider. init starts the SDK once a user id is
 * known, and requestOffers fetches the offer-wall intent synchronously. mIsPendingRequest is set
 * after a fetch and cleared only when the wall is launched, so the first fetched intent is kept
 * until it is used. showAd launches the stored intent on the UI thread or, if there is none, only
 * fetches one. onResume is the only place that reports success, with zero coins, and it then
 * refetches.
 */
package com.renrolin.freegold;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.util.ConnectionDetector;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

public class SponsorPayOfferwallImpl extends AbstractFreeGold {
    private boolean mIsPendingRequest = false;
    private boolean mIsStarted = false;
    private Intent mIntent;

    public SponsorPayOfferwallImpl(Activity context, FreeGoldConfiguration freeGoldConfiguration, OnAwardListener onAwardListener) {
        super(context, freeGoldConfiguration, onAwardListener);
        init();
    }

    public void init() {
        if (mUserId != null) {
            try {
                Logger.i("AbstractFreeGold", "SponsorPayOfferwallImpl init SPONSORPAY START userId: " + mUserId);
                SponsorPay.start(mFreeGoldConfiguration.appKey, mUserId, mFreeGoldConfiguration.secretKey, mContext);
                mIsStarted = true;
                requestOffers();
            } catch (RuntimeException runtimeException) {
                Logger.d("AbstractFreeGold", runtimeException.getLocalizedMessage());
            }
        }
    }

    @Override
    public void removePending(boolean isDelivered) {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl removePending isDelivered: " + isDelivered);
    }

    public void requestOffers() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers start");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers not started");
            // Unlike the video class, this retries init when not started; init calls back into
            // requestOffers only after start succeeds, so a missing user id does not cause a loop.
            init();
        } else {
            Log.d("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers mIsPendingRequest: " + mIsPendingRequest);
            if (mIsPendingRequest) {
                Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers Pending Request");
            } else {
                if (ConnectionDetector.checkConnectingToInternet(mContext)) {
                    Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers Connecting To Internet");
                    mIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mContext, true);
                    Logger.i("AbstractFreeGold", "SponsorPayOfferwallImpl requestOffers mIntent " + mIntent);
                    // Set once an intent has been fetched, whatever value came back, and it stays
                    // set until startOfferwall launches; repeated calls keep the first intent.
                    mIsPendingRequest = true;
                }
            }
        }
    }

    @Override
    public void showAd() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl showAd start");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl showAd not started");
            init();
        } else {
            Log.i("AbstractFreeGold", "SponsorPayOfferwallImpl showAD mIntent " + mIntent);
            if (mIntent == null) {
                Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl showAd mIntent null");
                // With no intent this only fetches one; the wall opens on a later showAd call.
                requestOffers();
            } else {
                Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl showAd start Offerwall");
                startOfferwall();
            }
        }
    }

    @Override
    public void restoreNotGrantedAwards() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl restoreNotGrantedAwards");
    }

    @Override
    public void onPause() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl onPause");
    }

    @Override
    public void onResume() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl onResume");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl onResume not started");
            init();
        } else {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl onResume onShowCompleted CODE_SUCCESS");
            // Once the SDK has started, every resume reports code 0 with zero coins, including the
            // first one, before refetching.
            mOnAwardListener.onShowCompleted(SponsorPayOfferwallImpl.this, 0, "", 0);
            // Fetches a fresh intent only if startOfferwall has cleared the pending flag since the
            // last fetch.
            requestOffers();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl onDestroy");
    }

    public void startOfferwall() {
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl startOfferwall");
        if (!mIsStarted) {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl startOfferwall not started");
            init();
            return;
        }

        if (mIntent != null) {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl startOfferwall startActivity");
            // Clearing the flag lets the next requestOffers, for example on resume, fetch a new
            // intent; mIntent itself is kept.
            mIsPendingRequest = false;
            // startActivity is posted to the UI thread, and the runnable reads the mIntent field
            // when it runs, not when it is posted.
            mContext.runOnUiThread(new Runnable() {
                @Override public void run() {
                    mContext.startActivity(mIntent);
                }
            });
        } else {
            Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl startOfferwall mIntent null CODE_ERROR");
            // With no intent, the show fails with code 1 and zero coins.
            mOnAwardListener.onShowCompleted(this, 1, "error", 0);
        }
    }

    @Override
    public boolean isHaveOffer() {
        // True once the SDK has started, whether or not an intent is stored.
        return mIsStarted;
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        Logger.d("AbstractFreeGold", "SponsorPayOfferwallImpl setUserId userId: " + userId);
        // Every new user id reruns init, calling SponsorPay.start again and refetching when the
        // fetch flag is clear.
        init();
    }
}
