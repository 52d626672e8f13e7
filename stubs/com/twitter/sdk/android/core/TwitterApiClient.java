// Stand-in for com.twitter.sdk.android.core.TwitterApiClient of the Twitter Kit (not served by any registry).
// It builds the services with the served retrofit 1.9 and signs each request with OAuth 1.0a (signpost): the
// application's key and secret from TwitterCore, the session's token and secret. The API's address is the setting
// apiEndpoint (tests point it at 127.0.0.1).
package com.twitter.sdk.android.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpRequest;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

public class TwitterApiClient {
    /** The address of Twitter's REST API. */
    public static volatile String apiEndpoint = "https://api.twitter.com";

    private final RestAdapter restAdapter;

    public TwitterApiClient(TwitterSession session) {
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(config.getConsumerKey(), config.getConsumerSecret());
        consumer.setTokenWithSecret(session.getAuthToken().token, session.getAuthToken().secret);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setClient(new SigningClient(consumer, new UrlConnectionClient()))
                .build();
    }

    protected <T> T getService(Class<T> cls) {
        return restAdapter.create(cls);
    }

    /** Adds the OAuth Authorization header to each request before the HTTP client sends it. */
    private static class SigningClient implements Client {
        private final DefaultOAuthConsumer consumer;
        private final Client client;

        SigningClient(DefaultOAuthConsumer consumer, Client client) {
            this.consumer = consumer;
            this.client = client;
        }

        @Override
        public Response execute(Request request) throws IOException {
            RequestAdapter adapter = new RequestAdapter(request);
            try {
                consumer.sign(adapter);
            } catch (Exception e) {
                throw new IOException("OAuth signing failed", e);
            }
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, String> header : adapter.headers.entrySet()) {
                headers.add(new Header(header.getKey(), header.getValue()));
            }
            return client.execute(new Request(request.getMethod(), adapter.url, headers, request.getBody()));
        }
    }

    /** Lets signpost read a retrofit request and collect the headers it adds. */
    private static class RequestAdapter implements HttpRequest {
        private final Request request;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private String url;

        RequestAdapter(Request request) {
            this.request = request;
            this.url = request.getUrl();
            for (Header header : request.getHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
        }

        public String getMethod() {
            return request.getMethod();
        }

        public String getRequestUrl() {
            return url;
        }

        public void setRequestUrl(String url) {
            this.url = url;
        }

        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        public String getHeader(String name) {
            return headers.get(name);
        }

        public Map<String, String> getAllHeaders() {
            return headers;
        }

        /** signpost reads the body only when it is a form, whose parameters are signed too. */
        public InputStream getMessagePayload() throws IOException {
            if (request.getBody() == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            request.getBody().writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        public String getContentType() {
            return request.getBody() == null ? null : request.getBody().mimeType();
        }

        public Object unwrap() {
            return request;
        }
    }
}
