/*
 * Single-method callback that receives one text message.
 */
package com.elravo.fzmobile.fzview;

public interface StringCallback {
    void onMessage(String message);
}
