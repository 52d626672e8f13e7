/*
 * Reports, for one package name or an array of them, whether each appears among the packages that
 * have a launcher activity. The answer is a JSON object mapping each name to true or false, sent
 * at callback index 1; an empty single name gets a null response instead.
 */
package com.elravo.fzmobile.actions;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.elravo.fzmobile.fzview.JsCommand;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks installed application bundle names.
 * First parameter is apps (array of bundle names or single bundle string)
 * Result gives back for each app in array positive result or not
 */
public final class CheckInstalledApps extends JsCommand {
    /**
     * Used with find(), so any string containing a dot matches: "com.example.game" passes, while
     * "game" does not and is reported false without querying the package manager.
     */
    private static final Pattern PACKAGE_NAME_PATTERN = Pattern.compile("([a-z0-9]*)\\.([a-z0-9]*\\.)*([a-zA-Z0-9]*)");

    @Override
    protected void runCommand() {
        try {
            JSONArray apps = getArrayArgument(0);
            // When argument 0 is not an array, it is read as a single string and wrapped in a
            // one-element array.
            if (apps == null) {
                String app = getStringArgument(0);
                if (TextUtils.isEmpty(app)) {
                    respondString(null, 1);
                    return;
                }
                apps = new JSONArray(Arrays.asList(app));
            }

            JSONObject wResult = new JSONObject();
            for (int i = 0; i < apps.length(); i++) {
                String wApp = apps.getString(i);

                if (PACKAGE_NAME_PATTERN.matcher(wApp).find()) {

                    // The key has each backslash-slash pair turned into a slash, while the package
                    // comparison below uses the name as received. False is written first, so a
                    // name with no launcher match keeps false.
                    wResult.put(wApp.replace("\\/", "/"), false);
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    List<ResolveInfo> wApplicationList = getContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo info : wApplicationList) {
                        if (info.activityInfo.packageName.equals(wApp)) {
                            wResult.put(wApp.replace("\\/", "/"), true);
                            break;
                        }
                    }

                } else {
                    wResult.put(wApp.replace("\\/", "/"), false);
                }
            }

            respondObject(wResult, 1);

        } catch (JSONException e) {
            logError(Level.SEVERE, "Unexpected json exception", e);
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 2;
    }
}
