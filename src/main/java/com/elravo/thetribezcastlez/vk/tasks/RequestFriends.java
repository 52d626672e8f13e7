/*
 * Fetches the user's friends list through the custom apps API, with extended data and the largest
 * photo and with type=request. It parses the list and hands it to Vkontakte.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import com.elravo.thetribezcastlez.vk.VKApiCustom;
import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.VKUsersList;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class RequestFriends extends TaskBase implements VKApiWrapper.RequestListener {

    public static final String TAG = "Vk:RequestFriends";

    @Override
    public RequestFriends clone() {
        return new RequestFriends();
    }

    @Override
    public String toString() {
        return "RequestFriends";
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        VKRequest request = VKApiCustom.apps().getFriendsList(VKParameters.from(
            "extended",
            "1",
            "type",
            "request",
            "fields",
            "photo_max"
        ));
        // The request gets up to three attempts before failure is reported.
        request.attempts = 3;
        VKApiWrapper.executeRequest(request, this);
    }

    @Override
    public void onSuccess(VKResponse response) {
        // The state is set first, so the owning queue removes this task, and may start its child,
        // before Vkontakte receives the friends list.
        updateState(TaskState.SUCCESS);

        VKUsersList friends = VKUsersList.fromFriendsResponse(response);
        Vkontakte.getInstance().friendsRequestSuccess(friends);
    }

    @Override
    public void onFailure(VKError error) {
        updateState(TaskState.FAILED);
    }
}
