/*
 * Performs HTTP GET and POST calls over HttpURLConnection, either on the caller's thread or as
 * tasks on a fixed pool of four threads owned by one lazily created instance. Synchronous methods
 * call doGet, doLoad or doPost and turn an HTTP_ERROR result into HttpResponseException. Async
 * methods queue a task whose dispatch method maps IOException to NETWORK_ERROR and
 * RuntimeException to UNEXPECTED_ERROR, then reports through HttpCallback. doGet and doPost read
 * the whole body into a string and disconnect before returning, while doLoad returns a 2xx body as
 * an open stream whose close ends the connection.
 */
package com.elravo.fzmobile.task;

import android.text.TextUtils;

import com.elravo.fzmobile.utils.CacheStreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpManager {
    /**
     * At most four tasks run at once; extra submissions wait in the fixed pool's unbounded queue
     * rather than being rejected.
     */
    private static final int POOL_SIZE = 4;

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees it
     * fully constructed.
     */
    private static volatile HttpManager instance;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * passed the first check from creating two instances.
     */
    public static HttpManager getInstance() {
        if (null == instance) {
            synchronized (HttpManager.class) {
                if (null == instance) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private final Logger logger = Logger.getLogger("HttpManager");

    /**
     * One pool for the life of the singleton, shared by every async request and by
     * execute(Runnable).
     */
    private ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

    private HttpManager() {
        super();
    }

    /**
     * Returns at once; the callback later runs on a pool thread, not on the caller's thread.
     */
    public void getAsync(final String url, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchGet(url, callback, null, null);
            }
        });
    }

    /**
     * params are URL-encoded into the query string by doGet.
     */
    public void getAsync(final String url, final HttpCallback callback, final List<NameValuePair> params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchGet(url, callback, params, null);
            }
        });
    }

    /**
     * headers become request properties once params have been added to the url.
     */
    public void getAsync(final String url, final HttpCallback callback, final List<NameValuePair> params, final HeaderList headers) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchGet(url, callback, params, headers);
            }
        });
    }

    /**
     * Exceptions from doGet are not passed on: result stays the fresh HttpResult, so onFailure
     * gets statusCode 0 and a null body. For example, a null url raises NullPointerException and
     * is reported as UNEXPECTED_ERROR. A completed request calls onSuccess for 2xx and onFailure
     * with the error body otherwise.
     */
    private void dispatchGet(String url, HttpCallback callback, List<NameValuePair> params, HeaderList headers) {
        HttpResult result = new HttpResult();
        try {
            result = doGet(url, params, headers);
        } catch (IOException ex) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onFailure(result);
            return;
        } catch (RuntimeException ex) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onFailure(result);
            return;
        }
        if (result.status == ResultStatus.OK) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }

    /**
     * Same mapping as dispatchGet; a post that throws reaches onFailure with statusCode 0 and a
     * null body.
     */
    private void dispatchPost(String url, HttpCallback callback, byte[] content, HeaderList headers) {
        HttpResult result = new HttpResult();
        try {
            result = doPost(url, content, headers);
        } catch (IOException ex) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onFailure(result);
            return;
        } catch (RuntimeException ex) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onFailure(result);
            return;
        }
        if (result.status == ResultStatus.OK) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }

    /**
     * doGet only produces OK or HTTP_ERROR, so a returned result is always a 2xx one; network
     * failures still surface as IOException.
     */
    public HttpResult get(String url) throws IOException, HttpResponseException {
        HttpResult httpResult = doGet(url, null, null);
        if (httpResult.status == ResultStatus.HTTP_ERROR) {
            throw new HttpResponseException(httpResult);
        } else {
            return httpResult;
        }
    }

    /**
     * The list given here is passed to doGet as query parameters, not as request headers.
     */
    public HttpResult get(String url, List<NameValuePair> headers) throws IOException, HttpResponseException {
        HttpResult httpResult = doGet(url, headers, null);
        if (httpResult.status == ResultStatus.HTTP_ERROR) {
            throw new HttpResponseException(httpResult);
        } else {
            return httpResult;
        }
    }

    public HttpResult get(String url, List<NameValuePair> params, HeaderList headers) throws IOException, HttpResponseException {
        HttpResult httpResult = doGet(url, params, headers);
        if (httpResult.status == ResultStatus.HTTP_ERROR) {
            throw new HttpResponseException(httpResult);
        } else {
            return httpResult;
        }
    }

    /**
     * Builds the query string, opens the connection, applies headers and reads the whole response
     * before the finally block disconnects.
     */
    private HttpResult doGet(String url, List<NameValuePair> params, HeaderList headers) throws IOException {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }
        HttpURLConnection connection = null;
        try {
            // Each pair becomes name=value with both parts URL-encoded as UTF-8, e.g. [(q, a b),
            // (n, 1)] gives ?q=a+b&n=1; a null pair is skipped but its separator is still written.
            if (params != null && params.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    NameValuePair param = params.get(i);
                    if (param != null) {
                        builder.append(URLEncoder.encode(param.getName(), "utf-8")).append("=").append(URLEncoder.encode(param.getValue(), "utf-8"));
                    }
                    if (i < params.size() - 1) {
                        builder.append("&");
                    }
                }
                url += "?" + builder.toString();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null && headers.size() > 0) {
                for (HttpHeader header : headers.getHeaders()) {
                    // Headers with a null or empty name or value are skipped without error.
                    if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            // Set after the caller's headers, so it replaces any Accept-Charset they supplied.
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // Must be set before getResponseCode below, which opens the connection and sends the
            // request.
            connection.setRequestMethod("GET");
            logger.fine(MessageFormat.format("HttpGet loading url: {0}", url));

            HttpResult httpResult = new HttpResult();
            httpResult.statusCode = connection.getResponseCode();
            // -1 when the server sends no length.
            httpResult.contentLength = connection.getContentLength();
            httpResult.stream = null;
            // 200 to 299 inclusive count as OK, so 204 is OK while 304 or 404 is HTTP_ERROR;
            // contentType is kept only for OK.
            if (httpResult.statusCode >= 200 && httpResult.statusCode < 300) {
                httpResult.status = ResultStatus.OK;
                httpResult.contentType = connection.getContentType();
            } else {
                httpResult.status = ResultStatus.HTTP_ERROR;
                httpResult.contentType = null;
            }
            // Any 2xx reads the input stream. Other codes read the error stream. A null result
            // from readString becomes "".
            httpResult.body = CacheStreamUtils.readString(httpResult.status == ResultStatus.OK ? connection.getInputStream() : connection.getErrorStream());
            if (httpResult.body == null) {
                httpResult.body = "";
            }
            return httpResult;
        } catch (IOException ex) {
            logger.log(Level.FINE, MessageFormat.format("HttpGet IoException {0} occured while loading: {1}", ex.getMessage(), url), ex);
            throw ex;
        } catch (RuntimeException ex) {
            // Logged at SEVERE and rethrown; dispatchGet reports it as UNEXPECTED_ERROR.
            logger.log(Level.SEVERE, MessageFormat.format("HttpGet Unexpected Exception {0} occured while loading: {1}", ex.getMessage(), url), ex);
            throw ex;
        } finally {
            // Runs on every path, so the returned result never holds a live connection; its body
            // is already a string by then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    public HttpResult load(String url) throws IOException, HttpResponseException {
    	return load(url, null);
    }
	
    /**
     * The list is passed to doLoad as query parameters. On success the caller owns
     * httpResult.stream and must close it to disconnect; a non-2xx status becomes
     * HttpResponseException.
     */
    public HttpResult load(String url, List<NameValuePair> headers) throws IOException, HttpResponseException {
        HttpResult httpResult = doLoad(url, headers, null);
        if (httpResult.status == ResultStatus.HTTP_ERROR) {
            throw new HttpResponseException(httpResult);
        } else {
            return httpResult;
        }
    }
    
    /**
     * On success the callback receives an open stream and is responsible for closing it.
     */
    public void loadAsync(final String url, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchLoad(url, callback, null);
            }
        });
    }

    public void loadAsync(final String url, final HttpCallback callback, final List<NameValuePair> headers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchLoad(url, callback, headers);
            }
        });
    }
    
    /**
     * Same mapping as dispatchGet, except that onSuccess gets a result holding an open stream and
     * an empty body.
     */
    private void dispatchLoad(String url, HttpCallback callback, List<NameValuePair> headers) {
        HttpResult result = new HttpResult();
        try {
            result = doLoad(url, headers, null);
        } catch (IOException ex) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onFailure(result);
            return;
        } catch (RuntimeException ex) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onFailure(result);
            return;
        }
        if (result.status == ResultStatus.OK) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }
    
    /**
     * Unlike doGet, there is no finally block: after a 2xx return the connection must stay open so
     * the stream can be read later.
     */
    private HttpResult doLoad(String url, List<NameValuePair> params, HeaderList headers) throws IOException {
		if ( url == null ) {
    		throw new NullPointerException("url must not be null");
		}
        // final so the anonymous stream class below can capture it; the compiler counts it as
        // assigned after the first try because both catch blocks rethrow.
        final HttpURLConnection connection;
    	try {
            if (params != null && params.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    NameValuePair param = params.get(i);
                    if (param != null) {
                        builder.append(URLEncoder.encode(param.getName(), "utf-8") + "=" + URLEncoder.encode(param.getValue(), "utf-8"));
                    }
                    if (i < params.size() - 1) {
                        builder.append("&");
                    }
                }
                url += "?" + builder.toString();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            if (headers != null && headers.size() > 0) {
                for (HttpHeader header : headers.getHeaders()) {
                    if (header != null && !TextUtils.isEmpty (header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            logger.fine(MessageFormat.format("HttpGet loading url: {0}", url));

	    } catch (IOException ex) {
	        logger.log(Level.FINE, MessageFormat.format("HttpLoad IoException {0} occured while loading: {1}", ex.getMessage(), url), ex);
	        throw ex;
	    } catch (RuntimeException ex) {
	        logger.log(Level.SEVERE, MessageFormat.format("HttpLoad Unexpected Exception {0} occured while loading: {1}", ex.getMessage(), url), ex);
	        throw ex;
	    }

	    HttpResult httpResult = new HttpResult();
	    // Any failure from here on disconnects in the catch below, while the success path leaves
	    // the connection open.
	    try {
	    httpResult.statusCode = connection.getResponseCode();
	    if (httpResult.statusCode >= 200 && httpResult.statusCode < 300) {
	    	httpResult.status = ResultStatus.OK;
	    	httpResult.contentType = connection.getContentType();
	    	// contentLength is set only here, so an error result keeps 0, whereas doGet records it
	    	// for every status.
	    	httpResult.contentLength = connection.getContentLength();
	    	// Empty body, because the content is left unread in the stream.
	    	httpResult.body = "";
	    	// closing the stream releases the connection
	    	httpResult.stream = new BufferedInputStream(connection.getInputStream(), 5000) {
	            @Override
	            public void close () throws IOException {
	                // super.close() is not called, so closing does only this disconnect.
	                connection.disconnect();
	            }
	        };
	    } else {
	    	httpResult.status = ResultStatus.HTTP_ERROR;
	    	httpResult.contentType = null;
	    	httpResult.stream = null;
	    	// Error responses are read fully into body and return no stream.
	    	httpResult.body = CacheStreamUtils.readString(connection.getErrorStream()); 
	    	if (httpResult.body == null) {
	    		httpResult.body = "";
	    	}
	    }
	    return httpResult;
	    } catch (IOException | RuntimeException ex) {
	        connection.disconnect();
	        throw ex;
	    }
	}
    
    
    /**
     * Sends no request body: with null content doPost never opens the output stream.
     */
    public HttpResult post (String url) throws IOException, HttpResponseException {
        return post (url, null, null);
    }

    public HttpResult post (String url, byte[] content) throws IOException, HttpResponseException {
        return post (url, content, null);
    }

    /**
     * Non-2xx responses become HttpResponseException with the error body as its message; network
     * failures stay IOException.
     */
    public HttpResult post (String url, byte[] content, HeaderList headers) throws IOException, HttpResponseException {
        HttpResult httpResult = doPost(url, content, headers);
        if (httpResult.status == ResultStatus.HTTP_ERROR) {
            throw new HttpResponseException(httpResult);
        } else {
            return httpResult;
        }
    }

    /**
     * Runs doPost on a pool thread and reports the outcome through dispatchPost.
     */
    public void postAsync(final String url, final HttpCallback callback, final byte[] content, final HeaderList headers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchPost(url, callback, content, headers);
            }
        });
    }

    /**
     * Writes the body, then reads the whole response into a string; the finally block closes the
     * output stream and disconnects on every path.
     */
    private HttpResult doPost(String url, byte[] content, HeaderList headers) throws IOException {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }
        OutputStream stream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Required before getOutputStream below.
            connection.setDoOutput(true);
            if (headers != null && headers.size() > 0) {
                for (HttpHeader header : headers.getHeaders()) {
                    if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            // Set after the caller's headers, so these replace any Accept-Charset or Content-Type
            // the caller gave, and the body is declared UTF-8 form data whatever its bytes are.
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            logger.fine(MessageFormat.format("HttpPost loading url: {0}", url));

            if (content != null) {
                // The body must be written and closed before getResponseCode, which sends the
                // request and reads the reply.
                stream = connection.getOutputStream();
                stream.write(content);
                stream.close();
            }
            HttpResult httpResult = new HttpResult();
            httpResult.statusCode = connection.getResponseCode();
            httpResult.contentLength = connection.getContentLength();
            // Same 200 to 299 rule as doGet.
            if (httpResult.statusCode >= 200 && httpResult.statusCode < 300) {
                httpResult.status = ResultStatus.OK;
                httpResult.contentType = connection.getContentType();
            } else {
                httpResult.status = ResultStatus.HTTP_ERROR;
                httpResult.contentType = null;
            }
            httpResult.stream = null;
            // As in doGet, any 2xx reads the input stream.
            httpResult.body = CacheStreamUtils.readString(httpResult.status == ResultStatus.OK ? connection.getInputStream() : connection.getErrorStream());
            if (httpResult.body == null) {
                httpResult.body = "";
            }
            return httpResult;
        } catch (IOException ex) {
            logger.log(Level.FINE, MessageFormat.format("HttpPost IoException {0} occured while loading: {1}", ex.getMessage(), url), ex);
            throw ex;
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, MessageFormat.format("HttpPost Unexpected Exception {0} occured while loading: {1}", ex.getMessage(), url), ex);
            throw ex;
        } finally {
            // stream was already closed after a successful write; closing it here covers a write
            // that threw.
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs any task on the same four threads, so long tasks here delay queued HTTP requests.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
