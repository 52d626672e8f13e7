/*
 * Deferred command that needs one argument; runCommand only reads that argument through
 * getBooleanArgument.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

public final class ZeroArgAction extends JsCommand {


    @Override
    protected void runCommand() {
        getBooleanArgument(0);
    }

    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
