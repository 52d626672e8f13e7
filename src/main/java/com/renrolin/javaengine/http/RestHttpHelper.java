/*
 * Turns a method, a URL and optional parameters or headers into an OAuth-signed request, runs it
 * on one AndroidHttpClient and wraps the reply in a RestHttpResult. runRequest sends query or
 * URL-encoded form parameters and runRequestBinary sends a multipart body; the shorter overloads
 * of each pass null for what they leave out. The reply body is parsed as one JSON object. An empty
 * body, a parse failure or an exception while sending becomes an EXCEPTION result instead of being
 * thrown. Both paths close and drop the shared client in their finally block, so one helper
 * instance serves one request.
 */
package com.renrolin.javaengine.http;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.renrolin.javaengine.http.RestHttpResult.EResultStatus;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RestHttpHelper {

    public enum EMethod { GET, POST, PUT, DELETE }

    /**
     * Set only in the constructor and nulled after the first request. A second call on the same
     * helper therefore hits a null client and comes back as EXCEPTION with code 0.
     */
    private AndroidHttpClient mClient;

    /**
     * The string given to newInstance is the User-Agent the client sends.
     */
    public RestHttpHelper() {
        mClient = AndroidHttpClient.newInstance("Android");
    }

    public RestHttpResult runRequest(EMethod eType, String url) {
        return runRequest(eType, url, null, null);
    }
    
    public RestHttpResult runRequest(EMethod eType, String url, List<BasicNameValuePair> params) {
        return runRequest(eType, url, params, null);
    }
    
    /**
     * A null eType throws NullPointerException from the switch, which sits outside the try, so
     * that exception reaches the caller.
     */
    public RestHttpResult runRequest(EMethod eType, String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers) {
        HttpUriRequest request = null;

        // With null params each Signed* class uses its URL-only constructor. Otherwise GET and
        // DELETE put the pairs in the query string, while POST and PUT send them as a URL-encoded
        // form.
        switch (eType) {
            case GET :
                if (params == null) request = new SignedHttpGet(url);
                else request = new SignedHttpGet(url, params);
                break;
            case POST :
                if (params == null) request = new SignedHttpPost(url);
                else request = new SignedHttpPost(url, params);
                break;
            case PUT :
                if (params == null) request = new SignedHttpPut(url);
                else request = new SignedHttpPut(url, params);
                break;
            case DELETE :
                if (params == null) request = new SignedHttpDelete(url);
                else request = new SignedHttpDelete(url, params);
                break;
        }
        
        // Headers are added after the constructor has already signed the request, so they do not
        // enter the OAuth signature.
        if (headers != null && headers.size() > 0) {
        	for (BasicNameValuePair param : headers) {
                request.addHeader(param.getName(), param.getValue());
        	}
        }

        // Stays 0 if anything throws before the status line is read, so code 0 means no status was
        // obtained.
        int code = 0;
        
        try {
			HttpResponse rawResponse = mClient.execute(request);

			String response = rawResponse.getEntity() != null ? EntityUtils.toString(rawResponse.getEntity()) : null;
			code = rawResponse != null && rawResponse.getStatusLine() != null ? rawResponse.getStatusLine().getStatusCode() : 0;
			
			// A missing or empty body counts as EXCEPTION even on a success code. For example, a
			// 204 reply with no entity yields status EXCEPTION and code 204.
			if (TextUtils.isEmpty(response)) return exceptionResult(code);
			
			try {
				// SUCCESS only means the body parsed as a JSON object. A 404 with a JSON error
				// body still returns SUCCESS with code 404, and a top-level JSON array fails here
				// as EXCEPTION.
				JSONObject result = new JSONObject(response);
				return successResult(result, code);
			} catch (JSONException e) {
				e.printStackTrace();
				return exceptionResult(code);
			} catch (Exception e) {
				e.printStackTrace();
				return exceptionResult(code);
			} catch (Error e) {
				e.printStackTrace();
				return exceptionResult(code);
			} 
        } catch (IOException e) {
			e.printStackTrace();
			return exceptionResult(code);
		} catch (Exception e) {
			e.printStackTrace();
			return exceptionResult(code);
		} catch (Error e) {
			e.printStackTrace();
			return exceptionResult(code);
		} finally {
			// Runs after every return above, including success. The null check skips shutdown once
			// an earlier call has cleared mClient.
			if (mClient != null) {
				mClient.getConnectionManager().shutdown();
				mClient.close();
				mClient = null;
			}
		}
    }

    private RestHttpResult successResult(JSONObject jsonResult, int code) { 
        RestHttpResult result = new RestHttpResult();
        result.status = EResultStatus.SUCCESS;
        result.result = jsonResult;
        result.code = code;
        return result;
    }

    private RestHttpResult errorResult(JSONObject jsonResult, int code) {
        RestHttpResult result = new RestHttpResult();
        result.status = EResultStatus.ERROR;
        result.result = jsonResult;
        result.code = code;
        return result;
    }

    /**
     * result is left null, so callers must check status before reading it.
     */
    private RestHttpResult exceptionResult(int code) {
        RestHttpResult result = new RestHttpResult();
        result.status = EResultStatus.EXCEPTION;
        result.result = null;
        result.code = code;
        return result;
    }
    
    public RestHttpResult runRequestBinary(EMethod eType, String url, List<FormBodyPart> params) {
        return runRequestBinary(eType, url, null, params, null);
    }
    
    public RestHttpResult runRequestBinary(EMethod eType, String url, byte[] binaryBody, List<FormBodyPart> params) {
        return runRequestBinary(eType, url, binaryBody, params, null);
    }
    
    public RestHttpResult runRequestBinary(EMethod eType, String url, byte[] binaryBody) {
        return runRequestBinary(eType, url, binaryBody, null, null);
    }
    
    /**
     * request which use for binary upload
     */
    public RestHttpResult runRequestBinary(EMethod eType, String url, byte[] binaryBody, 
    		List<FormBodyPart> formParts, List<BasicNameValuePair> headers) {
    	
    	// Throws before the try when both formParts and binaryBody are null, e.g.
    	// runRequestBinary(POST, url, null, null); an empty array passes this check. After it, the
    	// send, parse and close path matches runRequest.
    	if (formParts == null && binaryBody == null) throw new IllegalArgumentException("Argument params and binaryBody is empty");
    	
        int code = 0;
        
        try {
            HttpUriRequest request = null;

            // Only POST and PUT build a request; any other method falls to default and leaves
            // request null.
            switch (eType) {
                case POST :
                    // A non-null binaryBody selects the builder constructor, which adds the bytes
                    // ahead of any formParts; otherwise only formParts are sent.
                    if (binaryBody != null) request = new SignedMultipartHttpPost(url, binaryBody, formParts);
                    else request = new SignedMultipartHttpPost(url, formParts);
                    break;
                case PUT :
                	if (binaryBody != null) request = new SignedMultipartHttpPut(url, binaryBody, formParts);
                	else request = new SignedMultipartHttpPut(url, formParts);
                	
                    break;
                default:
                	break;
            }

            if (headers != null && headers.size() > 0) {
            	for (BasicNameValuePair param : headers) {
                    request.addHeader(param.getName(), param.getValue());
            	}
            }

            HttpResponse rawResponse = mClient.execute(request);
            String response = rawResponse.getEntity() != null ? EntityUtils.toString(rawResponse.getEntity()) : null;
            code = rawResponse != null && rawResponse.getStatusLine() != null ? rawResponse.getStatusLine().getStatusCode() : 0;
            
			if (TextUtils.isEmpty(response)) return exceptionResult(code);
            
            try {
                JSONObject result = new JSONObject(response);
                return successResult(result, code);
            } catch (JSONException e) {
                e.printStackTrace();
                return exceptionResult(code);
            } catch (Exception e) {
				e.printStackTrace();
				return exceptionResult(code);
			}
        } catch (IOException e) {
			e.printStackTrace();
			return exceptionResult(code);
		} catch (Exception e) {
			e.printStackTrace();
			return exceptionResult(code);
		} finally {
			if (mClient != null) {
				mClient.getConnectionManager().shutdown();
				mClient.close();
				mClient = null;
			}
		}
    }

}
