/*
 * Answers any call with the integer 0 at callback index 0, without reading the arguments.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

/**
 * Returns 0 to js side in callback
 */
public final class EmptyResult extends JsCommand {
    @Override
    protected void runCommand() {
        respondInt(0, 0);
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
