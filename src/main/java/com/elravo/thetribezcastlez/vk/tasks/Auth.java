/*
 * Logs the user in to VK as a queued task, and finishes at once with success when the SDK already
 * holds a session. Otherwise it subscribes to activity results, then schedules the SDK login
 * screen to open from whichever activity is in the foreground. The login result comes back through
 * onActivityResult, which hands it to the SDK. The SDK's callback decides between success and
 * failure, and both paths unsubscribe the listener before they set the final state.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.content.Intent;
import android.util.Log;

import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.TheTribezApplication;
import com.elravo.thetribezcastlez.util.ActivityListener;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class Auth extends TaskBase{
    public static final String TAG = "VK:Auth";

    @Override
    public Auth clone() {
        return new Auth();
    }

    @Override
    public String toString() {
        return "Auth";
    }

    public final TaskState state = new TaskState(TaskState.NOT_STARTED);
    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        // With a stored session there is no login screen, and the task finishes inside execute
        // itself, so the owning queue handles its completion before execute returns.
        if(VKSdk.isLoggedIn()) {
            Log.i(TAG, "already logged in");
            onAuthSuccess();
            return;
        }

        // The listener is registered before login is scheduled, so that the login screen's result
        // is routed to this task.
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(activityListener));
        final TheTribezApplication app = TheTribezApplication.getInstance();
        // Login needs an activity; as a foreground action it runs with the activity that is
        // current when the application executes it.
        app.addForegroundAction(new Runnable() {
            @Override
            public void run() {
                VKSdk.login(app.getForegroundActivity(),
                        "notify",
                        "friends",
                        "offline",
                        "wall",
                        "photos",
                        "groups"
                );
            }
        });
    }

    private void onAuthSuccess() {
        TheTribezActivity.removeListener(activityListener);
        // The state is set before Vkontakte is notified, so by the time authSuccess runs the
        // owning queue has already removed this task and started any child.
        updateState(TaskState.SUCCESS);
        Vkontakte.getInstance().authSuccess();
    }

    private void onAuthFailed() {
        TheTribezActivity.removeListener(activityListener);
        updateState(TaskState.FAILED);
    }

    private final ActivityListener<TheTribezActivity> activityListener = new ActivityListener<TheTribezActivity>() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Auth.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                onAuthSuccess();
            }

            @Override
            public void onError(VKError error) {
                onAuthFailed();
            }
        });
    }
}
