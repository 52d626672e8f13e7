package com.elravo.fzmobile.facebook;

/**
 * The answer of a Facebook login asked for by the page.
 */
public interface FacebookCallback {
    void onError();

    void onSuccess(String accessToken);
}
