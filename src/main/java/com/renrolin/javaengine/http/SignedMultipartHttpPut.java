/*
 * Builds a multipart PUT signed with RestApiConfig's OAuth key and secret. One constructor wraps
 * the given FormBodyParts in a MultipartEntity. The other uses MultipartEntityBuilder, adding the
 * raw bytes first as an octet-stream part named "binary" and then the form parts. The body is not
 * form-urlencoded, so the OAuth signature covers the URL and OAuth parameters only.
 */
package com.renrolin.javaengine.http;

import java.io.ByteArrayOutputStream;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class SignedMultipartHttpPut extends HttpPut {
	
	public SignedMultipartHttpPut(String url, List<FormBodyPart> formParts) {
        super(url);
        
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );
        
        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // formParts must be non-null here. A null list throws inside the try, and the
            // constructor then finishes with no body and no signature. RestHttpHelper only calls
            // this constructor when binaryBody is null, and its own check then rules out null
            // formParts.
            for (int i = 0 ; i < formParts.size(); i++)
        		entity.addPart(formParts.get(i));
        	
            setEntity(entity);
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	
	public SignedMultipartHttpPut(String url, byte[] binaryBody, List<FormBodyPart> formParts) {
        super(url);
        
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );
        
        try {
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // addBinaryBody sets the octet-stream type explicitly with a null file name; an empty
            // array adds no part.
            if (binaryBody != null && binaryBody.length > 0)
            	entityBuilder.addBinaryBody("binary", binaryBody, ContentType.create("application/octet-stream"), null);
            
            if (formParts != null) 
            	for (int i = 0 ; i < formParts.size(); i++) {
            		// Only the name and body of each FormBodyPart are reused, so any headers it
            		// carries are dropped.
            		entityBuilder.addPart(formParts.get(i).getName(), formParts.get(i).getBody());
            	}
            
            HttpEntity entity = entityBuilder.build();
            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            if (binaryBody != null && binaryBody.length > 0) {
	            try {
	            	outputStream = new ByteArrayOutputStream();
	            	outputStream.write(binaryBody);
	            }
	            catch (Exception e) {
	            	e.printStackTrace();
	            }
            }
            
            entity.writeTo(outputStream);
            
            try {
                outputStream.close();
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        	
            setEntity(entity);
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
