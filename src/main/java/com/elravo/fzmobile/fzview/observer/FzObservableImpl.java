/*
 * Fans view events out to registered FzObserver instances held in an ObserverSet. Each observer
 * call has its own try/catch, so a failing observer is logged and the rest still run. Most notify
 * methods call every observer. The Facebook token request stops at the first observer that returns
 * normally, and the game call reports whether any observer handled it without throwing. The set is
 * a CopyOnWriteArraySet, so each loop walks a snapshot, and adding or removing an observer from
 * inside a callback takes effect only on the next notification.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.FzNotification;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class FzObservableImpl {
    private final Logger logger = Logger.getLogger("FzObservableImpl");
    /**
     * ObserverSet ignores a second add of the same observer, so each observer is notified once per
     * event.
     */
    private ObserverSet<FzObserver> observers = new ObserverSet<FzObserver>();

    public void addObserver(FzObserver observer) {
        this.observers.addObserver(observer);
    }

    public void notifyFacebookTokenRequested(String token, List<String> permissions, FacebookConnector connector) {
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onFacebookTokenRequested(token, permissions, connector);
                // Returning here delivers the token request to a single observer: the first one in
                // iteration order that does not throw. If every observer throws or none is
                // registered, nothing receives it.
                return;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onFacebookTokenRequested", e);
            }
        }
    }

    public boolean notifyGameCall(String cmd, JSONArray params, GameCallCallback callback) {
        boolean any_catch = false;
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onGameCall(cmd, params, callback);
                // This is set only after onGameCall returns normally. The result is false with no
                // observers or when every one threw, and true if at least one succeeded.
                any_catch = true;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onGameCall with name " + cmd, e);
            }
        }
        return any_catch;
    }

    /**
     * The view changed without the page's hideView: the back key dismissed its reload, and it stays hidden.
     */
    public void notifyChanged() {
        notifyHide();
    }

    public void notifyHide() {
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onHide();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onHide", e);
            }
        }
    }

    public void notifyNotification(FzNotification notification) {
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onNotification(notification);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onNotification", e);
            }
        }
    }

    public void notifyShow() {
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onShow();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onShow", e);
            }
        }
    }

    public void notifyUserReward(String sku, int count) {
        for (FzObserver observer : observers.getObservers()) {
            try {
                observer.onUserReward(sku, count);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onUserReward", e);
            }
        }
    }

    public void removeObserver(FzObserver observer) {
        this.observers.removeObserver(observer);
    }
}
