// Stand-in for com.twitter.sdk.android.core.Result of the Twitter Kit (not served by any registry): the parsed
// answer of a request and the HTTP response it came in.
package com.twitter.sdk.android.core;

import retrofit.client.Response;

public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
