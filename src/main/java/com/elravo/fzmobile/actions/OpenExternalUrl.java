/*
 * Opens the URL in argument 0 through IntentLauncher, or only logs an error when it is null or
 * zero-length; neither path calls respondObject.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;

import com.elravo.fzmobile.utils.IntentLauncher;
import com.elravo.fzmobile.fzview.JsCommand;

import java.util.logging.Level;

public final class OpenExternalUrl extends JsCommand {

    @Override
    protected void runCommand() {
        final String url = getStringArgument(0);
        // TextUtils.isEmpty treats null and a zero-length string the same way.
        if (TextUtils.isEmpty(url)) {
            log(Level.SEVERE, "Url is empty");
        } else {
            log(Level.FINE, "Open external url: " + url);
            IntentLauncher.openUrl(getContext(), url);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }

}
