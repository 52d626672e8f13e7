/*
 * Logs a message from JS at FINE level, then hands the same text to every observer registered in
 * the controller's view-state observers, in the order the observer list returns them.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.fzview.StringCallback;

import java.util.logging.Level;

/**
 * Log given javascript log message and pass it to registered listeners
 */
public final class LogMessage extends JsCommand {
    @Override
    protected void runCommand() {
        final String message = getStringArgument(0);
        log(Level.FINE, message);

        for (final StringCallback listener : getController().getViewStateObservers().getObservers()) {
            listener.onMessage(message);
        }
    }
    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
