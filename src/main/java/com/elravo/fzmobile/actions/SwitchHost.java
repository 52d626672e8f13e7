/*
 * Re-initialises the view against a new host given in argument 0. The host is parsed as a URI and
 * wrapped, together with the view's game values provider, in a ServiceConfig. The view then
 * receives a back key press, is hidden through a ViewVisibility "hideView" command, and is
 * initialised with the new config, in that order. An empty host, a missing provider or a malformed
 * URI changes nothing.
 */
package com.elravo.fzmobile.actions;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.service.ServiceConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Switches view request host to specified in command
 */
public final class SwitchHost extends JsCommand {
    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    protected void runCommand() {
        final String host = getStringArgument(0);
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (getView().getGameValuesProvider() == null) {
            return;
        }
        try {
            URI uri = new URI(host);

            ServiceConfig service = new ServiceConfig(uri, getView().getGameValuesProvider());
            getView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            new ViewVisibility().execute(getController(), "hideView", new JSONArray());
            getView().init(service);

        } catch (URISyntaxException e) {
            log(Level.SEVERE, MessageFormat.format("Uri {0} for switching host is wrong.", host));
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
