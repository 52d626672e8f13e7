package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

/**
 * Javascript will request login again(on error)
 */
public final class RetryLogin extends JsCommand {
    @Override
    protected void runCommand() {
        getView().retryLogin();
    }
}
