/*
 * Stores argument 1 under the key in argument 0 in the global storage client for the current host.
 * An empty key stores nothing; the value is passed as given, and only the key is logged.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;

import com.elravo.fzmobile.fzudid.GlobalStorageClient;
import com.elravo.fzmobile.fzview.JsCommand;

import java.util.logging.Level;

/**
 * Sets global common value by key.
 * Parameters: key, value
 */
public final class SetGlobalValue extends JsCommand {
    @Override
    protected void runCommand() {
        String key = getStringArgument(0);
        String value = getStringArgument(1);
        if (!TextUtils.isEmpty(key)) {
            log(Level.INFO, "Set global " + key);
            GlobalStorageClient.setInGlobal(getContext(), getView().getHost().toString(), key, value);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
