/*
 * Applies a web bundle fetched from a URL argument and then reloads the SDK view. The URL is
 * resolved against the view's host and handed to WebBundleCache.applyBundleAsync. On success, the
 * optional bundle name in argument 1 is stored, and a snapshot-overlay "sdkReload" action is
 * posted to the UI thread while the callback thread waits for it. Failures, including an empty
 * URL, are reported as a JSON object at callback index 2, but only when the caller passed more
 * than two arguments.
 */
package com.elravo.fzmobile.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.cache.WebBundleCache;
import com.elravo.fzmobile.cache.WebBundleCache.ApplyCallback;

import java.io.IOException;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads web-bundle from given url, applies it and reloads the sdk.
 * On error notifies callback with object (url, successFlag, errorObject) if there is third argument in user call
 */
public final class BundleLoader extends JsCommand {
    @Override
    protected void runCommand() {
        final String bundleUrl = getStringArgument(0);
        // An empty or null URL is rejected with error code 1 before any cache work starts; without
        // a third argument the command ends with no response.
        if (TextUtils.isEmpty(bundleUrl)) {
            if (getArgumentCount() > 2) {
                try {
                    respondObject(new JSONObject()
                            .put("url", bundleUrl)
                            .put("success", false)
                            .put("error", new JSONObject()
                                    .put("code", 1)
                                    .put("class", "WrongArgumentsException")
                                    .put("message", "Bundle url is empty")
                            ), 2);
                } catch (JSONException e) {
                    logError(Level.SEVERE, "JSON serialization error", e);
                }

            }
            return;
        }
        // A relative path is resolved under the view host before it is parsed as an Android Uri,
        // so callers may pass either relative or absolute bundle URLs.
        WebBundleCache.applyBundleAsync(getContext(), Uri.parse(getView().getHost().resolve(bundleUrl).toString()), new ApplyCallback() {
            @Override
            public void onSuccess() {
                final String currentBundle = BundleLoader.this.getStringArgument(1);
                // When argument 1 is empty, the previously stored "currentBundle" value is left as
                // it is.
                if (!TextUtils.isEmpty(currentBundle)) {
                    CacheStreamUtils.setValue(BundleLoader.this.getContext(), "currentBundle", currentBundle);
                }

                // Blocks until the reload has run on the UI thread
                final Object lock = new Object();
                // The lock is held while posting, so the runnable's notifyAll cannot run until
                // wait releases the monitor; the wakeup therefore cannot happen before the wait
                // starts.
                synchronized (lock) {
                    BundleLoader.this.post(new Runnable() {
                        @Override
                        public void run() {
                            new SnapshotOverlayAction().execute(BundleLoader.this.getController(), "sdkReload", new JSONArray());
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early; it is logged, and onSuccess returns
                        // without knowing whether the reload has run.
                        logError(Level.SEVERE, "Can't wait UI thread", e);
                    }
                }
            }

            @Override
            public void onError(IOException e) {
                logError(Level.SEVERE, "I/O error on aplying bundle " + bundleUrl, e);
                // I/O failures use error code 10 and carry the exception message; like the
                // empty-URL case, they are sent only when there is a third argument.
                if (BundleLoader.this.getArgumentCount() > 2) {
                    try {
                        BundleLoader.this.respondObject(new JSONObject()
                                .put("url", bundleUrl)
                                .put("success", false)
                                .put("error", new JSONObject()
                                        .put("code", 10)
                                        .put("class", "IOException")
                                        .put("message", e.getMessage())
                                ), 2);
                    } catch (JSONException e1) {
                        logError(Level.SEVERE, "JSON serialization error", e1);
                    }
                }
            }
        });
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
