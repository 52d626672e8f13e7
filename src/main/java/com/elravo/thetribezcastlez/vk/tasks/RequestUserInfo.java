/*
 * Asks users.get for the logged-in user's profile fields, takes the first user from the parsed
 * result and passes it to Vkontakte.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.util.Log;

import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.VKUser;
import com.elravo.thetribezcastlez.vk.VKUsersList;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class RequestUserInfo extends TaskBase implements VKApiWrapper.RequestListener {

    public static final String TAG = "Vk:RequestUserInfo";

    @Override
    public RequestUserInfo clone() {
        return new RequestUserInfo();
    }

    @Override
    public String toString() {
        return "RequestUserInfo";
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        // No user id is passed, so users.get describes the current user.
        VKRequest request = VKApi.users().get(VKParameters.from(
            "fields", "id",
            "fields", "first_name",
            "fields", "last_name",
            "fields", "photo_max"
        ));
        VKApiWrapper.executeRequest(request, this);
    }

    @Override
    public void onSuccess(VKResponse response) {
        // SUCCESS is recorded before the response is parsed, so the owning queue handles this
        // task's finish, including starting a child, before Vkontakte gets the user.
        updateState(TaskState.SUCCESS);
        VKUsersList result = VKUsersList.fromUsersGetResponse(response);

        // A result size other than one is only logged; the first entry is still used.
        if(result.size() != 1)
            Log.e(TAG, "unexpected result of users.get: should return only one user!");
        VKUser userInfo = result.get(0);

        Vkontakte.getInstance().userInfoRequestSuccess(userInfo);
    }

    @Override
    public void onFailure(VKError error) {
        updateState(TaskState.FAILED);
    }
}
