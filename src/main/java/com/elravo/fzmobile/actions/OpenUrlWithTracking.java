/*
 * Launches openUrl in an external activity and then, if a trackingUrl is given, requests it
 * through a Runnable handed to HttpManager's execute, following its redirects by hand. runCommand
 * parses the JSON options. The Runnable creates each connection with openConnection and recurses
 * through followRedirects, sharing one redirect counter across the hops. Each outcome goes back
 * through respondObject at index 1, either as an empty object for success or as a buildError
 * envelope for failure.
 */
package com.elravo.fzmobile.actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.task.HttpManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenUrlWithTracking extends JsCommand {

    /**
     * HTTP failures are reported as 1000 plus the status, so 404 becomes 1404. Codes 1001–1003
     * cover the tracking request and 2001–2003 cover launching openUrl.
     */
    private static final int HTTP_ERROR_OFFSET = 1000;
    private static final int CONNECT_ERROR = 1001;
    private static final int OPEN_CONNECTION_ERROR = CONNECT_ERROR + 1;
    private static final int MAX_REDIRECTS_ERROR = OPEN_CONNECTION_ERROR + 1;

    private static final int NO_URL_ERROR = 2001;
    private static final int OPEN_URL_ERROR = NO_URL_ERROR + 1;
    private static final int ACTIVITY_NOT_FOUND_ERROR = OPEN_URL_ERROR + 1;

    @Override
    protected void runCommand() {
        final JSONObject content = getObjectArgument(0);
        // A null argument ends the command without any response.
        if (content == null) {
            return;
        }
        // Timeout is in seconds and is converted to milliseconds in openConnection. An absent or
        // non-numeric value gives 0, which leaves the connection's default timeouts in place.
        final int timeout = content.optInt("timeout");
        final int tmpMaxRedirects;
        // An explicit maxRedirects is kept even when it is 0, in which case any redirect errors at
        // once. Only an absent key falls back to 10.
        if (content.has("maxRedirects")) {
            tmpMaxRedirects = content.optInt("maxRedirects");
        } else {
            tmpMaxRedirects = 10;
        }
        ArrayList<String> domains = null;
        JSONArray jsonDomainToStop = content.optJSONArray("domainToStop");
        if (jsonDomainToStop != null) {
            domains = new ArrayList<>(jsonDomainToStop.length());
            for (int i = 0; i < jsonDomainToStop.length(); i++) {
                domains.add(jsonDomainToStop.optString(i));
            }
        }
        final String trackingUrl = content.optString("trackingUrl");
        final String openUrl = content.optString("openUrl");
        if (TextUtils.isEmpty(openUrl)) {
            respondObject(buildError(NO_URL_ERROR, "No open url", "WrongArgumentsException"), 1);
            return;
        }
        // Final copy so the anonymous Runnable can capture the stop list; null means there are no
        // stop domains.
        final ArrayList<String> stopDomains = domains;
        // openUrl is launched before any tracking, so a failure here skips tracking. It responds
        // with 2003 when no activity handles the URI and 2002 for any other exception.
        try {
            final Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setData(Uri.parse(openUrl));
            getContext().startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            respondObject(buildError(ACTIVITY_NOT_FOUND_ERROR, e.getMessage(), e.getClass().getName()), 1);
            logError(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed with exception", e);
            return;
        } catch (final Exception e) {
            respondObject(buildError(OPEN_URL_ERROR, e.getMessage(), e.getClass().getName()), 1);
            logError(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed with exception", e);
            return;
        }
        // Without a tracking URL the command succeeds right after the launch.
        if (TextUtils.isEmpty(trackingUrl)) {
            respondObject(new JSONObject(), 1);
            return;
        }
        HttpManager.getInstance().execute(new Runnable() {
            // Held on the Runnable so the count carries across the recursive followRedirects
            // calls.
            private int redirectCount = 0;
            @Override
            public void run() {
                if (!TextUtils.isEmpty(trackingUrl)) {
                    final HttpURLConnection connection = openConnection(trackingUrl);
                    followRedirects(connection);
                }
            }

            private void followRedirects(HttpURLConnection connection) {
                if (connection == null) {
                    return;
                }
                String locationHeader = null;
                try {
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                    // Only 2xx and 301–307 continue. Any other status, such as 500, is reported as
                    // 1500 with the server's message.
                    if (responseCode >= 200 && responseCode < 300) {
                        // 2**
                        respondObject(new JSONObject(), 1);
                        return;
                    } else if (responseCode >= 301 && responseCode <= 307) {
                        // redirect, handled below
                    } else {
                        respondObject(buildError(HTTP_ERROR_OFFSET + connection.getResponseCode(), connection.getResponseMessage(), "HttpException"), 1);
                        return;
                    }
                    locationHeader = connection.getHeaderField("Location");
                    // A redirect status with no Location header counts as success.
                    if (locationHeader == null) {
                        respondObject(new JSONObject(), 1);
                        return;
                    }
                    if (stopDomains != null && stopDomains.size() > 0 && !TextUtils.isEmpty(locationHeader)) {
                        for (String stopUrl : stopDomains) {
                            if (locationHeader.startsWith("http://" + stopUrl) ||
                                    locationHeader.startsWith("https://" + stopUrl) ||
                                    locationHeader.startsWith("//" + stopUrl)) {
                                respondObject(new JSONObject(), 1);
                                locationHeader = null;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A connect or read failure reports 1001 and clears locationHeader, so nothing
                    // is followed.
                    respondObject(buildError(CONNECT_ERROR, e.getMessage(), e.getClass().getName()), 1);
                    logError(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed connect", e);
                    locationHeader = null;
                } finally {
                    // Runs on every path, including the early returns above.
                    connection.disconnect();
                }
                if (locationHeader != null) {
                    if (locationHeader.startsWith("//")) {
                        locationHeader = connection.getURL().getProtocol() + ":" + locationHeader;
                    }
                }
                String safeLocationHeader = null;
                if (locationHeader != null) {
                    // Relative or non-HTTP locations are not followed, and the chain ends as a
                    // success.
                    if (locationHeader.startsWith("http://") || locationHeader.startsWith("https://")) {
                        safeLocationHeader = locationHeader;
                    } else {
                        respondObject(new JSONObject(), 1);
                    }
                }
                // Example with maxRedirects 2: the first and second redirects raise the count to 1
                // and 2 and are followed; the third raises it to 3 and reports 1003.
                redirectCount++;
                if (!TextUtils.isEmpty(safeLocationHeader)) {
                    if (redirectCount <= tmpMaxRedirects) {
                        final HttpURLConnection newConnection = openConnection(safeLocationHeader);
                        followRedirects(newConnection);
                    } else {
                        respondObject(buildError(MAX_REDIRECTS_ERROR, MessageFormat.format("Max redirects {0} was exceeded", tmpMaxRedirects), "ConnectionException"), 1);
                        return;
                    }
                }
            }

            // Reports 1002 and returns null when the URL is malformed or the connection cannot be
            // created, and followRedirects then does nothing.
            private HttpURLConnection openConnection(String url) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (timeout > 0) {
                        connection.setConnectTimeout(timeout * 1000);
                        connection.setReadTimeout(timeout * 1000);

                    }
                    // Automatic redirects are disabled so each hop passes through the stop-domain
                    // and count checks.
                    connection.setInstanceFollowRedirects(false);
                } catch (Exception e) {
                    respondObject(buildError(OPEN_CONNECTION_ERROR, e.getMessage(), e.getClass().getName()), 1);
                    logError(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed open connection", e);
                    return null;
                }
                return connection;
            }
        });
    }

    /**
     * Wraps the three fields as {"error": {code, message, type}}. If a put throws, the unwrapped
     * and possibly partial object is returned instead.
     */
    public static JSONObject buildError(int code, String message, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("type", type);
            jsonObject = new JSONObject().put("error", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
