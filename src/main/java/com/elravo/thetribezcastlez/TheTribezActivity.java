package com.elravo.thetribezcastlez;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.elravo.thetribezcastlez.games.AchievementsManager;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.elravo.thetribezcastlez.notification.NotificationHelper;
import com.elravo.thetribezcastlez.util.ActivityListener;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.renrolin.billing.IAPManager;
import com.renrolin.freegold.FreeGoldManager;
import com.elravo.thetribezcastlez.social.Gifts;
import com.elravo.thetribezcastlez.twitter.TwitterSetup;
import com.renrolin.billing.IBillingObserver;
import com.renrolin.billing.Transaction;
import com.renrolin.billing.utils.SkuDetails;
import com.renrolin.javaengine.ExpansionsDownloaderService;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameCoreActivity;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.GameView;
import com.renrolin.javaengine.Permissions;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher activity. It joins the parts of the program to the engine's activity: the static
 * bus of activity listeners, the application's foreground actions, notifications, Play Games,
 * billing and the native modules. Nothing of it runs when the build is not verified: then only
 * the licence dialog shows.
 */
public class TheTribezActivity extends GameCoreActivity {

    private static final String TAG = "TheTribezActivity";

    /**
     * Request code of requestPermissions(String[]). The engine's Permissions uses 0 to 255.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;

    /**
     * A listener on the bus. removeListener finds it by the listener it wraps.
     */
    public static class ListenerRef {
        private final ActivityListener<TheTribezActivity> listener;

        public ListenerRef(ActivityListener<TheTribezActivity> listener) {
            this.listener = listener;
        }
    }

    /**
     * Static, because listeners register from Application.onCreate before any activity exists.
     * Dispatch walks a snapshot, so a listener may add or remove listeners from inside a hook.
     */
    private static final List<ListenerRef> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(ListenerRef ref) {
        listeners.add(ref);
    }

    public static void removeListener(ActivityListener<TheTribezActivity> listener) {
        for (ListenerRef ref : listeners) {
            if (ref.listener == listener) {
                listeners.remove(ref);
            }
        }
    }

    private final AppPlatform appPlatform = new AppPlatform();

    /**
     * The licence check of the build: with CHECK_LICENSE_ENABLED the game runs only when it was
     * installed by Google Play and is signed with the game's key.
     */
    protected boolean isBuildVerified() {
        if (!BuildConfig.CHECK_LICENSE_ENABLED) {
            return true;
        }
        return TheTribezApplication.checkInstallVending(this) && TheTribezApplication.checkSigningBuild(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsBuildVerified = isBuildVerified();
        GameApplication.getInstance().IsLoadFromAssets = BuildConfig.RESOURCE_LOAD_FROM_ASSETS;
        xAPKS = new XAPKFile[] {
                new XAPKFile(true, BuildConfig.OBB_FILE_VERSION, BuildConfig.OBB_FILE_SIZE)
        };
        super.onCreate(savedInstanceState);
        if (!mIsBuildVerified) {
            return;
        }

        NotificationHelper.setActivity(this);
        NotificationHelper.prepareChannels();

        GameEventHandler.getInstance().addEventListener(this, AchievementsManager.Event_GooglePlusConnected);
        GameEventHandler.getInstance().addEventListener(this, AchievementsManager.Event_GooglePlusDisconnected);

        // AppPlatform's listener installs the billing configuration read below.
        for (ListenerRef ref : listeners) {
            ref.listener.onCreate(this, savedInstanceState);
        }

        IAPManager.init(this, GameApplication.getInstance().configuration, billingObserver,
                GIServicesWrapper.getInstance().getGIServices());
        FreeGoldManager.getInstance().init(this, new FreeGoldAwardListener(appPlatform.getFreeGoldConfiguration()));
        TwitterSetup.listen(this);
        if (getIntent().getData() != null) {
            Gifts.FindGiftCodeInUri(getIntent().getData());
        }

        // The native modules register with the engine here: VK through AppPlatform (Facebook's module is
        // set up by TheTribezApplication), and the portal's GIC module (gic/GicImpl).
        appPlatform.onNativeCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mIsBuildVerified) {
            return;
        }
        IAPManager.onStart();
        for (ListenerRef ref : listeners) {
            ref.listener.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsBuildVerified) {
            return;
        }
        for (ListenerRef ref : listeners) {
            ref.listener.onResume(this);
        }
        // Runs the queued foreground actions, the game start among them.
        TheTribezApplication.getInstance().setForegroundActivity(this);
        AchievementsManager.getInstance().onActivityResume(this);
        IAPManager.onResume();
        // Restores purchases the store still holds unconsumed.
        GIServicesWrapper.getInstance().getGIServices().OnResume(this);
    }

    @Override
    protected void onPause() {
        if (mIsBuildVerified) {
            TheTribezApplication.getInstance().setForegroundActivity(null);
            GIServicesWrapper.getInstance().getGIServices().OnPause(this);
            for (ListenerRef ref : listeners) {
                ref.listener.onPause(this);
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                ref.listener.onStop(this);
            }
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                ref.listener.onSaveInstanceState(this, outState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                ref.listener.onDestroy(this);
            }
            GameEventHandler.getInstance().removeEventListener(this, AchievementsManager.Event_GooglePlusConnected);
            GameEventHandler.getInstance().removeEventListener(this, AchievementsManager.Event_GooglePlusDisconnected);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                if (ref.listener.onKeyDown(this, keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                if (ref.listener.onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                ref.listener.onWindowFocusChanged(this, hasFocus);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsBuildVerified) {
            for (ListenerRef ref : listeners) {
                ref.listener.onConfigurationChanged(this, newConfig);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!mIsBuildVerified) {
            return;
        }
        AchievementsManager.getInstance().onActivityResult(requestCode, resultCode, data);
        for (ListenerRef ref : listeners) {
            ref.listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the permissions; the answer is read by perm/PermissionsManager on the next resume.
     */
    public void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!mIsBuildVerified) {
            return;
        }
        for (ListenerRef ref : listeners) {
            ref.listener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        // Only the engine's own requests go back to it: it throws on codes it does not know.
        if (Permissions.pendingCallbacks.containsKey(requestCode)) {
            Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void EventOccured(String eventName, Bundle params) {
        super.EventOccured(eventName, params);
        if (AchievementsManager.Event_GooglePlusConnected.equals(eventName)) {
            GameView.PostEventGooglePlusConnected(params.getString("id"), params.getString("name"));
        } else if (AchievementsManager.Event_GooglePlusDisconnected.equals(eventName)) {
            GameView.PostEventGooglePlusDisconnected();
        }
    }

    @Override
    protected void showErrorDialog(String title, String content, boolean showFinishButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(!showFinishButton);
        if (showFinishButton) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> finish());
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }

    @Override
    protected void initializeDownloadUI(int startResult) {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionsDownloaderService.class);

        mStartSplashContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.start_download, mRootLayout, false);
        mExpansionDownloadLayout = mStartSplashContainer.findViewById(R.id.downloadDashboard);
        mPB = mStartSplashContainer.findViewById(R.id.progressBar);
        mStatusText = mStartSplashContainer.findViewById(R.id.statusText);
        mProgressFraction = mStartSplashContainer.findViewById(R.id.progressFraction);
        mProgressPercent = mStartSplashContainer.findViewById(R.id.progressPercent);
        mAverageSpeed = mStartSplashContainer.findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = mStartSplashContainer.findViewById(R.id.progressTimeRemaining);
        mCellMessage = mStartSplashContainer.findViewById(R.id.approveCellular);
        mPauseButton = mStartSplashContainer.findViewById(R.id.pauseButton);
        mWiFiSettingsButton = mStartSplashContainer.findViewById(R.id.wifiSettingsButton);

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues a download that the service paused.
                if (mRemoteService != null && mStatePaused) {
                    mRemoteService.requestContinueDownload();
                }
            }
        });
        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mRootLayout.addView(mStartSplashContainer);

        // The activity has already started, so the stub that onStart connects is connected here.
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            mDownloaderClientStub.connect(this);
        }
    }

    /**
     * Hands the results of billing to the engine.
     */
    private final IBillingObserver billingObserver = new IBillingObserver() {
        @Override
        public void onProductInformation(Set<SkuDetails> products) {
            for (SkuDetails details : products) {
                GameView.PurchaseInfoGoogle(details.getSku(), details.getTitle(), details.getPriceCents(),
                        details.getCurrencyCode(), details.getDescription(), details.getSku());
            }
        }

        /**
         * The billing controller passes the price in hundredths and then the currency code in the
         * places named billingType and localizedLocalizedPrice.
         */
        @Override
        public void onProductInformation(String productId, String localizedTitle, String localizedDescription,
                                         int billingType, String localizedLocalizedPrice, String currencyCode) {
            GameView.PurchaseInfoGoogle(productId, localizedTitle, billingType, localizedLocalizedPrice,
                    localizedDescription, productId);
        }

        @Override
        public void onBillingChecked(boolean supported) {
            Log.i(TAG, "billing supported: " + supported);
        }

        @Override
        public void onSubscriptionChecked(boolean supported) {
            Log.i(TAG, "subscriptions supported: " + supported);
        }

        @Override
        public void onTransactionsRestored(Transaction purchase) {
            onPurchaseStateChanged(purchase);
        }

        @Override
        public void onPurchaseStateChanged(Transaction purchase) {
            switch (Transaction.PurchaseState.valueOf(purchase.mPurchaseState)) {
                case PURCHASED:
                    SkuDetails details = purchase.getSkuDetails();
                    GameView.PurchaseSuccessId(purchase.mSku, purchase.mItemType, purchase.mSignature,
                            purchase.mSignedData, purchase.mToken);
                    GameView.PurchaseSuccess(purchase.mSku,
                            details != null ? details.getCurrencyCode() : "",
                            details != null ? details.getPrice() : "",
                            purchase.mOrderId);
                    break;
                case CANCELLED:
                    GameView.PurchaseCanceled(purchase.mSku, purchase.mSku);
                    break;
                case WAITING:
                    Log.i(TAG, "purchase pending: " + purchase.mSku);
                    break;
                default:
                    GameView.PurchaseFailed(purchase.mSku, purchase.mSku);
                    break;
            }
        }

        @Override
        public void onSubscriptionExpired() {
            Log.i(TAG, "subscription expired");
        }

        @Override
        public void onPurchaseFailed(String productId, String reason) {
            Log.w(TAG, "purchase failed: " + productId + ": " + reason);
            GameView.PurchaseFailed(productId, productId);
        }
    };
}
