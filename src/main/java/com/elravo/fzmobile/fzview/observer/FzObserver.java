package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.FzNotification;

import java.util.List;

import org.json.JSONArray;

/**
 * The game's side of the portal: told when the page shows or hides, and asked for game calls and Facebook tokens.
 */
public interface FzObserver {
    void onFacebookTokenRequested(String appId, List<String> permissions, FacebookConnector connector);

    /**
     * callback is null when the page wants no answer.
     */
    void onGameCall(String method, JSONArray params, GameCallCallback callback);

    void onHide();

    void onNotification(FzNotification notification);

    void onShow();

    void onUserReward(String sku, int count);
}
