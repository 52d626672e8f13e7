/*
 * Makes the current VK user a member of a group, and asks first whether the user already belongs,
 * so that join is sent only when needed. The membership check and the join are two chained
 * requests: the check's listener either finishes the task or starts join, and join's listener
 * finishes it. Any request failure ends in FAILED, and each success calls
 * Vkontakte.JoinGroupSuccess after the state is set.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.util.Log;

import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroup extends TaskBase {

    public static final String TAG = "Vk:JoinGroup";
    public final String groupId;

    /**
     * The constructor is package-private, so code outside this package gets instances through
     * TaskFactory.
     */
    JoinGroup(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public JoinGroup clone() {
        return new JoinGroup(groupId);
    }

    @Override
    public String toString() {
        return "JoinGroup: " + groupId;
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        checkUserInGroup(groupId, new VKApiWrapper.RequestListener() {
            @Override
            public void onSuccess(VKResponse response) {
                // A check response that cannot be parsed counts as not a member, so join is still
                // attempted.
                if (checkResponseIsMember(response))
                    onJoinSuccess();
                else {
                    Log.i(TAG, "player is not a member of group: " + groupId);
                    join();
                }
            }

            @Override
            public void onFailure(VKError error) {
                onJoinFailed();
            }
        });
    }

    private void join() {
        VKApiWrapper.executeRequest(VKApi.groups().join(
                VKParameters.from("group_id", groupId)
        ), new VKApiWrapper.RequestListener() {
            @Override
            public void onSuccess(VKResponse response) {
                onJoinSuccess();
            }

            @Override
            public void onFailure(VKError error) {
                onJoinFailed();
            }
        });
    }

    private void onJoinSuccess() {
        updateState(TaskState.SUCCESS);
        Vkontakte.getInstance().JoinGroupSuccess();
    }

    private void onJoinFailed() {
        updateState(TaskState.FAILED);
    }

    /**
     * The user id is read from Vkontakte at call time, not when the task is created.
     */
    private void checkUserInGroup(String groupId, VKApiWrapper.RequestListener listener) {
        String userId = Vkontakte.getInstance().getUserId();
        VKApiWrapper.executeRequest(VKApi.groups().isMember(
                VKParameters.from("group_id", groupId, "user_id", userId)
        ), listener);
    }

    private boolean checkResponseIsMember(VKResponse response) {
        try {
            JSONObject json = new JSONObject(response.responseString);
            // A member gets an answer such as {"response":1}; any other number, such as 0, reads
            // as not a member.
            int responseValue = json.getInt("response");
            return responseValue == 1;
        } catch (JSONException e) {
            Log.e(TAG, "unable to decode isMember response:");
            e.printStackTrace();
        }

        return false;
    }
}
