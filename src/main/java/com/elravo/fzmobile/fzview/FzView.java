package com.elravo.fzmobile.fzview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.auth.LoginFailedException;
import com.elravo.fzmobile.cache.FzWebView;
import com.elravo.fzmobile.facebook.FacebookAuthorizer;
import com.elravo.fzmobile.fzudid.FzUDIDManager;
import com.elravo.fzmobile.fzview.observer.FzObservableImpl;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.service.GameValuesProvider;
import com.elravo.fzmobile.service.ServiceConfig;
import com.elravo.fzmobile.utils.ConnectionUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's root view, laid over the game: the page's web view (hidden until the page shows itself), its
 * controller, and the overlay web views that page commands open over it. The page comes from the host of the
 * ServiceConfig given to init, or from the cache and the built-in bundle.
 */
public class FzView extends FrameLayout {

    /**
     * Told of the back key and of the host's pause and resume. dismiss returns true when it used the back key.
     */
    public interface ViewStateListener {
        boolean dismiss();

        void pause();

        void resume();
    }

    private final Logger logger = Logger.getLogger("FzView");
    private final Collection<ViewStateListener> viewStateListeners = new CopyOnWriteArrayList<>();
    private final FzObservableImpl observable = new FzObservableImpl();
    private final FacebookAuthorizer facebook = new FacebookAuthorizer();
    private final FzWebView webView;
    private final WebViewController controller;
    private final BroadcastReceiver pushTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller.dispatchPushToken();
        }
    };
    private FzWebView secondaryWebView;
    private ServiceConfig config;
    private Constants.Location startLocation;

    public FzView(Context context) {
        super(context);
        webView = new FzWebView(context);
        webView.setVisibility(View.INVISIBLE);
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new WebViewController(this);
    }

    /**
     * Loads the page from the config's host, logs in and registers for push.
     */
    public void init(ServiceConfig serviceConfig) {
        config = serviceConfig;
        controller.loadConfirmations();
        controller.reset();
        PushRegistrar.request(this);
        retryLogin();
    }

    /**
     * Opens the portal at the page: now when the page is loaded, else as soon as it is.
     */
    public void show(Constants.Location location) {
        startLocation = location;
        if (!controller.isInitialized()) {
            reload();
        } else if (controller.isLoaded()) {
            controller.executeJs(controller.buildEventCall(NativeEvent.NATIVE_SHOW_FUNZAY,
                    MessageFormat.format("'{'state:FZ.Constants.GIC_PAGES.{0}'}'", location)));
        }
    }

    public void reload() {
        controller.loadHiddenWebviewUrl();
    }

    /**
     * The login: looks up the device's fzUDID for the host (a new one is made when no application has one) and
     * sends the page {fzudid, consumerKey, gameVersion, playerLevel, supportId}, or the error that stopped it.
     */
    public void retryLogin() {
        final Context context = getContext().getApplicationContext();
        final URI host = getHost();
        final GameValuesProvider values = getGameValuesProvider();
        try {
            FzUDIDManager.loadForUri(context, host);
        } catch (IllegalStateException e) {
            sendInitResult(false, new LoginFailedException(Constants.ERROR_CODE_AUTHORIZE, e.getMessage()), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String udid = ConnectionUtils.getUdidOnReady();
                    if (udid == null) {
                        udid = UUID.randomUUID().toString();
                        FzUDIDManager.storeUDID(context, udid, host);
                    }
                    sendInitResult(true, null, new JSONObject()
                            .put("fzudid", udid)
                            .put("consumerKey", values.getConsumerKey())
                            .put("gameVersion", values.getGameVersion())
                            .put("playerLevel", values.getPlayerLevel())
                            .put("supportId", values.getSupportId()));
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Login failed", e);
                    sendInitResult(false, new LoginFailedException(Constants.ERROR_CODE_AUTHORIZE, e.getMessage()), null);
                }
            }
        }, "FzLogin").start();
    }

    public URI getHost() {
        return config.getHost();
    }

    public GameValuesProvider getGameValuesProvider() {
        return config == null ? null : config.getGameValuesProvider();
    }

    public FzWebView getWebView() {
        return webView;
    }

    /**
     * A new hidden web view laid over the page, or null while the last one is still shown.
     */
    public FzWebView getSecondaryWebView() {
        if (secondaryWebView != null && secondaryWebView.getParent() != null) {
            return null;
        }
        secondaryWebView = new FzWebView(getContext());
        secondaryWebView.setVisibility(View.INVISIBLE);
        addView(secondaryWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return secondaryWebView;
    }

    public WebViewController getController() {
        return controller;
    }

    public FzObservableImpl getObservable() {
        return observable;
    }

    public FacebookAuthorizer getFacebook() {
        return facebook;
    }

    public Collection<ViewStateListener> getViewStateObservable() {
        return viewStateListeners;
    }

    public Object getStartLocation() {
        return startLocation;
    }

    public void setNotification(FzNotification notification) {
        observable.notifyNotification(notification);
    }

    /**
     * The back key goes to the listeners, the last registered first, until one uses it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<ViewStateListener> listeners = new ArrayList<>(viewStateListeners);
            Collections.reverse(listeners);
            for (ViewStateListener listener : listeners) {
                if (listener.dismiss()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key reaches the focused web view first, which does not use it: it is offered to the listeners
     * before that, so the page can close itself instead of the game's activity finishing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && onKeyDown(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While the view is in its window, a new push id (PushRegistrar's broadcast) goes to the page.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter("com.elravo.fzmobile.PUSH_TOKEN_CHANGE");
        filter.addCategory(getContext().getPackageName());
        getContext().registerReceiver(pushTokenReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(pushTokenReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * The window goes out of sight when the host activity stops and comes back when it starts again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        for (ViewStateListener listener : viewStateListeners) {
            if (visibility == View.VISIBLE) {
                listener.resume();
            } else {
                listener.pause();
            }
        }
    }

    private void sendInitResult(final boolean result, final Exception exception, final JSONObject userInfo) {
        controller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.sendInitResult(result, exception, userInfo);
            }
        });
    }
}
