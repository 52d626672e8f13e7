/*
 * Builds an HTTP GET that is OAuth-signed in its constructor with RestApiConfig's consumer key and
 * secret.
 */
package com.renrolin.javaengine.http;

import java.net.URI;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SignedHttpGet extends HttpGet {


    public SignedHttpGet(String url) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
            // Errors from signing are only printed, so a returned request may carry no OAuth
            // header.
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs are added to the URL as its query, so the signature covers them.
     */
    public SignedHttpGet(String url, List<BasicNameValuePair> param) {
		super(url);
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
            // The query must be on the URI before sign() runs. Pairs are UTF-8 encoded, so name
            // "q" with value "a b" becomes "q=a+b", appended after '&' if url already has '?'.
            setURI(URI.create(url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(param, "UTF-8")));
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
