/*
 * Builds an HTTP DELETE and OAuth-signs it during construction with a new consumer made from
 * RestApiConfig's key and secret.
 */
package com.renrolin.javaengine.http;

import java.net.URI;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SignedHttpDelete extends HttpDelete {

    public SignedHttpDelete(String url) {
        super(url);
        // Signing with this consumer adds the OAuth Authorization header. No token is set, so only
        // the consumer credentials take part.
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
                );

        try {
            consumer.sign(this);
        } catch (Exception e) {
            // A signing failure is only printed, and the constructor still returns the request.
            e.printStackTrace();
        }
    }

    /**
     * Pairs are added to the URL as its query, so the signature covers them.
     */
    public SignedHttpDelete(String url, List<BasicNameValuePair> param) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
            // The separator is '&' when url already holds a query and '?' otherwise; for example,
            // "a?x=1" plus pair y=2 gives "a?x=1&y=2". If URI.create rejects the result, sign() is
            // skipped too and the request keeps the bare url.
            setURI(URI.create(url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(param, "UTF-8")));
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
