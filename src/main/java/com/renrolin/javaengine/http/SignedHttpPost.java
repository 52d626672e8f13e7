/*
 * Builds an HTTP POST, optionally with a URL-encoded form body, and OAuth-signs it with
 * RestApiConfig's key and secret.
 */
package com.renrolin.javaengine.http;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SignedHttpPost extends HttpPost {

    public SignedHttpPost(String url) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );
        try {
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SignedHttpPost(String url, List<BasicNameValuePair> params) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
            // The entity is set before sign() because signpost reads form-urlencoded body
            // parameters into the signature, so these pairs are signed.
            setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            consumer.sign(this);
        } catch (Exception e) {
            // A failure while building the body also skips signing, leaving a request with neither
            // body nor signature.
            e.printStackTrace();
        }
    }

}
