package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.observable.Observable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Wrapper for working with thread safe set of observers
 *
 * @param <T> type of observer to notify
 */
public class ObserverSet<T> implements Observable<T> {
    /**
     * A copy-on-write set lets notify loops iterate over a snapshot while observers are added or
     * removed from other threads.
     */
    private Set<T> observers = new CopyOnWriteArraySet<T>();

    @Override
    public void addObserver(T observer) {
        // Adding an observer that is already present leaves the set unchanged, so it is still
        // notified once per event.
        if (!observers.contains(observer))
            observers.add(observer);
    }

    @Override
    public void removeObserver(T observer) {
        if (observers.contains(observer))
            observers.remove(observer);
    }

    /**
     * Get set of observers
     *
     * @return {@link Set} of observers
     */
    public Set<T> getObservers() {
        return observers;
    }

}
