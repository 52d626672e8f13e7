/*
 * Reports the view's width and height in density-independent pixels at callback index 0.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.fzview.JsCommand;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets view size in density-independent pixels and returns in callback
 */
public final class GetScreenSize extends JsCommand {
    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    protected void runCommand() {
        // Pixel sizes are divided by the display density and sent as floats without rounding: a
        // 1080 px wide view at density 3.0 is reported as width 360.0.
        final float density = getContext().getResources().getDisplayMetrics().density;
        try {
            respondObject(new JSONObject()
                    .put("width", getView().getWidth() / density)
                    .put("height", getView().getHeight() / density), 0);

        } catch (JSONException e) {
            logError(Level.SEVERE, "JSON serialization error", e);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
