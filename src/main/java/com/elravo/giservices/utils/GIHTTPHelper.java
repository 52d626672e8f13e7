package com.elravo.giservices.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request: a GET, or a form POST once post data is set. A 2xx answer goes to OnSuccess
 * with the body; any other status or an I/O failure goes to OnError. An async request runs on a
 * background thread and calls the listener on the main thread.
 */
public class GIHTTPHelper
{
    private static final int TIMEOUT_MILLIS = 15000;

    private final String mUrl;
    private String mPostData = null;

    public GIHTTPHelper(String url)
    {
        mUrl = url;
    }

    public GIHTTPHelper SetPostData(String data)
    {
        mPostData = data;
        return this;
    }

    public void MakeRequest(boolean async, final GIHTTPListener listener)
    {
        if (!async)
        {
            deliver(listener);
            return;
        }
        new GIAsync(new Runnable()
        {
            @Override
            public void run()
            {
                final String[] result = new String[2];
                try
                {
                    result[0] = request();
                }
                catch (Exception e)
                {
                    result[1] = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                new GIUIThreadRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (result[1] == null)
                        {
                            listener.OnSuccess(result[0]);
                        }
                        else
                        {
                            listener.OnError(result[1]);
                        }
                    }
                });
            }
        });
    }

    private void deliver(GIHTTPListener listener)
    {
        String body;
        try
        {
            body = request();
        }
        catch (Exception e)
        {
            listener.OnError(e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        listener.OnSuccess(body);
    }

    private String request() throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (mPostData != null)
            {
                byte[] body = mPostData.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
            {
                throw new Exception("HTTP " + status + " from " + mUrl);
            }
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1)
                {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toString("UTF-8");
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
