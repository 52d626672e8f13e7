package com.elravo.fzmobile.exceptions;

public class FzException extends Exception {
    private static final long serialVersionUID = 1L;

    public FzException(String message) {
        super(message);
    }
}
