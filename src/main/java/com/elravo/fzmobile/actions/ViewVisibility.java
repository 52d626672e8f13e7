/*
 * Shows or hides the controller's web view according to the command name, "showView" or
 * "hideView"; any other name does nothing.
 */
package com.elravo.fzmobile.actions;

import android.view.View;

import com.elravo.fzmobile.fzview.JsCommand;

/**
 * Changes visibility of the web view corresponding to Controller
 * Actions are showView and hideView
 */
public final class ViewVisibility extends JsCommand {
    static final String SHOW_VIEW_ACTION = "showView";
    static final String HIDE_VIEW_ACTION = "hideView";

    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    public void runCommand() {
        if (getCommandName().equals(SHOW_VIEW_ACTION)) {
            // The show notification fires only on a change from not visible, while visibility,
            // layout and focus are applied on every show call.
            if (getWebView().getVisibility() != View.VISIBLE) {
                getView().getObservable().notifyShow();
            }
            getWebView().setVisibility(View.VISIBLE);
            getWebView().requestLayout();
            getWebView().requestFocus(View.FOCUS_DOWN);
        } else if (getCommandName().equals(HIDE_VIEW_ACTION)) {
            // Hiding an already hidden view does nothing, so notifyHide fires only on a change
            // from visible.
            if (getWebView().getVisibility() == View.VISIBLE) {
                getWebView().setVisibility(View.INVISIBLE);
                getWebView().requestLayout();
                getView().getObservable().notifyHide();
            }
        }
    }
}
