/*
 * Answers at callback index 0 with the device data object that ConnectionUtils.getDeviceData
 * builds from the current context.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.ConnectionUtils;

/**
 * Returns device data in callback
 */
public final class GetDeviceData extends JsCommand {
    @Override
    protected void runCommand() {
        respondObject(ConnectionUtils.getDeviceData(getContext()), 0);
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
