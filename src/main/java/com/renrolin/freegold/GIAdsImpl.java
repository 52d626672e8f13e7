/*
 * Adapts the GIAds SDK to the FreeGold award interface. It starts the SDK, prepares and shows
 * rewarded videos and interstitials, and reports each outcome to the OnAwardListener with code 0
 * for finished and 1 for failed or cancelled. Shared flags link the steps: showAd waits through
 * mShowAfterInit until init succeeds, and through mShowAfterRequest until PrepareVideo returns a
 * displayer. requestOffer starts no second request while one is pending or a video plays.
 * Placement timers and remote settings are read straight from the SDK, with fixed fallbacks when
 * it was never started.
 */
package com.renrolin.freegold;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giads.timers.AdPlacementStrategy;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.AdsOrientation;

import java.util.LinkedList;

public class GIAdsImpl extends AbstractFreeGold {
	
	private static final String TAG = GIAdsImpl.class.getSimpleName();
	/**
	 * Null until init succeeds, so the timer and setting accessors check it before use.
	 */
	private GIAds mGIAds = null;
	/**
	 * Rewarded-video displayer from PrepareVideo; it is cleared before each new request and after
	 * every show outcome, so a held value means an unused, prepared video.
	 */
	private AdsDisplayer mDisplayer = null;
	/**
	 * Set by a successful interstitial request and cleared on request failure or after a show ends
	 * either way, so each show needs a fresh request.
	 */
	private AdsDisplayerInterstitial mAdsDisplayerInterstitial = null;
	
	private String mGIAdsDebugModeID = "YOUR_GIADS_DEBUG_MODE_ID";
	
	/**
	 * indicates that showing is requested. 
	 * will show ad immediately after initialize
	 * */
	private boolean mShowAfterInit = false;
	
	/**
	 * Set when showAd finds no ready video; only a successful PrepareVideo completion consumes and
	 * clears it, so after a failed request it stays set and the next success shows the ad.
	 */
	private boolean mShowAfterRequest = false;

	/**
	 * Becomes true only after InitAds returns without throwing; while false, showAd and onResume
	 * call init again.
	 */
	private boolean mIsStarted = false;
	
	// true while a rewarded video is being shown
	private boolean mVideoIsActive = false;

	/**
	 * Set before PrepareVideo and cleared in both of its callbacks.
	 */
	private boolean mIsVideoRequestPending = false;
		
	/**
	 * Slot passed to ShowVideo; it keeps its last value, so deferred shows from init or request
	 * completion use the slot last set by showAdForSlot.
	 */
	private String mGameSlotToShow = "";

	public GIAdsImpl(Activity context, FreeGoldConfiguration configuration, OnAwardListener listener) {
		super(context, configuration, listener);
		init();
	}

	public void init() {
		if (mIsStarted) return;
		try {
			Logger.i(TAG, "initializing for userId: " + mUserId);
			
			// A RuntimeException here skips the lines below, leaving mIsStarted false and
			// mShowAfterInit as it was, so a later successful init still performs the deferred
			// show.
			mGIAds = (GIAds)mFreeGoldConfiguration.mGIServices.InitAds(mContext);
			GIAds.SetAllowedOrientations(AdsOrientation.Landscape);
			
			mIsStarted = true;
			if(mShowAfterInit){
				// mIsStarted is already true, so this showAd goes straight to the offer check
				// instead of calling init again.
				showAd();
			}
			mShowAfterInit = false;
		
		} catch (RuntimeException ex) {
			Logger.d(TAG, ex.getLocalizedMessage());
		}
	}
	
	@Override
	public void showAd() {
		
		Logger.d(TAG, "showAd start" );
		
		if(!mIsStarted){
			Logger.d(TAG, "showAd not started" );
			mShowAfterInit = true;
			init();
			return;
		}
		
		if(isHaveOffer()){
			// Marks playback so requestOffer ignores calls until one of the callbacks below clears
			// it.
			mVideoIsActive = true;
			
			Logger.d(TAG, "ShowVideo slot = " + mGameSlotToShow);
			
			mGIAds.ShowVideo(
					mGameSlotToShow, 
					mContext,
					mDisplayer,
					new AdsDisplayListener() {
							
						@Override
						public void OnVideoStarted() { }
							
						@Override
						public void OnVideoFinished() {
							mDisplayer = null;
							mVideoIsActive = false;
							mOnAwardListener.onShowCompleted(GIAdsImpl.this, 0, "", 0);
							Logger.d(TAG, "onShowCompleted slot = " + mGameSlotToShow);
						}
							
						@Override
						public void OnVideoFailed(String errorMessage) {
							mDisplayer = null;
							mVideoIsActive = false;
							mOnAwardListener.onShowCompleted(GIAdsImpl.this, 1, "", 0);
							Logger.d(TAG, "onShowCompleted slot = " + mGameSlotToShow + " with - " + errorMessage);
						}
							
						@Override
						public void OnVideoCancelled() {
							mDisplayer = null;
							mVideoIsActive = false;
							mOnAwardListener.onShowCompleted(GIAdsImpl.this, 1, "", 0);
							Logger.d(TAG, "OnVideoCancelled slot = " + mGameSlotToShow);
						}
					}, 
					new LinkedList<String>());
		}
		else{
			mShowAfterRequest = true;
			// If a request is already pending, requestOffer returns at once and the flag set above
			// is handled when that request completes.
			requestOffer();
			Logger.d(TAG, " trying to show because isHaveOffer() is false ");
		}
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause" );
		if(mFreeGoldConfiguration.mGIServices != null){
			mFreeGoldConfiguration.mGIServices.OnPause(mContext);
		}
	}
	

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume" );
		if(!mIsStarted){
			Logger.d(TAG, "onResume not started" );
			init();
		}
		if(mFreeGoldConfiguration.mGIServices != null){
			mFreeGoldConfiguration.mGIServices.OnResume(mContext);
		}
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy" );
	}
	
	@Override
	public boolean isHaveOffer() {
		// A displayer that has run out of time counts as no offer, so showAd requests a new one
		// instead of showing it.
		return (mIsStarted && (mDisplayer != null) && !mDisplayer.IsOutofTime());
	}

	@Override
	void requestOffer() {
		
		if(mVideoIsActive || mIsVideoRequestPending){
			return;
		}
		
		// Set before the offer check so that a requestOffer reached through showAd in either
		// branch returns without starting another request.
		mIsVideoRequestPending = true;
		
		if(!isHaveOffer()){
			// Drops an expired displayer so isHaveOffer stays false until the new one arrives.
			mDisplayer = null;
			Logger.d(TAG, "PrepareVideo " );
			mGIAds.PrepareVideo(new AdsRequestListener() {
										
						@Override
						public void OnRequestCompleted(AdsDisplayer displayer) {
							mDisplayer = displayer;
							mOnAwardListener.onAdRequestSuccess(GIAdsImpl.this);
							if(mShowAfterRequest){
								// showAd runs while mIsVideoRequestPending is still true, so if it
								// finds no offer, its requestOffer call returns without starting a
								// new request.
								showAd();
							}
							mShowAfterRequest = false;
							mIsVideoRequestPending = false;
							Logger.d(TAG, "OnRequestCompleted " );
						}
										
						@Override
						public void OnRequestFailed(String errorMessage) {
							mOnAwardListener.onAdRequestFailed(GIAdsImpl.this, errorMessage);
							mIsVideoRequestPending = false;
							Logger.d(TAG, "OnRequestFailed " );
						}
			});
		} else {
			// An offer is already held, so success is reported at once without asking the SDK.
			mOnAwardListener.onAdRequestSuccess(GIAdsImpl.this);
			if(mShowAfterRequest){
				showAd();
			}
			mShowAfterRequest = false;
			mIsVideoRequestPending = false;
			Logger.d(TAG, "onAdRequestSuccess + isHaveOffer() true " );
		}
	}
	
	@Override
	public void removePending(boolean isDelivered) {
			
		// No pending-award bookkeeping is kept here; the call has no other effect.
		Logger.d(TAG, "removePending isDelivered: " + isDelivered);
	}

	@Override
	public void restoreNotGrantedAwards() {
		Logger.d(TAG, "restoreNotGrantedAwards");
	}

	@Override
	public void setVideoOfferProposedSlotId(String gameSlotId) {
		if (mGIAds != null) {
			Logger.d(TAG, "setVideoOfferProposedSlotId gameSlotId: " + gameSlotId);
			// Reports the slot together with the rewarded displayer and whether one is currently
			// held.
			mGIAds.ShownSlot(gameSlotId, mDisplayer, (mDisplayer != null) ? true : false);
		}
	}

	@Override
	public void setInterstitialProposedSlotId(String gameSlotId) {
		if (mGIAds != null) {
			Logger.d(TAG, "setInterstitialProposedSlotId gameSlotId: " + gameSlotId);
			// Passes the rewarded-video displayer, not mAdsDisplayerInterstitial.
			mGIAds.ShownSlot(gameSlotId, mDisplayer, (mDisplayer != null) ? true : false);
		}
	}

	@Override
	public void showAdForSlot(String gameSlotId) {
		Logger.d(TAG, "showAdForSlot gameSlotId: " + gameSlotId);
		this.mGameSlotToShow = gameSlotId;
		showAd();
	}

	@Override
	public void requestInterstitialForSlot(final String gameSlotId) {
		// gameSlotId only appears in log messages; the request always uses the default
		// interstitial setting.
		Logger.d(TAG, "requestInterstitialForSlot for slot" + gameSlotId);
		
		if (mGIAds == null) return;
		mGIAds.PrepareInterstitial(AdsSettings.ADS_DEFAULT_INTERSTITIAL, 
			new AdsRequestInterstitialListener(){

			@Override
			public void OnRequestCompleted(AdsDisplayerInterstitial displayer) {
				Logger.d(TAG, "requestInterstitialForSlot OnRequestCompleted for slot" + gameSlotId);
				mAdsDisplayerInterstitial = displayer;
				mOnAwardListener.onInterstitialRequestSuccess(GIAdsImpl.this);
			}

			@Override
			public void OnRequestFailed(String errorMessage) {
				Logger.d(TAG, "requestInterstitialForSlot OnRequestFailed for slot" + gameSlotId);
				mAdsDisplayerInterstitial = null;
				mOnAwardListener.onInterstitialRequestFailed(GIAdsImpl.this, errorMessage);
			}
			
		}, AdsInterstitialType.INTERSTITIAL);
		
	}

	@Override
	public void showInterstitialForSlot(final String gameSlotId) {
		Logger.d(TAG, "showInterstitialForSlot for slot" + gameSlotId);
		
		// canShowInterstitial returns false when mGIAds is null, so ShowInterstitial is never
		// reached before init.
		if(mAdsDisplayerInterstitial != null && canShowInterstitial(gameSlotId)){
			mGIAds.ShowInterstitial(
				gameSlotId, 
				mContext, 
				mAdsDisplayerInterstitial, 
				new AdsDisplayInterstitialListener() {
										
					@Override
					public void OnInterstitialStarted() {
						Logger.d(TAG, "showInterstitialForSlot OnInterstitialStarted for slot" + gameSlotId);
					}
					
					@Override
					public void OnInterstitialFinished() {
						Logger.d(TAG, "showInterstitialForSlot OnInterstitialFinished for slot" + gameSlotId);
						mAdsDisplayerInterstitial = null;
						mOnAwardListener.onInterstitialShowCompleted(GIAdsImpl.this, 0);
					}
					
					@Override
					public void OnInterstitialFailed(String errorMessage) {
						Logger.d(TAG, "showInterstitialForSlot OnInterstitialFailed for slot" + gameSlotId + "with " + errorMessage);
						mAdsDisplayerInterstitial = null;
						mOnAwardListener.onInterstitialShowCompleted(GIAdsImpl.this, 1);
					}
			});
			
			// The placement is counted as shown right after the show is started, without waiting
			// for the finish or failure callback.
			mGIAds.GetTimers().Shown(gameSlotId);
		}
	}
	
	@Override
	public void placementsRegistered() {
		if(mGIAds != null) {
			mGIAds.GetTimers().PlacementsRegistered();
		}
	}

	@Override
	public int getPlacementTimeToNext(String placementName) {
		if(mGIAds != null) {
			// Returns 0 before init, which reads as no wait.
			return (int)mGIAds.GetTimers().GetTimeToNext(placementName);
		}
		
		return 0;
	}
	
	@Override
	public int getCountPlacements(String placementName) {
		if(mGIAds != null) {
			return mGIAds.GetTimers().GetTotalAmount(placementName);
		}
		
		return 0;
	}
	
	@Override
	public int getPlacementTodayAmount(String placementName) {
		if(mGIAds != null) {
			return mGIAds.GetTimers().GetTodayAmount(placementName);
		}
		
		return 0;
	}

	@Override
	public boolean canShowInterstitial(String placementName) {
		if(mGIAds != null) {
			// Requires both the timer rule for the placement and a prepared interstitial.
			boolean result = mGIAds.GetTimers().CanShow(placementName) && mAdsDisplayerInterstitial != null;
	        Logger.i(TAG, "canShowInterstitial = '" + result + "' for name = '" + placementName + "'");
			return result;
		}
		
		return false;
	}

	@Override
	public boolean canShowPlacement(String placementName) {
		if(mGIAds != null) {
			boolean result = mGIAds.GetTimers().CanShow(placementName);
	        Logger.i(TAG, "canShowPlacement = '" + result + "' for name = '" + placementName + "'");
			return result;
		}
		
		return false;
	}

	@Override
	public void placementShown(String placementName) {
		if(mGIAds != null) {
			Logger.i(TAG, "placementShown for name = '" + placementName + "'");
			mGIAds.GetTimers().Shown(placementName);
		}
	}
	
	@Override
	public int getSettingInt(String key, int defValue) {
		if(mGIAds != null) {
			return (int)mGIAds.GetServices().GetSettings().GetSettingInt(key, defValue);
		}
		
		return defValue;
	}
	
	@Override
	public boolean getSettingBool(String key) {
		if(mGIAds != null) {
			// Reads the value as a string with "false" as the default, and only the exact strings
			// "1" or "true" count as true; for example "TRUE" or "yes" give false.
			String value = mGIAds.GetServices().GetSettings().GetSettingString(key, "false");
			return value.equals("1") || value.equals("true");
		}
		
		return false;
	}
	
	@Override
	public String getSettingString(String key, String defValue) {
		if(mGIAds != null) {
			return (String)mGIAds.GetServices().GetSettings().GetSettingString(key, defValue);
		}
		
		return defValue;
	}

	@Override
	public void registerInterstitialPlacementByName(String placementName, int[] delays) {
		if(mGIAds != null) {
			// Every placement registered this way uses the GAMEPLAY_SMALL strategy with the
			// caller's delays array.
			mGIAds.GetTimers().RegisterPlacement(placementName, AdPlacementStrategy.GAMEPLAY_SMALL, delays);
		}
	}
}
