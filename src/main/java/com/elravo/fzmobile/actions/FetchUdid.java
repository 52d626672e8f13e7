/*
 * Looks up a key in the global storage client for the current host and returns that key's value at
 * callback index 1. An empty key returns without any response; the global value passed to the
 * callback is not used.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;

import com.elravo.fzmobile.fzudid.GlobalStorageClient;
import com.elravo.fzmobile.fzudid.GlobalStorageClient.Callback;
import com.elravo.fzmobile.fzview.JsCommand;

/**
 * Gets value from global udid storage by key
 * Parameters: storage key
 * Callback idx: storage value (after fetch)
 */
public final class FetchUdid extends JsCommand {
    @Override
    protected void runCommand() {
        final String prefix = getStringArgument(0);
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        GlobalStorageClient.getFromGlobal(getContext(), getView().getHost().toString(), prefix, new Callback() {
            @Override
            public void onResult(String globalValue, String prefixValue) {
                respondString(prefixValue, 1);
            }
        });
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
