package com.renrolin.javaengine.http;

import org.json.JSONObject;

/**
 * Outcome of one request. code stays 0 when no response status was read, and result is null
 * whenever status is EXCEPTION.
 */
public class RestHttpResult {

    public enum EResultStatus { SUCCESS, ERROR, EXCEPTION }
    
    /**
     *  http 코드
     */
    public int code;
    
    /**
     *  success, error, exception, provide result
     */
    public EResultStatus status;
    
    /**
     *  JSON Object
     */
    public JSONObject result;

}
