/*
 * Passes a named call and an optional argument array from JS to the app through the view's
 * observable. A result callback is attached only when a third argument exists; the result then
 * goes to callback index 2. If no observer handles the call, the answer is null right away. An
 * empty method name is only logged.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;

import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Requests any action/value realized in app-side
 * parameters: action name, args array (optional), need result flag(optional)
 */
public final class GameCall extends JsCommand implements GameCallCallback {

    @Override
    protected void runCommand() {
        final String method = getStringArgument(0);
        if (!TextUtils.isEmpty(method)) {
            final JSONArray arguments = getArrayArgument(1);
            final GameCallCallback callback = getArgumentCount() < 3 ? null : this;
            if (!getView().getObservable().notifyGameCall(method, arguments, callback)) {
                if (callback != null) {
                    callback.callbackResult(null);
                }
            }
        } else {
            log(Level.SEVERE, "BaseFzViewController.gameCall error: Game call with empty method");
        }

    }

    @Override
    public void callbackResult(Object result) {
        respondObject(result, 2);
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
