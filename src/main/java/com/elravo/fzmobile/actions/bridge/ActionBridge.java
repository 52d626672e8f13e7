package com.elravo.fzmobile.actions.bridge;

import com.elravo.fzmobile.fzview.JsCommand;

import java.util.Map;

/**
 * The page's command names, each with the action class that runs it.
 */
public interface ActionBridge {
    Map<String, Class<? extends JsCommand>> getCommands();
}
