package com.elravo.fzmobile.common;

/**
 * A value shared between threads: each get sees the last set.
 */
public class ObservableValue<T> {
    private volatile T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
