/*
 * Runs commands the page calls by name. execute stores the controller, the command name and the
 * JSON arguments. If fewer arguments arrived than the command requires, it logs the call and drops
 * it; otherwise runCommand runs at once, or through the controller's UI-thread runner when the
 * subclass reports itself deferred. Subclasses read arguments through index-checked getters that
 * fall back to null, false or 0. They answer the page by naming the argument that holds a callback
 * function name, which callJsCallback turns into a script run in the web view.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.fzmobile.cache.FzWebView;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents command callable from JavaScript
 *
 */
public abstract class JsCommand implements Runnable {

    /**
     * Six consecutive codes, 5000 through 5005, offered to subclasses; nothing in this class reads
     * them.
     */
    protected static final int CODE_FIRST = 5000;
    protected static final int CODE_SECOND = 5001;
    protected static final int CODE_THIRD = 5002;
    protected static final int CODE_FOURTH = 5003;
    protected static final int CODE_FIFTH = 5004;
    protected static final int CODE_SIXTH = 5005;

    /**
     * These three are set only by execute, so every getter that goes through the controller needs
     * execute to have run first.
     */
    private WebViewController controller;
    private String commandName;
    private JSONArray arguments;

    /**
     * Performs initialization and execution of the command
     * @param controller
     * @param command
     * @param arguments
     */
    public final void execute(WebViewController controller, String command, JSONArray arguments) {
        this.controller = controller;
        this.commandName = command;
        this.arguments = arguments;
        // A required count of 0 skips the check. With 2 required and arguments of length 1 (or
        // null, counted as 0), a severe entry is logged and runCommand never runs.
        if (getRequiredArgumentCount() > 0 && getArgumentCount() < getRequiredArgumentCount()) {
            log(Level.SEVERE, MessageFormat.format("Too few arguments passed. {0} required", getRequiredArgumentCount()));
        } else {
            // A deferred command runs inline when already on the main thread, otherwise it is
            // posted and may run after execute has returned.
            if (isDeferred()) {
                getController().runOnUiThread(this);
            } else {
                runCommand();
            }
        }
    }

    /**
     * Final, so posting the command as a Runnable always ends in runCommand.
     */
    @Override
    public final void run() {
        this.runCommand();
    }

    protected abstract void runCommand();

    protected boolean isDeferred() {
        return false;
    }

    protected int getRequiredArgumentCount() {
        return 0;
    }

    /**
     * Each getter first checks the index against the argument count, so a negative or too large
     * index yields the fallback instead of an exception.
     */
    protected JSONArray getArrayArgument(int index) {
        return index < getArgumentCount() && index >= 0 ? arguments.optJSONArray(index) : null;
    }

    protected boolean getBooleanArgument(int index) {
        return index < getArgumentCount() && index >= 0 && arguments.optBoolean(index);
    }

    protected int getIntArgument(int index) {
        // Out of range and non-numeric elements both give 0, which cannot be told apart from a
        // real 0.
        return index < getArgumentCount() && index >= 0 ? arguments.optInt(index) : 0;
    }

    protected long getLongArgument(int index) {
        return index < getArgumentCount() && index >= 0 ? arguments.optLong(index) : 0;
    }

    protected JSONObject getObjectArgument(int index) {
        return index < getArgumentCount() && index >= 0 && !arguments.isNull(index) ? arguments.optJSONObject(index) : null;
    }

    protected String getStringArgument(int index) {
        // The isNull test makes a JSON null come back as Java null, so ["a", null] gives null at
        // index 1 rather than the text "null" that optString would return.
        return index < getArgumentCount() && index >= 0 && !arguments.isNull(index) ? arguments.optString(index) : null;
    }

    protected int getArgumentCount() {
        // Arguments are null when the page sent no params array, which counts as zero.
        return arguments == null ? 0 : arguments.length();
    }

    /// Get method which calling command
    protected String getCommandName() {
        return commandName;
    }

    /// Get context for working
    protected Context getContext() {
        return getView().getContext();
    }

    /// Get controller method for command implementation
    protected WebViewController getController() {
        return controller;
    }

    /// Get view for manipulations
    protected FzView getView() {
        return getController().getView();
    }

    /// Get web view (infrastructure)
    protected FzWebView getWebView() {
        return getController().getWebView();
    }

    protected FzWebView getWebViewHost() {
        return getView().getSecondaryWebView();
    }

    protected void registerViewState() {
        // Only commands that also implement the listener are added, and the contains test stops a
        // second call from adding the same command twice.
        if ((this instanceof FzView.ViewStateListener) && !getView().getViewStateObservable().contains(this)) {
            getView().getViewStateObservable().add((FzView.ViewStateListener) this);
        }
    }

    protected void unregisterViewState() {
        if (this instanceof FzView.ViewStateListener) {
            getView().getViewStateObservable().remove(this);
        }
    }

    protected void log(Level level, String message) {
        logError(level, message, null);
    }

    protected void logError(Level level, String message, Throwable t) {
        // Null or empty messages are dropped; others are prefixed with the command name and cut to
        // their first 200 characters.
        if (!TextUtils.isEmpty(message)) {
            Logger.getLogger("FzClient").log(level, MessageFormat.format("FzClient.{0}: {1}",
                    getCommandName(),
                    message.substring(0, Math.min(message.length(), 200))), t);
        }
    }

    /**
     * Despite the name, the runnable runs inline when the caller is already on the main thread.
     */
    protected void post(Runnable runnable) {
        getController().runOnUiThread(runnable);
    }

    protected void sendConfirmation(String js, String key) {
        getView().getController().sendConfirmation(js, key);
    }

    /**
     * Callback strings
     */
    protected void respondBoolean(boolean response, int callbackIndex) {
        callJsCallback(Boolean.toString(response), callbackIndex);
    }

    protected void respondInt(int response, int callbackIndex) {
        callJsCallback(Integer.toString(response), callbackIndex);
    }

    protected void respondObject(Object response, int callbackIndex) {
        // A JSON object or array prints as JSON; any other object's toString text goes into the
        // script unchanged.
        callJsCallback(response == null ? "null" : response.toString(), callbackIndex);
    }

    protected void respondString(String response, int callbackIndex) {
        // Carriage returns are removed before quoting, so a CR LF pair reaches the callback as the
        // escaped newline in the literal "a\nb".
        callJsCallback(response == null ? "null" : JSONObject.quote(response
                .replace("\r", "")), callbackIndex);
    }

    protected void showNotification(FzNotification notification) {
        getView().setNotification(notification);
    }

    private void callJsCallback(String json, int callbackIndex) {
        // Only the upper bound is checked here; a negative index makes getStringArgument return
        // null, which lands in the empty-callback branch. A callback argument "cb" with response
        // true yields the script ;cb(true);.
        if (callbackIndex < getArgumentCount()) {
            String callbackName = getStringArgument(callbackIndex);
            if (!TextUtils.isEmpty(callbackName) && !callbackName.equals("null")) {
                String response = MessageFormat.format(";{0}({1});", callbackName,
                        json != null ? json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") : "null");
                getController().executeJs(response);
            } else {
                log(Level.SEVERE, "Callback is empty at index " + callbackIndex);
            }
        } else {
            log(Level.SEVERE, "Callback not found at index " + callbackIndex);
        }
    }
}
