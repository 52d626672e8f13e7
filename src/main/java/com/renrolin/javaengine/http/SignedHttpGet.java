package com.renrolin.javaengine.http;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * GET request signed with the shared OAuth consumer as it is built.
 */
public class SignedHttpGet extends HttpGet {


    public SignedHttpGet(String url) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        // A signing failure is only logged, and the request is returned without OAuth headers.
        try {
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs become HttpParams on the request, not query parameters, so the signature covers the
     * URL as passed in.
     */
    public SignedHttpGet(String url, List<BasicNameValuePair> param) {
		super(url);
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
        	HttpParams params = new BasicHttpParams();
    		
            // A null list throws inside the try and leaves the request unsigned.
            for(BasicNameValuePair pair : param) {
            	params.setParameter(pair.getName(), pair.getValue()); 
            }
            
            this.setParams(params);
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
