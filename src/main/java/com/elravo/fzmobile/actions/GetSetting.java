/*
 * Looks up the value stored under the key in argument 0 and passes it to respondObject with index
 * 1, with null given as the default.
 */
package com.elravo.fzmobile.actions;

import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.fzview.JsCommand;

public final class GetSetting extends JsCommand {

    @Override
    public void runCommand() {
        final String key = getStringArgument(0);
        // A true third argument switches the read to the secondary store.
        if (getArgumentCount() > 2 && getBooleanArgument(2)) {
            respondObject(CacheStreamUtils.getSecondaryValue(getView().getContext(), key, null), 1);
        } else {
            respondObject(CacheStreamUtils.getValue(getView().getContext(), key, null), 1);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
