package com.elravo.thetribezcastlez.gic;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.FzNotification;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.NativeEvent;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;
import com.elravo.fzmobile.service.ServiceConfig;
import com.elravo.fzmobile.service.SimpleGameValuesProvider;
import com.elravo.thetribezcastlez.AppConfig;
import com.elravo.thetribezcastlez.BuildConfig;
import com.elravo.thetribezcastlez.fb.FbImpl;
import com.elravo.thetribezcastlez.swig.GicBase;
import com.elravo.thetribezcastlez.swig.IapProductInfo;
import com.facebook.AccessToken;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java side of the engine's GIC module: shows the in-game portal (FzView) over the game's activity at the page the
 * engine asks for, passes it the player level, payments and the notifications switch, and hands the page's game
 * calls for badges and bonuses back to native code. The engine calls in on its own thread; the view is used on the
 * UI thread only.
 */
public class GicImpl extends GicBase implements FzObserver {
    private static final String TAG = "GicImpl";

    /**
     * Game calls of the page that go to native code; the first argument is the badge or bonus id.
     */
    static final String CALL_BADGE_UPDATED = "onBadgeUpdated";
    static final String CALL_GIVE_BONUS = "onGiveBonus";

    private static GicImpl instance;
    /**
     * The portal's host: a setting, pointed elsewhere by setHost before the module starts.
     */
    private static String host = Constants.HOST_URI_PRODUCTION.toString();

    private Activity activity;
    private FzView view;
    private int playerLevel = 0;
    private boolean notificationsAllowed = false;
    private boolean started = false;

    /**
     * The first call creates the module and registers it with the native side; every call sets the activity the
     * portal is shown over.
     */
    public static void init(Activity activity) {
        if (instance == null) {
            instance = new GicImpl();
            instance.setNativeImpl();
        }
        instance.activity = activity;
    }

    public static GicImpl getInstance() {
        return instance;
    }

    public static void setHost(String portalHost) {
        host = portalHost;
    }

    /**
     * Lays the portal, hidden, over the activity.
     */
    @Override
    public void initialize() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView();
            }
        });
    }

    /**
     * Loads the page from the host, logs in and registers for push; once: a portal laid later starts by itself.
     */
    @Override
    public void start() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FzView fzView = getView();
                if (!started) {
                    started = true;
                    startView(fzView);
                }
            }
        });
    }

    @Override
    public void setPlayerLevel(int level) {
        playerLevel = level;
        dispatch(NativeEvent.NATIVE_SET_PLAYER_LEVEL, level);
    }

    /**
     * The product's fields are read at once: native code owns it only for this call.
     */
    @Override
    public void reportPaymentEvent(IapProductInfo productInfo) {
        try {
            dispatch(NativeEvent.NATIVE_SAVE_PAYMENT, new JSONObject()
                    .put("productId", productInfo.getProductId())
                    .put("priceCents", productInfo.getPriceCents())
                    .put("currency", productInfo.getCurrency())
                    .put("description", productInfo.getProductDescription()));
        } catch (JSONException e) {
            Log.e(TAG, "payment event not sent", e);
        }
    }

    @Override
    public void show() {
        show(Constants.Location.PAGE_EMPTY);
    }

    @Override
    public void showSupport() {
        show(Constants.Location.PAGE_SUPPORT_NEW);
    }

    @Override
    public void showNews() {
        show(Constants.Location.PAGE_NEWS);
    }

    @Override
    public void showFaq() {
        show(Constants.Location.PAGE_SUPPORT_FAQ);
    }

    @Override
    public void allowNotifications(final boolean allow) {
        notificationsAllowed = allow;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.getController().setEventsAllowed(allow);
                }
            }
        });
    }

    @Override
    public boolean getAllowNotifications() {
        return notificationsAllowed;
    }

    @Override
    public void onGameCall(String method, JSONArray params, GameCallCallback callback) {
        String id = params == null ? null : params.optString(0, null);
        boolean handled = true;
        if (CALL_BADGE_UPDATED.equals(method)) {
            onBadgeUpdated(id);
        } else if (CALL_GIVE_BONUS.equals(method)) {
            onGiveBonus(id);
        } else {
            handled = false;
        }
        if (callback != null) {
            callback.callbackResult(handled);
        }
    }

    /**
     * Answers with the token of the app's Facebook login; without one the portal logs in itself.
     */
    @Override
    public void onFacebookTokenRequested(String appId, List<String> permissions, FacebookConnector connector) {
        String token = null;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                token = accessToken.getToken();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "no Facebook token", e);
        }
        connector.connect(token, null);
    }

    /**
     * The engine's GIC module has no counterpart for these.
     */
    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onNotification(FzNotification notification) {
    }

    @Override
    public void onUserReward(String sku, int count) {
    }

    private void show(final Constants.Location location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().show(location);
            }
        });
    }

    /**
     * Sends the page the event once it is ready; nothing before the portal exists.
     */
    private void dispatch(final NativeEvent event, final Object args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.getController().dispatch(view.getController().buildEventCall(event, args));
                }
            }
        });
    }

    /**
     * The portal over the current activity, laid anew (and started again, once the module has started) when the
     * activity has changed.
     */
    private FzView getView() {
        if (view == null || view.getContext() != activity) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = new FzView(activity);
            view.getObservable().addObserver(this);
            if (FbImpl.getInstance() != null) {
                // the activity results reach the app's Facebook callback manager: the portal's login answers there
                view.getFacebook().setCallbackManager(FbImpl.getInstance().getCallbackManager());
            }
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (started) {
                startView(view);
            }
        }
        return view;
    }

    private void startView(FzView fzView) {
        fzView.init(new ServiceConfig(URI.create(host), new SimpleGameValuesProvider(AppConfig.GIC_CONSUMER_KEY,
                AppConfig.GIC_CONSUMER_SECRET, host, BuildConfig.VERSION_NAME, String.valueOf(playerLevel), null)));
        fzView.getController().setEventsAllowed(notificationsAllowed);
    }

    private void runOnUiThread(Runnable action) {
        if (activity != null) {
            activity.runOnUiThread(action);
        } else {
            Log.e(TAG, "no activity to show the portal over: GicImpl.init was not called");
        }
    }
}
