/*
 * Connects the page in the main web view with native code in both directions. The page reaches
 * command through the FzClient script interface, sending a JSON method name and params; the
 * matching command class from the action bridge is instantiated and executed. Native code reaches
 * the page through executeJs, which runs at once, or through dispatch, which holds scripts until
 * the page is ready. The message fzclient_loaded sends the page's startup events and then sets
 * loaded, and fzclient_ready sets ready and flushes the queued scripts. Keyed confirmation scripts
 * are saved and replayed until the page echoes their key.
 */
package com.elravo.fzmobile.fzview;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.actions.bridge.ActionBridge;
import com.elravo.fzmobile.actions.bridge.DefaultActionBridge;
import com.elravo.fzmobile.auth.LoginFailedException;
import com.elravo.fzmobile.cache.FzWebView;
import com.elravo.fzmobile.cache.LifecycleListener;
import com.elravo.fzmobile.common.ObservableValue;
import com.elravo.fzmobile.fzview.observer.ObserverSet;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.task.HttpResponseException;
import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.utils.ConnectionUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewController implements LifecycleListener, FzView.ViewStateListener, StringCallback {
    private final Logger logger = Logger.getLogger("WebViewController");

    private FzView view;
    private Handler mainHandler;
    private ActionBridge webBridge;
    private boolean eventsAllowed = false;
    /**
     * Null until sendInitResult builds it; loadConfirmations clears it again.
     */
    private JSONObject initState = null;
    /**
     * loaded follows fzclient_loaded and ready follows fzclient_ready; prepareReload and reset
     * clear both.
     */
    private volatile ObservableValue<Boolean> loaded = new ObservableValue<>(false);
    private volatile ObservableValue<Boolean> ready = new ObservableValue<>(false);
    private ObserverSet<StringCallback> viewStateObservers = new ObserverSet<>();
    /**
     * dispatch and the ready handling both lock this list, so a script is either queued before the
     * flush or executed after ready is set, never lost between the two.
     */
    private List<String> pendingScripts = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Maps a confirmation key to its script; saved under confirmationJs on each change and
     * replayed until the page sends the key back as a message.
     */
    private ConcurrentHashMap<String, String> confirmations = new ConcurrentHashMap<>();
    private String pendingCallback = null;

    /**
     * Last reported height difference, so a keyboard event goes out only when it changes.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Fullscreen and hide-navigation bits are only ever added to this, and once seen they are
     * reapplied on every layout pass.
     */
    private int systemUiFlags = 0;

    /**
     * Initialize controller
     * 
     * @param fzView
     */
    public WebViewController(FzView fzView) {
        view = fzView;

        mainHandler = new Handler(Looper.getMainLooper());
        FzWebView mainWebview = fzView.getWebView();
        // Without a main web view nothing is registered, so the page cannot call this controller
        // and no lifecycle or layout callbacks arrive.
        if (mainWebview == null) {
            return;
        }
        webBridge = new DefaultActionBridge();
        // Exposes this object to page script as the global FzClient; only methods marked
        // JavascriptInterface are reachable from there.
        mainWebview.addJavascriptInterface(this, "FzClient");
        mainWebview.setListener(this);
        // The controller observes its own set, so a message delivered through it reaches
        // onMessage.
        getViewStateObservers().addObserver(this);
        fzView.getViewStateObservable().add(this);

        // notify the page about soft keyboard visibility
        mainWebview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view
                // that area
                // still visible.
                if (getWebView() != null && getWebView().getVisibility() == View.VISIBLE && loaded.get()) {
                    int flags = getWebView().getRootView().getWindowSystemUiVisibility();
                    systemUiFlags |= (flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
                    systemUiFlags |= (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    if (systemUiFlags > 0) {
                        getWebView().getRootView().setSystemUiVisibility(flags | systemUiFlags);
                    }
                    getWebView().getWindowVisibleDisplayFrame(r);

                    // Root height minus visible frame height: a 1920 px root with a 1100 px
                    // visible frame gives 820, above the 100 px threshold, so the keyboard counts
                    // as visible.
                    int heightDiff = getWebView().getRootView().getHeight() - r.height();
                    if (heightDiff != lastKeyboardHeight) {
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            try {
                                // The bottom edge is sent in dp: a bottom of 1100 px at density
                                // 2.75 gives 400.
                                float dp = r.bottom / getContext().getResources().getDisplayMetrics().density;
                                int roundedHeight = Math.round(dp);
                                executeJs(buildEventCall(NativeEvent.NATIVE_SOFT_KEYBOARD,
                                        new JSONObject().put("visible", true).put("bottom", roundedHeight)));
                            } catch (JSONException e) {
                                logger.log(Level.SEVERE, "JSON serialization error on emitting keyboard", e);
                            }
                        } else {
                            try {
                                executeJs(buildEventCall(NativeEvent.NATIVE_SOFT_KEYBOARD, new JSONObject().put("visible", false)));
                            } catch (JSONException e) {
                                logger.log(Level.SEVERE, "JSON serialization error on emitting keyboard", e);
                            }
                        }
                        lastKeyboardHeight = heightDiff;
                    }
                }
            }
        });
    }

    /**
     * Process command received from JavaScript
     * 
     * @param json
     */
    @JavascriptInterface
    public void command(String json) {
        // Expects text such as {"method":"name","params":[...]}; a missing params array reaches
        // the command as zero arguments.
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String method = jsonObject.optString("method");
            JSONArray params = jsonObject.optJSONArray("params");
            if (method != null) {
                this.logger.log(Level.FINE, "command: calling method " + method);
                // Every call builds a fresh instance through the class's no-argument constructor.
                // The catch also covers execute, so an exception from a command running inline is
                // logged with the same instantiate message.
                Class<? extends JsCommand> c = webBridge.getCommands().get(method);
                if (c != null) {
                    try {
                        JsCommand cmd = c.newInstance();
                        cmd.execute(this, method, params);
                    } catch (Exception e) {
                        this.logger.log(Level.SEVERE, "Can't instantiate command " + c.getCanonicalName(), e);
                    }
                } else {
                    this.logger.log(Level.SEVERE, "Command not found " + method);
                }
            }
        } catch (JSONException e) {
            // Only the first 200 characters of malformed input are logged.
            this.logger.log(Level.SEVERE, "Invalid command: " + json.substring(0, Math.min(json.length(), 200)), e);
        }
    }

    /**
     * Execute JavaScript in webview
     * 
     * @param js
     *            JavaScript expression
     */
    public void executeJs(String js) {
        // Runs immediately whether or not the page is ready, and silently drops the script when
        // there is no web view; dispatch is the path that waits.
        FzWebView webView = getWebView();
        if (webView != null) {
            webView.executeJsAsync(js);
        }
    }

    /**
     * Add js confirmation blob to store
     * 
     * @param js
     * @param key
     */
    public void sendConfirmation(String js, String key) {
        // An empty script is ignored. A keyed script replaces any earlier one with the same key,
        // is saved, and runs now only if the page is ready; otherwise the ready handler replays
        // it. Without a key it becomes a one-off dispatch.
        if (!TextUtils.isEmpty(js)) {
            if (!TextUtils.isEmpty(key)) {
                confirmations.put(key, js);
                CacheStreamUtils.save(getContext(), "confirmationJs", confirmations);
                if (isReady()) {
                    executeJs(js);
                }
            } else {
                dispatch(js);
            }
        }
    }

    /**
     * Execute js when the page is ready, otherwise queue it until then
     * 
     * @param js
     */
    public void dispatch(String js) {
        if (!TextUtils.isEmpty(js)) {
            // Checking ready and queuing under the list's lock pairs with the flush in onMessage
            // and keeps scripts in arrival order.
            synchronized (pendingScripts) {
                if (!isReady()) {
                    pendingScripts.add(js);
                } else {
                    executeJs(js);
                }
            }
        }
    }

    public boolean isEventsAllowed() {
        return eventsAllowed;
    }

    public void setEventsAllowed(boolean val) {
        eventsAllowed = val;
        try {
            // Sent through dispatch, so a change made before the page is ready reaches it once the
            // page is ready.
            dispatch(buildEventCall(NativeEvent.NATIVE_CHANGE_ALLOW_OFFERS, new JSONObject().put("state", val)));
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Can't serialize object in WebViewController.setEventsAllowed", e);
        }
    }

    public ObserverSet<StringCallback> getViewStateObservers() {
        return viewStateObservers;
    }

    @JavascriptInterface
    public void hideNotificationById(int id) {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public boolean isInitialized() {
        return loaded.get() || ready.get();
    }

    public boolean isReady() {
        return ready.get();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * The page's init state: the login's result as the page is sent it, null before the login has answered.
     */
    public Object getState() {
        return initState;
    }

    /**
     * The page is about to reload itself: scripts wait for it to be ready again.
     */
    public void prepareReload() {
        // With ready false, dispatch queues again until the next fzclient_ready.
        ready.set(false);
        loaded.set(false);
    }

    /**
     * The back key dismissed the page's reload: it stops loading, and the next show loads the page again.
     */
    public void cancelReload() {
        FzWebView webView = getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * The callback the page gets once the host is back from the activity that a command started.
     */
    public void setPendingCallback(String callback) {
        // resume dispatches it once as a call with no arguments and clears it, so "onBack" yields
        // ;onBack(); a single time.
        pendingCallback = callback;
    }

    //lifecycle events
    @Override
    public boolean dismiss() {
        FzWebView webView = getWebView();
        // True means a back event went to the page; false when the page is missing, hidden or not
        // yet loaded.
        if (webView != null && webView.getVisibility() == View.VISIBLE && loaded.get()) {
            executeJs(buildEventCall(NativeEvent.NATIVE_BACK));
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        if (isReady()) {
            executeJs(buildEventCall(NativeEvent.NATIVE_SDK_PAUSE));
        }
    }

    @Override
    public void resume() {
        if (!TextUtils.isEmpty(pendingCallback)) {
            // Dispatched before the ready check, so it is queued rather than lost when the page is
            // not ready yet.
            dispatch(MessageFormat.format(";{0}();", pendingCallback));
            pendingCallback = null;
        }
        if (isReady()) {
            executeJs(buildEventCall(NativeEvent.NATIVE_SDK_RESUME));
            // Outstanding confirmations are resent on every resume, so the page may receive one
            // several times until it acknowledges it.
            for (String k : confirmations.values()) {
                executeJs(k);
            }
        }
    }

    @Override
    public void onPageFinished(FzWebView view, String url) {
    }

    @Override
    public void onPageStarted(FzWebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(FzWebView view, String url, int statusCode) {
        logger.log(Level.SEVERE, MessageFormat.format("Http error {0} occured on loading url {1}", statusCode, url));
    }

    @Override
    public void onMessage(String message) {
        if (message.equals("fzclient_ready")) {
            // Under the lock that dispatch uses, ready is set, the start event goes first and the
            // queued scripts follow in arrival order.
            synchronized (pendingScripts) {
                ready.set(true);
                executeJs(buildEventCall(NativeEvent.NATIVE_SDK_START));
                for (String key : pendingScripts) {
                    executeJs(key);
                }
                pendingScripts.clear();
            }
            for (String k : confirmations.values()) {
                executeJs(k);
            }
        } else if (message.equals("fzclient_loaded")) {
            // loaded is set only after connection state, init result, start page and push token go
            // out. The init result is sent here when the login answered first, and from
            // sendInitResult when the page loaded first.
            try {
                executeJs(buildEventCall(NativeEvent.NATIVE_CHANGE_CONNECTION_STATE, new JSONObject().put("state",
                        ConnectionUtils.getConnectionState(getContext()))));
            } catch (JSONException e) {
                logger.log(Level.SEVERE, "JSON serialization error on launching CHANGE_CONNECTION_STATE event", e);
            }
            if (initState != null) {
                executeJs(buildEventCall(NativeEvent.NATIVE_SDK_INIT, initState));
            }
            if (view.getStartLocation() != null) {
                // The braces are quoted for MessageFormat, so a start location X becomes the
                // object literal {state:FZ.Constants.GIC_PAGES.X} passed unquoted to the trigger.
                executeJs(buildEventCall(NativeEvent.NATIVE_SHOW_FUNZAY,
                        MessageFormat.format("'{'state:FZ.Constants.GIC_PAGES.{0}'}'", view.getStartLocation())));
            }
            // Uses dispatch, so the token waits in the queue while the page is not ready.
            dispatchPushToken();
            loaded.set(true);
        } else {
            // Any other message counts as the key of an acknowledged confirmation, which is
            // removed and saved so it is not replayed.
            if (confirmations.containsKey(message)) {
                confirmations.remove(message);
                CacheStreamUtils.save(getContext(), "confirmationJs", confirmations);
            }
        }
    }

    public void reset() {
        // Flags are cleared before the reload so scripts queue for the new page.
        this.ready.set(false);
        this.loaded.set(false);
        view.reload();
    }

    public String buildEventCall(NativeEvent event) {
        if (event != null) {
            // The enum's text is used unquoted as a script expression, unlike the String overload.
            return buildTrigger(event.toString(), null);
        }
        return null;
    }

    public String buildEventCall(NativeEvent event, Object args) {
        if (event != null) {
            return buildTrigger(event.toString(), args == null ? "null" : args.toString());
        }
        return null;
    }

    protected Context getContext() {
        return getView().getContext();
    }

    FzView getView() {
        return view;
    }

    FzWebView getWebView() {
        return getView().getWebView();
    }

    public void loadHiddenWebviewUrl() {
        if (getWebView() == null) {
            return;
        }
        try {
            // Resolving the absolute path /gic4/ replaces any path on the host URI; only the
            // language is URL-encoded, the consumer key is appended unchanged.
            URI uri = getView().getHost();
            StringBuilder sb = new StringBuilder();
            sb.append("?os=android&language=");
            sb.append(URLEncoder.encode(ConnectionUtils.getLanguage(), "utf-8"));
            sb.append("&consumerKey=").append(view.getGameValuesProvider().getConsumerKey());
            uri = uri.resolve("/gic4/" + sb);
            getWebView().loadUrl("about:blank");
            getWebView().loadUrl(uri.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected exception at FzView.loadHiddenWebviewUrl", e);
        }
    }

    String buildEventCall(String eventName, Object argument) {
        if (!TextUtils.isEmpty(eventName)) {
            // The name is wrapped in single quotes, so ("resize", 3) gives
            // FZ.Events.Dispatcher.trigger('resize', 3);.
            return buildTrigger("'" + eventName + "'", argument == null ? "null" : argument.toString());
        }
        return null;
    }
    
    void runOnUiThread(Runnable action) {
        // Runs inline on the main looper's thread, otherwise posts to it and returns before the
        // action runs.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Process state of FzClient init
     * 
     * @param result
     * @param exception
     */
    void sendInitResult(boolean result, Exception exception, JSONObject userInfo) {
        try {
            // The error branch runs only when result is false and an exception is given; every
            // other case stores userInfo as data, and an exception of neither known type leaves
            // only success false. A null userInfo leaves no data key.
            initState = new JSONObject().put("success", result);
            if (exception != null && !result) {
                if (exception instanceof LoginFailedException) {
                    initState.put(
                            "error",
                            new JSONObject().put("code", ((LoginFailedException) exception).getErrorCode()).put("message", exception.getMessage())
                                    .put("class", "LoginFailedException"));
                } else if (exception instanceof HttpResponseException) {
                    initState.put(
                            "error",
                            new JSONObject().put("code", ((HttpResponseException) exception).getStatusCode())
                                    .put("message", exception.getMessage()).put("class", "HttpException"));
                }
            } else {
                initState.put("data", userInfo);
            }
            // Sent now only if the page is already loaded; otherwise the fzclient_loaded handler
            // sends it.
            if (loaded.get()) {
                executeJs(buildEventCall(NativeEvent.NATIVE_SDK_INIT, initState));
            }
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "JSONSerialization error on serializing init state", e);
        }
    }

    /**
     * Tells the page the push id the device is registered with, if it has one.
     */
    void dispatchPushToken() {
        String token = PushRegistrar.getRegistrationId(getContext());
        if (!TextUtils.isEmpty(token)) {
            // The token is quoted as a JSON string before it is passed as the event argument.
            dispatch(buildEventCall(NativeEvent.NATIVE_UPDATE_PUSH_TOKEN, JSONObject.quote(token)));
        }
    }

    void loadConfirmations() {
        // Clears the init result and reloads saved confirmations; a failed load starts from an
        // empty map.
        initState = null;
        try {
            confirmations = (ConcurrentHashMap<String, String>) CacheStreamUtils.load(getContext(), "confirmationJs");
        } catch (Exception e) {
            confirmations = new ConcurrentHashMap<>();
        }
    }

    private String buildTrigger(String eventName, String args) {
        if (args != null) {
            // Line and paragraph separators are escaped, and null args produce a call with the
            // event name alone.
            args = args.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        return MessageFormat.format("FZ.Events.Dispatcher.trigger({0}{1});", eventName, args == null ? "" : ", " + args);
    }    
}
