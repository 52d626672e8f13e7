package com.elravo.giads.session;

import android.os.SystemClock;

import com.elravo.giads.GIAds;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUIThreadRunnable;
import com.elravo.giservices.utils.GIUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * The ads session: a pause longer than AdsSettings.NEW_SESSION_TIME seconds starts a new session (GIAds.OnNewSession),
 * and the server callbacks of watched videos are posted to AdsSettings.CONFIRM_URL one at a time, while loading is
 * enabled. A callback that fails is tried again after CONFIRM_TIMEOUT seconds, growing by CONFIRM_INC each time; at most
 * CONFIRM_MAX_QUEUE callbacks wait, the oldest is dropped.
 */
public class SessionManager
{
    private final GIAds ads;
    private final LinkedList<String> callbacks = new LinkedList<>();
    private boolean loadingEnabled = true;
    private boolean sending;
    private int retrySeconds;
    private long pausedAt;

    public SessionManager(GIAds ads)
    {
        this.ads = ads;
        this.retrySeconds = AdsSettings.CONFIRM_TIMEOUT;
    }

    public void pause()
    {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public void resume()
    {
        if (pausedAt != 0 && SystemClock.elapsedRealtime() - pausedAt >= AdsSettings.NEW_SESSION_TIME * 1000L)
        {
            GILogger.d("SessionManager: new session");
            ads.OnNewSession();
        }
        pausedAt = 0;
    }

    public synchronized void setLoadingEnabled(boolean enabled)
    {
        loadingEnabled = enabled;
        sendNext();
    }

    public synchronized void sendServerCallback(String impressionId, List<String> data)
    {
        JSONArray values = new JSONArray();
        if (data != null)
        {
            for (String value : data)
            {
                values.put(value);
            }
        }
        callbacks.add("impression=" + GIUtils.Encode(impressionId) + "&data=" + GIUtils.Encode(values.toString())
                + "&app=" + GIUtils.Encode(ads.GetProjectID()) + "&user=" + GIUtils.Encode(ads.GetUser().GetUserID()));
        while (callbacks.size() > Math.max(1, AdsSettings.CONFIRM_MAX_QUEUE))
        {
            callbacks.removeFirst();
        }
        sendNext();
    }

    private synchronized void sendNext()
    {
        if (sending || !loadingEnabled || callbacks.isEmpty())
        {
            return;
        }
        sending = true;
        final String body = callbacks.getFirst();
        new GIHTTPHelper(AdsSettings.CONFIRM_URL).SetPostData(body).MakeRequest(true, new GIHTTPListener()
        {
            @Override
            public void OnSuccess(String result)
            {
                synchronized (SessionManager.this)
                {
                    callbacks.remove(body);
                    sending = false;
                    retrySeconds = AdsSettings.CONFIRM_TIMEOUT;
                    sendNext();
                }
            }

            @Override
            public void OnError(String error)
            {
                GILogger.w("SessionManager: server callback failed, retry in " + retrySeconds + " s: " + error);
                int delay = retrySeconds;
                retrySeconds += AdsSettings.CONFIRM_INC;
                new GIUIThreadRunnable(() ->
                {
                    synchronized (SessionManager.this)
                    {
                        sending = false;
                        sendNext();
                    }
                }, delay * 1000);
            }
        });
    }
}
