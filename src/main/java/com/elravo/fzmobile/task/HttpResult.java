/*
 * Mutable record of one response, filled by HttpManager; only doLoad's 2xx path sets stream.
 */
package com.elravo.fzmobile.task;

import java.io.InputStream;

public class HttpResult {
    public int statusCode;
    public String contentType;
    public int contentLength;
    public String body;
    public InputStream stream;
    public ResultStatus status;
}
