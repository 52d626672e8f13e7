/*
 * Stores the string in argument 1 under the key in argument 0 and logs only the key, never the
 * value; it calls no respondObject.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.fzview.JsCommand;

import java.util.logging.Level;

public final class SetSetting extends JsCommand {

    @Override
    public void runCommand() {
        final String key = getStringArgument(0);
        final String value = getStringArgument(1);
        log(Level.INFO, "Set " + key);
        // A true third argument writes to the secondary store, the same one GetSetting reads with
        // that flag.
        if (getArgumentCount() > 2 && getBooleanArgument(2)) {
            CacheStreamUtils.setSecondaryValue(getView().getContext(), key, value);
        } else {
            CacheStreamUtils.setValue(getView().getContext(), key, value);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
