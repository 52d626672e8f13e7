/*
 * Receives the outcome of HttpManager's asynchronous requests on a pool thread.
 */
package com.elravo.fzmobile.task;

public interface HttpCallback {
    void onSuccess(HttpResult httpResult);

    void onFailure(HttpResult httpResult);
}
