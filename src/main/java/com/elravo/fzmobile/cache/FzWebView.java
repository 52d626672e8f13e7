/*
 * A WebView that init sets up for JavaScript, DOM storage and an app cache, with a transparent
 * background, no scroll bars or zoom, and focus taken on touch. Each loadUrl override first hands
 * the installed JsWebViewClient the URL prefix before the path as its base URL, which decides
 * which requests that client sends to WebBundleCache. executeJsAsync posts a script to the main
 * looper and runs it as a javascript: URL. Page events reach a LifecycleListener that may be
 * replaced once, and takeCallback hands out pending LoadCallback entries when the client reports a
 * page finished or failed.
 */
package com.elravo.fzmobile.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class FzWebView extends WebView {
    /**
     * Shared by every instance; setListener compares the current listener against it by identity,
     * which is what allows exactly one replacement.
     */
    private static LifecycleListener DEFAULT_LISTENER = new DefaultWebViewListener();

    /**
     * Bound to the main looper in init; in edit mode init returns early, leaving this and
     * webViewClient null.
     */
    private Handler handler;
    /**
     * Keyed by callbackKey, host followed by path; takeCallback removes the entry, so a callback
     * is handed out at most once.
     */
    private Map<String,LoadCallback> callbacks = new HashMap<>();
    private volatile JsWebViewClient webViewClient;
    private LifecycleListener listener = DEFAULT_LISTENER;

    public FzWebView(Context context) {
        super(context);
        init();
    }

    public FzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FzWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Calls native js functions from WebView. Not interfering with WebView lifecycle
     * @param script to execute
     */
    public void executeJsAsync(final String script) {
        // TextUtils.isEmpty treats null as empty, so a null or empty script posts nothing.
        if (!TextUtils.isEmpty(script)) {
            // Posting to the main-looper handler runs the script on the UI thread even when this
            // is called from another thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    executeJs(script);
                }
            });
        }
    }

    private void executeJs(String script) {
        // Escapes percent signs so they survive the URL decoding of a javascript: URL; for example
        // "a%b" is sent as "a%25b".
        script = script.replace("%", "%25");
        // Calls the superclass directly: this class's loadUrl would parse the javascript: URL,
        // find no path and reset the client's base URL to "".
        super.loadUrl(MessageFormat.format("javascript:{0}", script));
    }

    @Override
    public void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        webViewClient.setBaseUrl(path != null ? url.substring(0, pathIndex(url, uri)) : "");
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        webViewClient.setBaseUrl(path != null ? url.substring(0, pathIndex(url, uri)) : "");
        super.loadUrl(url, additionalHttpHeaders);
    }

    private static int pathIndex(String url, Uri uri) {
        String scheme = uri.getScheme();
        int from = scheme != null ? scheme.length() + 1 : 0;
        if (url.startsWith("//", from)) {
            from += 2;
        }
        return url.indexOf(uri.getEncodedPath(), from);
    }

    /**
     * The current listener is checked before the argument, so a second call throws
     * UnsupportedOperationException even when passed null.
     */
    public void setListener(LifecycleListener listener) {
        if (this.listener != DEFAULT_LISTENER) {
            throw new UnsupportedOperationException("must be default listener");
        }
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        this.listener = listener;
    }

    /**
     * Called by JsWebViewClient on page finish and on error; returns null when nothing is
     * registered for the URI's host and path.
     */
    LoadCallback takeCallback(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri must not be null");
        }
        LoadCallback cb;
        String key = callbackKey(uri);
        if (callbacks.containsKey(key)) {
            cb = callbacks.get(key);
            callbacks.remove(key);
        } else {
            cb = null;
        }
        return cb;
    }

    LifecycleListener getListener() {
        return listener;
    }

    private String callbackKey(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri must not be null");
        }
        return uri.getHost() + uri.getPath();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        webViewClient = new JsWebViewClient(this);
        handler = new Handler(Looper.getMainLooper());

        setWebViewClient(webViewClient);
        setWebChromeClient(new LoggingWebChromeClient(this));

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(0x00000000);

        // Falls back to the external cache directory; app cache and file access are enabled only
        // when one of the two directories exists.
        File dir = getContext().getCacheDir();
        if (dir == null) {
            dir = getContext().getExternalCacheDir();
        }
        if (dir != null) {
            getSettings().setAppCachePath(dir.getAbsolutePath());
            dir = getContext().getFilesDir();
            getSettings().setAllowFileAccess(true);
            getSettings().setAppCacheEnabled(true);
        }

        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(-1);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setupTouch();
    }

    // Takes focus on touch down/up when the view does not have it yet
    private void setupTouch() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves every touch event to the WebView's normal handling, so
                // scrolling and clicks still work.
                return false;
            }
        });
    }
}
