// Stand-in for android.net.http.AndroidHttpClient, which left the SDK at API 23 (it is not in
// android-all 15) and which no registry serves: the members this project calls, over the served
// Apache HttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient
{
    private DefaultHttpClient mDelegate;

    private AndroidHttpClient(DefaultHttpClient delegate)
    {
        mDelegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        if (mDelegate == null)
            throw new IllegalStateException("AndroidHttpClient is closed");
        return mDelegate.execute(request);
    }

    public ClientConnectionManager getConnectionManager()
    {
        return mDelegate.getConnectionManager();
    }

    public void close()
    {
        if (mDelegate != null)
            mDelegate.getConnectionManager().shutdown();
        mDelegate = null;
    }
}
