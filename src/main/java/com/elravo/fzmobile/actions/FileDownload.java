/*
 * Downloads one URL or an array of URLs into the web-bundle cache on the HttpManager executor,
 * then answers at callback index 1 with a result object per URL. Each URL is resolved against the
 * view host and cached by WebBundleCache.cacheResource, which reports progress back through
 * onProgress. That method turns progress into throttled download-progress events for the JS side.
 * Both the result and the progress events are sent only when a second argument is present.
 */
package com.elravo.fzmobile.actions;

import android.net.Uri;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.fzview.NativeEvent;
import com.elravo.fzmobile.task.HttpManager;
import com.elravo.fzmobile.task.HttpResponseException;
import com.elravo.fzmobile.cache.WebBundleCache;
import com.elravo.fzmobile.cache.WebBundleCache.ProgressListener;

import java.io.IOException;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads resources into cache. Parameters: url or list of urls.
 * Callback idx: status flag
 */
public final class FileDownload extends JsCommand implements ProgressListener {
    /**
     * Time of the last progress event sent, in epoch milliseconds; starting at 0 lets the first
     * progress report pass the time check.
     */
    private long lastProgressTime = 0;
    /**
     * Set by downloadFile before each download and read by onProgress to label events; volatile so
     * the latest value is visible across threads.
     */
    private volatile String currentFile;

    @Override
    protected void runCommand() {
        HttpManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final JSONArray resources = getArrayArgument(0);
                if (resources != null) {
                    final JSONArray files = new JSONArray();
                    for (int i = 0; i < resources.length(); i++) {
                        final String url = resources.optString(i);
                        try {
                            // downloadFile catches I/O and HTTP failures itself, so one failed URL
                            // adds an error entry and the loop goes on with the rest, keeping
                            // results in input order.
                            files.put(downloadFile(url));
                        } catch (JSONException e) {
                            logError(Level.SEVERE, "JSON serialization error", e);
                        }
                    }
                    if (getArgumentCount() > 1) {
                        respondObject(files, 1);
                    }
                } else {
                    final String file = getStringArgument(0);
                    // A null string argument produces no download and no response.
                    if (file != null) {
                        try {
                            final JSONObject wResult = downloadFile(file);
                            if (getArgumentCount() > 1) {
                                respondObject(wResult, 1);
                            }
                        } catch (JSONException e) {
                            logError(Level.SEVERE, "JSON serialization error", e);
                        }
                    }
                }
            }
        });
    }

    private JSONObject downloadFile(String file) throws JSONException {
        JSONObject resultJson;
        currentFile = file;
        try {
            WebBundleCache.cacheResource(getContext(), Uri.parse(getView().getHost().resolve(file).toString()), this);
            resultJson = new JSONObject().put("url", file).put("success", true);
        } catch (IOException e) {
            logError(Level.SEVERE, "I/O error on loading " + file, e);
            resultJson = new JSONObject()
                    .put("url", file)
                    .put("success", false)
                    .put("error", new JSONObject()
                            .put("code", 10)
                            .put("message", "I/O exception: " + e.getMessage()));
        } catch (HttpResponseException e) {
            // HTTP failures use the response status code as the error code, e.g. 404, instead of
            // the fixed code 10 used for I/O errors.
            logError(Level.SEVERE, "Http error on loading " + file, e);
            resultJson = new JSONObject()
                    .put("url", file)
                    .put("success", false)
                    .put("error", new JSONObject()
                            .put("code", e.getStatusCode())
                            .put("message", e.getMessage()));
        }
        return resultJson;
    }

    @Override
    public void onProgress(int percent) {
        final long currentTime = System.currentTimeMillis();
        // At most one event goes out per 1.5 s. After an event at time T, a report at T+1000 ms is
        // dropped and one at T+1600 ms is sent; a 100 percent report is sent regardless, so the
        // final state always reaches JS.
        if (getArgumentCount() > 1 && (percent == 100 || currentTime - lastProgressTime > 1500)) {
            lastProgressTime = currentTime;
            try {
                getController().executeJs(
                        getController().buildEventCall(
                                NativeEvent.NATIVE_FILE_DOWNLOAD_PROGRESS,
                                new JSONObject()
                                        .put("url", currentFile)
                                        .put("progress", percent)
                        )
                );
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
