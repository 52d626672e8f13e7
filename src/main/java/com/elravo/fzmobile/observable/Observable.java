package com.elravo.fzmobile.observable;

/**
 * Something observers of type T register with to be told of its events.
 */
public interface Observable<T> {
    void addObserver(T observer);

    void removeObserver(T observer);
}
