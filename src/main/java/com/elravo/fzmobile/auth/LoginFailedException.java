package com.elravo.fzmobile.auth;

/**
 * The portal login failed; the code is one of Constants.ERROR_CODE_*.
 */
public class LoginFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public LoginFailedException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
