package com.renrolin.javaengine.http;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * DELETE request signed with the shared OAuth consumer as it is built.
 */
public class SignedHttpDelete extends HttpDelete {

    public SignedHttpDelete(String url) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
                );

        // If signing throws, the request is still returned, only without OAuth headers.
        try {
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs are stored as HttpParams on the request object and the URL is left unchanged. The
     * signature therefore covers the URL exactly as given.
     */
    public SignedHttpDelete(String url, List<BasicNameValuePair> param) {
        super(url);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );

        try {
        	HttpParams params = new BasicHttpParams();
    		
            // A null list throws here and is caught, so the request goes out unsigned.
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
