/*
 * Sends one HTTP request described by an Intent's extras and reports the outcome as a Bundle
 * event. doExecute reads the URI, method, payload and headers, checks connectivity, opens an
 * HttpURLConnection, writes any body, then reads the status code and response text. The result
 * counts as a success only when the body text is non-empty. Both result paths wait until the game
 * state is Running, then pass an "_event" name and a "_params" bundle to sendUpdate; that bundle
 * echoes the URI, method, server id and user data so the receiver can match it to its request.
 */
package com.renrolin.javaengine.http.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.services.BaseIntentHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Intent handler whose extras use the PARAM_ keys below, both for input and for the echoed fields
 * in the result bundle.
 */
public class ActionHttpRequest extends BaseIntentHandler {

    /**
     * Also used as the tag for every log line in this class.
     */
    public static String ACTION_NAME = "com.renrolin.javaengine.http.actions.ActionHttpRequest";

    public static final String PARAM_URI = "param_uri";
    public static final String PARAM_METHOD = "param_method";
    public static final String PARAM_HEADERS = "param_headers";
    public static final String PARAM_PAYLOAD = "param_payload";
    public static final String PARAM_SERVER = "param_server";
    public static final String PARAM_USER_DATA = "param_user_data";

    /**
     * Separates alternating header names and values inside the single PARAM_HEADERS string.
     */
    public static final String PARAM_DELIMITER = "###";

    public static final String PARAM_RESPONSE = "param_response";
    public static final String PARAM_RESPONSE_CODE = "param_response_code";

    public ActionHttpRequest() {

    }

    @Override
    public void doExecute(Intent intent, Context context, ResultReceiver result) {

        Logger.i(ACTION_NAME, "onServiceCallback start http request");

        String sUri = intent.getStringExtra(PARAM_URI);
        String sMethod = intent.getStringExtra(PARAM_METHOD);
        int iResponseCode = 0;

        // DELETE goes out on the wire as POST. Both result methods re-read PARAM_METHOD from the
        // intent, so the receiver still sees the method as requested.
        if ( sMethod.equalsIgnoreCase("delete") ) {
            sMethod = "POST";
        }

        getMethod(sMethod);

        Logger.i(ACTION_NAME,"onServiceCallback do Execute sUri: " + sUri);
        Logger.i(ACTION_NAME,"onServiceCallback do Execute sMethod: " + sMethod);

        String sResult = null;
        HttpURLConnection connection = null;

        // Both default to 0 when absent and are only passed through unchanged to the result
        // bundle.
        long serverId = intent.getLongExtra(PARAM_SERVER, 0);
        long userData = intent.getLongExtra(PARAM_USER_DATA, 0);

        if ( !isInternetConnection() ) {
            Logger.w(ACTION_NAME, "onServiceCallback Internet Connection not available");
            // A code of -1 marks missing connectivity and no connection is opened. A code of 0
            // later means the request ran but no status was obtained.
            sendErrorResult(-1, sUri, intent, serverId, userData);
            return;
        }

        String sPayload = intent.getStringExtra(PARAM_PAYLOAD);

        byte[] bPayload = null;
        // A null or empty payload leaves bPayload null, so no body is written and no Content-Type
        // or Content-Length is set.
        if ( !TextUtils.isEmpty(sPayload) ) {
            bPayload = sPayload.getBytes(Charset.defaultCharset());
        }

        String sHeaders = intent.getStringExtra(PARAM_HEADERS);

        Logger.i(ACTION_NAME, "onServiceCallback do Execute sHeaders: " + sHeaders);

        String[] aHeaders = null;

        if ( !TextUtils.isEmpty( sHeaders ) ) {
            // Headers arrive flattened, for example "Accept###text/plain###X-Id###7", which splits
            // into four entries; the loop below takes them in pairs, giving two headers.
            aHeaders = sHeaders.split(PARAM_DELIMITER);
        }

        InputStream errorStream = null;
        BufferedInputStream inputStream = null;


        try {
            URL url = new URL( sUri );
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod( sMethod.toUpperCase() );
            connection.setUseCaches( false );
            connection.setDoInput( true);
            // Only GET leaves output disabled; any other method enables it even when there is no
            // body.
            if ( !sMethod.equalsIgnoreCase("get") )
                connection.setDoOutput( true );
            // Waits up to 30 s to connect and up to 60 s between reads.
            connection.setConnectTimeout( 30000 );
            connection.setReadTimeout( 60000 );


            if ( aHeaders != null && aHeaders.length > 0 ) {
                for ( int i = 0; i < aHeaders.length; i += 2 ) {
                    connection.setRequestProperty( aHeaders[i], aHeaders[i+1] );
                }
            }


            if ( bPayload != null && bPayload.length > 0 ) {
                //set payload
                connection.setRequestProperty( "Content-Type", "application/octet-stream" );
                // The length is the byte count in the platform default charset, which can exceed
                // the character count when the text holds multi-byte characters.
                connection.setRequestProperty( "Content-Length", String.valueOf( bPayload.length ) );
                Logger.i(ACTION_NAME,"onServiceCallback do Execute sPayload: " + sPayload);
                Logger.i(ACTION_NAME,"onServiceCallback do Execute bPayload: " + bPayload);
                    DataOutputStream outputStream = null;
                    OutputStream realOutputStream = null;
                    // A write failure is only printed; execution still goes on to ask for the
                    // response code.
                    try {
                        realOutputStream = connection.getOutputStream();
                        outputStream = new DataOutputStream( realOutputStream );
                        outputStream.write(bPayload);
                    } catch ( Exception | Error ex ) {
                        ex.printStackTrace();
                    } finally {
                        if ( realOutputStream != null ) {
                            try {
                                realOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if ( outputStream != null ) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }

            try {
                // If this throws, iResponseCode keeps its initial 0, and that 0 is what the
                // failure event carries.
                iResponseCode = connection.getResponseCode();
            } catch ( Exception | Error ex) {
                ex.printStackTrace();
            }
            Logger.d(ACTION_NAME,"onServiceCallback response server responseCode: " + iResponseCode );

            try {
                // Non-2xx bodies are read from the error stream. When that stream is null, reading
                // throws, sResult stays null and the request is reported as failed.
                if ( iResponseCode >= 200 && iResponseCode < 300 ) {
                    errorStream = connection.getInputStream();
                } else {
                    errorStream = connection.getErrorStream();
                }
            } catch ( Exception | Error ex ) {
                ex.printStackTrace();
            }

            try {

                // Wraps whichever stream was chosen above; readStream then drains it fully before
                // it is decoded as UTF-8.
                inputStream = new BufferedInputStream(errorStream);
                byte[] response = readStream(inputStream);
                sResult = new String(response, "UTF-8");
            } catch ( Exception | Error ex ) {
                ex.printStackTrace();
            } finally {
                if ( inputStream != null ) {
                    try {
                        inputStream.close();
                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                    }
                }
            }

            Logger.d(ACTION_NAME, "onServiceCallback response server responseString: " + sResult );

        } catch ( MalformedURLException urlex ) {
            Logger.i(ACTION_NAME, "onServiceCallback MalformedURLException" );
            urlex.printStackTrace();
        }
        catch ( IOException ioEx ) {
            Logger.i(ACTION_NAME, "onServiceCallback IOException" );
            ioEx.printStackTrace();
        }
        catch ( Exception ex ) {
            Logger.i(ACTION_NAME, "onServiceCallback Exception" );
            ex.printStackTrace();
        }
        catch ( Error error ) {
            error.printStackTrace();
        }
        finally {
            if ( errorStream != null ) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path out of the try, including exceptions, so the connection is always
            // released before a result is sent.
            if ( connection != null )
                connection.disconnect();
        }


        // Only the body decides the outcome. A 404 with a body is sent as EVENT_HTTP_RESPONSE with
        // code 404, while a 2xx with an empty body goes to the failure path with its real code.
        if ( !TextUtils.isEmpty(sResult) ) {
            sendSuccessResult(sResult, iResponseCode, sUri, intent, serverId, userData);
        } else {
            sendErrorResult(iResponseCode, sUri, intent, serverId, userData);
        }
    }


    /**
     * Sends an EVENT_HTTP_FAILED event whose PARAM_RESPONSE is an empty string and whose code is
     * -1, 0 or the HTTP status.
     */
    private void sendErrorResult(int iResponseCode, String sUri, Intent intent, long serverId, long userData) {
        Bundle bundle = new Bundle();

        Logger.e(ACTION_NAME, "onServiceCallback requestResult FAILED");
        Bundle errorBundle = new Bundle();
        errorBundle.putString(PARAM_RESPONSE, "");
        errorBundle.putInt(PARAM_RESPONSE_CODE, iResponseCode);
        Logger.d(ACTION_NAME, "onServiceCallback response server responseCode: " + iResponseCode );

        errorBundle.putString(PARAM_URI, sUri );
        errorBundle.putString(PARAM_METHOD, intent.getStringExtra(PARAM_METHOD));
        errorBundle.putLong(PARAM_SERVER, serverId);
        errorBundle.putLong(PARAM_USER_DATA, userData);

        // Blocks the calling thread, checking every 100 ms, until the game reports Running. An
        // interrupt is printed and the loop keeps waiting.
        while(GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        bundle.putString("_event", "EVENT_HTTP_FAILED");
        bundle.putBundle("_params", errorBundle);

        Logger.i(ACTION_NAME, "onServiceCallback finish exception http request");
        // Failure updates use result code 2, while success updates below use 0.
        sendUpdate(2, bundle);
    }

    /**
     * Builds the same parameter bundle as the failure path but carries the decoded body under
     * PARAM_RESPONSE.
     */
    private void sendSuccessResult(String sResult, int iResponseCode, String sUri, Intent intent, long serverId, long userData) {

        Bundle bundle = new Bundle();
        Logger.e(ACTION_NAME, "onServiceCallback requestResult SUCCESS: " + sResult);

        Bundle errorBundle = new Bundle();
        errorBundle.putString(PARAM_RESPONSE, sResult.toString());
        errorBundle.putInt(PARAM_RESPONSE_CODE, iResponseCode);
        errorBundle.putString(PARAM_URI, sUri );
        errorBundle.putString(PARAM_METHOD, intent.getStringExtra(PARAM_METHOD));
        errorBundle.putLong(PARAM_SERVER, serverId);
        errorBundle.putLong(PARAM_USER_DATA, userData);

        // Same wait as in sendErrorResult: the response is held until the game state is Running.
        while(GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        bundle.putString("_event", "EVENT_HTTP_RESPONSE");
        bundle.putBundle("_params", errorBundle);

        Logger.d(ACTION_NAME, "onServiceCallback finish http request");
        sendUpdate(0, bundle);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, appending only the count actually read each
     * time. For example, 2500 bytes arrive as 1024, 1024 and 452. A stream already at its end
     * yields an empty array. The stream is not closed here; the caller closes it.
     */
    private static byte[] readStream(InputStream is) throws IOException {

        byte[] b = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

        int readBytes = -1;
        while ((readBytes = is.read(b)) != -1) {
            baos.write(b, 0, readBytes);
        }

        return baos.toByteArray();
    }

}
