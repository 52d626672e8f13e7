/*
 * Sends a VK app invite request with a text message to one user through the custom apps API, and
 * turns the outcome into task state. On success, Vkontakte is told which user was invited.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.util.Log;

import com.elravo.thetribezcastlez.vk.VKApiCustom;
import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class Invite extends TaskBase implements VKApiWrapper.RequestListener {

    public static final String TAG = "Vk:Invite";
    private final String userId;
    private final String message;

    public Invite(String userId, String message) {
        this.userId = userId;
        this.message = message;
    }

    @Override
    public Invite clone() {
        return new Invite(userId, message);
    }

    @Override
    public String toString() {
        return "Invite: to user " + userId;
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        VKRequest req = VKApiCustom.apps().sendRequest(
                VKParameters.from("user_id", userId, "text", message, "type", "invite"));
        VKApiWrapper.executeRequest(req, this);
    }

    @Override
    public void onSuccess(VKResponse response) {
        updateState(TaskState.SUCCESS);
        Vkontakte.getInstance().inviteSuccess(userId);
    }

    @Override
    public void onFailure(VKError error) {
        // Error code -101 takes the success path with a null response. onSuccess never reads its
        // argument, so the null reaches nothing, and Vkontakte still records the user as invited.
        if(error.errorCode == -101){
            Log.i(TAG, "workaround: invite has 1 week timeout, report success anyway");
            onSuccess(null);
        } else
            updateState(TaskState.FAILED);
    }
}
