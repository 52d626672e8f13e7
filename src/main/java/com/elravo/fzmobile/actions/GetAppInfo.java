/*
 * Answers at callback index 0 with the application info object that IntentLauncher.getAppInfo
 * builds from the current context.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.IntentLauncher;

/**
 * Returns application info in callback
 */
public final class GetAppInfo extends JsCommand {
    @Override
    protected void runCommand() {
        respondObject(IntentLauncher.getAppInfo(getContext()), 0);
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
