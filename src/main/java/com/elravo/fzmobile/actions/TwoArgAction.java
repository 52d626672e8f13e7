/*
 * Passes its first and second string arguments to sendConfirmation; getRequiredArgumentCount asks
 * for one argument.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

public final class TwoArgAction extends JsCommand {

    @Override
    protected void runCommand() {
        sendConfirmation(getStringArgument(0), getStringArgument(1));
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
