package com.elravo.giads.mediators;

import android.app.Activity;

/** An ad network part that must hear the activity's pause and resume (GIAds.AddActivityLifecycleListener). */
public interface ActivityLifecycleListener
{
    void OnPause(Activity activity);

    void OnResume(Activity activity);
}
