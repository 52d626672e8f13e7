/*
 * Records which push notifications were opened, reports them to the server, and picks the activity
 * to start. Opened push ids (the _PK extra) are kept in CacheStreamUtils as one string separated
 * by a comma and a space. confirm appends to that string and starts sendPushConfirmations. That
 * method sends a GET per id on the HttpManager executor, then rewrites the string with the ids
 * still unconfirmed. STORAGE_LOCK guards each read-modify-write of the string, and the class lock
 * keeps two sending passes from overlapping, so confirm can append during network calls.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.utils.IntentLauncher;
import com.elravo.fzmobile.task.HeaderList;
import com.elravo.fzmobile.task.HttpHeader;
import com.elravo.fzmobile.task.HttpManager;
import com.elravo.fzmobile.task.HttpResponseException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushConfirm {
    private static final String PUSHES_TO_CONFIRM_STORAGE_KEY = "pushesConfirm";
    private static final String PUSHES_CLIENT_TOKEN = "pushClientToken";
    private static final Object STORAGE_LOCK = new Object();


    public static Intent confirm(Context context, Intent intent) {
        if(intent.hasExtra("_PK")) {
            final String pk = intent.getStringExtra("_PK");
            synchronized (STORAGE_LOCK) {
                String pushesVal = CacheStreamUtils.getValue(context, PUSHES_TO_CONFIRM_STORAGE_KEY, "");
                String newPushesVal = pushesVal;
                // The separator goes in only when something is already stored: "" plus a gives
                // "a", and "a" plus b gives "a, b".
                if (!pushesVal.equals("")) {
                    newPushesVal += ", ";
                }
                newPushesVal += pk;
                CacheStreamUtils.setValue(context, PUSHES_TO_CONFIRM_STORAGE_KEY, newPushesVal);
            }
            sendPushConfirmations(context);
        }
        return getLaunchIntent(context, intent);
    }

    public static void sendPushConfirmations(Context context) {
        // The application context is captured because the runnable outlives this call and runs on
        // another thread.
        final Context baseContext = context.getApplicationContext();
        HttpManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PushConfirm.class) {
                    String pushesVal = CacheStreamUtils.getValue(baseContext, PUSHES_TO_CONFIRM_STORAGE_KEY, "");
                    // An empty store splits into one empty string, which the loop below skips. The
                    // ArrayList copy is needed because the list from Arrays.asList cannot shrink.
                    String[] pushesArray = pushesVal.split(", ");
                    ArrayList<String> pushesIds = new ArrayList<String>(Arrays.asList(pushesArray));
                    HttpManager hrm = HttpManager.getInstance();
                    HeaderList headers = new HeaderList();
                    String token = CacheStreamUtils.getValue(baseContext, PUSHES_CLIENT_TOKEN, null);
                    if(token != null && token.length() > 0) {
                        headers.addHeader(new HttpHeader("Authorization", "token=" + token));
                    }
                    for (int i = 0; i < pushesIds.size(); i++) {
                        String pId = pushesIds.get(i);
                        if (!"".equals(pId)) {
                            String url = Constants.GCM_CLICK_CALLBACK_URI.toString() + pId;
                            try {
                                if (hrm.get(url, null, headers).statusCode == 200) {
                                    // A 200 confirms the id and drops it. Any other status
                                    // returned without an exception keeps the id for a later pass.
                                    pushesIds.remove(i);
                                    // Stay on the same index after removal
                                    i--;
                                }
                            } catch (HttpResponseException e) {
                                // A 400 or 404 also drops the id. Other error statuses, and the IO
                                // errors below, leave it stored to be retried on the next call.
                                if (e.getStatusCode() == 400 || e.getStatusCode() == 404) {
                                    pushesIds.remove(i);
                                    i--;
                                }
                            } catch (IOException e) {
                                Logger logger = Logger.getLogger("PushConfirm");
                                logger.log(Level.INFO, MessageFormat.format("Open push confirmation io error {0} for push id {1}", e.getMessage(), pId));
                            }
                        }
                    }
                    String newPushesVal = pushesIds.toString();
                    // ArrayList.toString gives "[a, b]", so trimming the brackets restores the
                    // stored format "a, b"; an empty list gives "".
                    newPushesVal = newPushesVal.substring(1, newPushesVal.length() - 1);
                    synchronized (STORAGE_LOCK) {
                        // Ids that confirm() appended while this pass ran are kept after the rest.
                        String currentVal = CacheStreamUtils.getValue(baseContext, PUSHES_TO_CONFIRM_STORAGE_KEY, "");
                        // Example: the pass read "a, b", a was confirmed, and confirm has since
                        // stored "a, b, c". The tail after the prefix is ", c", trimmed to "c",
                        // and "b, c" is written. If the stored value no longer starts with what
                        // was read, only the survivors are written.
                        if (currentVal.startsWith(pushesVal)) {
                            String appended = currentVal.substring(pushesVal.length());
                            if (appended.startsWith(", ")) {
                                appended = appended.substring(2);
                            }
                            if (appended.length() > 0) {
                                newPushesVal = newPushesVal.length() > 0 ? newPushesVal + ", " + appended : appended;
                            }
                        }
                        CacheStreamUtils.setValue(baseContext, PUSHES_TO_CONFIRM_STORAGE_KEY, newPushesVal);
                    }
                }
            }
        });
    }

    /**
     * Picks one of three intents, in this order: the launch intent of an installed package named
     * by package_name, a view intent for an http or https url extra, or this app's own launch
     * intent. It then carries over the remaining extras.
     */
    private static Intent getLaunchIntent(Context context, Intent intent) {
        Intent launchIntent = null;
        if (intent.hasExtra("package_name") && IntentLauncher.isPackageInstalled(context, intent.getStringExtra("package_name"))
                && context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package_name")) != null) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package_name"));
        } else if (intent.hasExtra("url") && (intent.getStringExtra("url").startsWith("http://") || intent.getStringExtra("url").startsWith("https://"))) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The routing extras are dropped so that only the payload's other keys reach the launched
        // activity.
        List<String> extrasNeedToRomove = Arrays.asList("_PK", "url", "package_name");
        Bundle oldExtras = intent.getExtras();
        for(String key: extrasNeedToRomove) {
            if(oldExtras.containsKey(key)) {
                oldExtras.remove(key);
            }
        }
        if(!oldExtras.isEmpty()) {
            launchIntent.putExtras(oldExtras);
        }

        return launchIntent;
    }
}
