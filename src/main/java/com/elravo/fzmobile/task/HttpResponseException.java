/*
 * Carries a non-2xx HTTP result to synchronous callers, keeping the status code and using the
 * response body as the message; an empty or null body falls back to a text with the status, e.g.
 * "Http response returns with status 500".
 */
package com.elravo.fzmobile.task;

import android.text.TextUtils;

public class HttpResponseException extends Exception {
    private static final long serialVersionUID = -4208886297383375544L;

    private String message;
    private int statusCode;

    public HttpResponseException(HttpResult httpResult) {
        super();
        this.statusCode = httpResult.statusCode;
        this.message = httpResult.body;
    }

    public HttpResponseException(HttpResult httpResult, Throwable th) {
        super("", th);
        this.statusCode = httpResult.statusCode;
        this.message = httpResult.body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return "Http response returns with status " + statusCode;
        }
        return message;
    }
}
