/*
 * Builds a multipart POST and OAuth-signs it with RestApiConfig's key and secret. One constructor
 * adds the given FormBodyParts to a MultipartEntity. The other uses MultipartEntityBuilder,
 * putting the raw bytes first as a part named "binary" and then the form parts. Because a
 * multipart body is not form-urlencoded, the signature covers the URL and OAuth parameters but
 * none of the parts.
 */
package com.renrolin.javaengine.http;

import java.io.ByteArrayOutputStream;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class SignedMultipartHttpPost extends HttpPost {
	
	public SignedMultipartHttpPost(String url, List<FormBodyPart> formParts) {
        super(url);
        
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );
        
        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // A null list gives an empty multipart body rather than an error, and parts keep the
            // list's order.
            if (formParts != null) 
            	for (int i = 0 ; i < formParts.size(); i++) {
            		entity.addPart(formParts.get(i));
            	}
            
            setEntity(entity);
            
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public SignedMultipartHttpPost(String url, byte[] binaryBody, List<FormBodyPart> formParts) {
        super(url);
        
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                RestApiConfig.OAUTH_KEY,
                RestApiConfig.OAUTH_SECRET
        );
        
        try {
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // A zero-length array adds no part, so with null formParts the body has no parts at
            // all. The part gets a null file name and ByteArrayBody's default binary content type.
            if (binaryBody != null && binaryBody.length > 0) 
            	entityBuilder.addPart("binary", new ByteArrayBody(binaryBody, null));
          
            if (formParts != null) 
            	for (int i = 0 ; i < formParts.size(); i++) {
            		// Each part is rebuilt from its name and body only, so extra headers set on a
            		// given FormBodyPart are not carried over.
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
            
            // Signing comes last, after setEntity. An exception that reaches the outer catch skips
            // it and is only printed.
            consumer.sign(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
