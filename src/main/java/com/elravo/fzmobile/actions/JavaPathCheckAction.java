/*
 * Handles a one-argument command: a non-empty argument is passed with the context to
 * IntentLauncher.openApplication, and an empty argument or a false result is only logged as
 * severe.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.IntentLauncher;

import java.util.logging.Level;

public final class JavaPathCheckAction extends JsCommand {

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }

    @Override
    protected void runCommand() {
        String javapath = getStringArgument(0);
        if(TextUtils.isEmpty(javapath)) {
            log(Level.SEVERE, "Javapath is empty");
            return;
        }
        if(!IntentLauncher.openApplication(getContext(), javapath)) {
            log(Level.SEVERE, "Application not found: " + javapath);
        }
    }
}
