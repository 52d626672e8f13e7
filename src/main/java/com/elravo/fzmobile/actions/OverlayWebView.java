/*
 * Shows HTML from argument 0 in an overlay web view positioned by the optional margins in argument
 * 2, and reports its life through status objects at callback index 3. runCommand sets this object
 * as the web view's listener, sizes the view and loads the HTML under the host base URL.
 * onPageFinished then shows it and schedules an automatic hide after the time in argument 1. A
 * navigation away or a load error hides and removes it early. When no web view is available, the
 * status is "busy".
 */
package com.elravo.fzmobile.actions;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.cache.FzWebView;
import com.elravo.fzmobile.cache.LifecycleListener;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows server message window.
 * Parameters: html content, time to show in millisec, margin settings
 * Callback idx: get "show" status flag and later status flags by user action or timeout
 */
public final class OverlayWebView extends JsCommand implements LifecycleListener {
    private static final int DEFAULT_HIDE_DELAY_MS = 10000;
    /**
     * Base URL the HTML is loaded under; it is set in runCommand and used by the listener methods
     * to tell the loaded page apart from later navigations.
     */
    private String baseUrl;

    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    protected void runCommand() {
        final FzWebView webView = getWebViewHost();
        if (webView != null) {
            webView.setListener(this);
            final JSONObject margins = getObjectArgument(2);
            if (margins != null) {
                final float density = getContext().getResources().getDisplayMetrics().density;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                try {
                    // Missing edges are derived in dp from the others: {right: 300, width: 200}
                    // gives left 100, and with no width an edge falls back to the view's own
                    // bounds. Left and top are filled before right and bottom, so right or bottom
                    // can be computed from a derived left or top.
                    if (!margins.has("left")) {
                        margins.put("left", (margins.has("width") && margins.has("right"))
                                ? (double) (margins.optInt("right") - margins.optInt("width"))
                                : getView().getLeft() / density);
                    }
                    if (!margins.has("right")) {
                        margins.put("right", margins.has("width")
                                ? (double) (margins.optInt("left") + margins.optInt("width"))
                                : getView().getRight() / density);
                    }
                    if (!margins.has("top")) {
                        margins.put("top", (margins.has("height") && margins.has("bottom"))
                                ? (double) (margins.optInt("bottom") - margins.optInt("height"))
                                : getView().getTop() / density);
                    }
                    if (!margins.has("bottom")) {
                        margins.put("bottom", margins.has("height")
                                ? (double) (margins.optInt("top") + margins.optInt("height"))
                                : getView().getBottom() / density);
                    }
                } catch (JSONException e) {
                    logError(Level.SEVERE, "JSON serialization error", e);
                }
                // "right" and "bottom" are edge positions, so they become margins measured from
                // the far side. At density 2 in a 720 px wide view, left 10 and right 300 give a
                // left margin of 20 px and a right margin of 120 px.
                params.setMargins(
                        (int) (margins.optInt("left") * density),
                        (int) (margins.optInt("top") * density),
                        getView().getWidth() - (int) (margins.optInt("right") * density),
                        getView().getHeight() - (int) (margins.optInt("bottom") * density)
                );
                webView.setLayoutParams(params);
            }
            baseUrl = getView().getHost().toString() + '/';
            webView.loadDataWithBaseURL(
                    baseUrl,
                    getStringArgument(0),
                    "text/html",
                    "UTF-8",
                    null
            );

        } else {
            try {
                respondObject(new JSONObject()
                        .put("status", "busy"), 3);
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }
    }

    @Override
    public void onPageFinished(final FzWebView webView, String url) {
        // Only the finish of the loaded HTML page counts; finishes for other URLs are ignored.
        if (!baseUrl.equals(url)) {
            return;
        }
        webView.setVisibility(View.VISIBLE);

        int duration = getIntArgument(1);
        // A zero or negative duration falls back to the 10 second default.
        if (duration <= 0) {
            duration = DEFAULT_HIDE_DELAY_MS;
        }
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "hide" status is sent only if nothing hid the view earlier; the view is
                // removed in both cases.
                if (webView.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.INVISIBLE);
                    try {
                        respondObject(new JSONObject().put("status", "hide"), 3);
                    } catch (JSONException e) {
                        logError(Level.SEVERE, "JSON serialization error", e);
                    }
                }
                getView().removeView(webView);
            }
        }, duration);

        try {
            respondObject(new JSONObject().put("status", "show"), 3);
        } catch (JSONException e) {
            logError(Level.SEVERE, "JSON serialization error", e);
        }
    }

    @Override
    public void onPageStarted(FzWebView webView, String clickedUrl, Bitmap imageData) {
        // Anything left after removing the base URL marks a navigation started from the page. For
        // example, the base URL followed by "#offer" leaves "#offer", which is sent as the "hash"
        // of a "user_click" status; an empty remainder is the page itself and is ignored.
        final String wStringData = clickedUrl.replaceFirst(baseUrl, "");
        if (!TextUtils.isEmpty(wStringData)) {
            webView.setVisibility(View.INVISIBLE);
            getView().removeView(webView);
            try {
                respondObject(new JSONObject().put("status", "user_click").put("hash", wStringData), 3);
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }
    }

    @Override
    public void onReceivedError(final FzWebView webView, String failingUrl, int error) {
        // A load error hides and removes the view and reports "dismiss" with the web view's error
        // code.
        webView.setVisibility(View.INVISIBLE);
        getView().removeView(webView);
        try {
            respondObject(new JSONObject()
                    .put("status", "dismiss")
                    .put("error", new JSONObject()
                            .put("code", error)
                            .put("message", "Loading error")), 3);
        } catch (JSONException e) {
            logError(Level.SEVERE, "JSON serialization error", e);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 4;
    }
}
