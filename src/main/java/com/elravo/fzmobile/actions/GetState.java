package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

/**
 * Command gets controller state and returns in callback
 */
public final class GetState extends JsCommand {

    @Override
    protected void runCommand() {
        respondObject(getController().getState(), 0);
    }
    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
