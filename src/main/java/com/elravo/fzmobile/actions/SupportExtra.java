package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.CacheStreamUtils;

/**
 * Gets supportExtra string value, returns value at once in callback
 */
public final class SupportExtra extends JsCommand {
    @Override
    public void runCommand() {
        respondString(CacheStreamUtils.getValue(getView().getContext(), "supportExtra", "null"), 0);
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
