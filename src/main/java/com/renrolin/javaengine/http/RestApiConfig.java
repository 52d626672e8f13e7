/*
 * Holds the OAuth consumer key and secret that the Signed* requests sign with, and the JSON key
 * names.
 */
package com.renrolin.javaengine.http;

public class RestApiConfig {

    public final static String OAUTH_KEY = "";
    public final static String OAUTH_SECRET = "";

    public final static String API_SUCCESS_DATA = "data";
    public final static String API_ERROR_DATA = "error";

}
