/*
 * Builds the list of friends who can still be invited by running two requests in sequence and
 * subtracting one result from the other. The second request is sent only from the first one's
 * success listener. A failure of either request leaves the task FAILED, and nothing reaches
 * Vkontakte. On success, the reduced list goes to Vkontakte.invitableFriendsRequestSuccess after
 * the state is set.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import com.elravo.thetribezcastlez.vk.VKApiCustom;
import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.VKUsersList;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class RequestInvitableFriends extends TaskBase {

    public static final String TAG = "Vk:RequestInvitableFriends";

    @Override
    public RequestInvitableFriends clone() {
        return new RequestInvitableFriends();
    }

    @Override
    public String toString() {
        return "RequestInvitableFriends";
    }

    @Override
    public void execute() {
        // apps.getFriendsList returns friends already playing the app
        // friends.get returns all friends, ordered by hints
        // invitable friends are all friends minus the playing ones

        updateState(TaskState.RUNNING);

        VKRequest request = VKApiCustom.apps().getFriendsList(VKParameters.from(
                "extended",
                "1",
                "type",
                "request",
                "fields",
                "photo_max"
        ));
        request.attempts = 3;
        VKApiWrapper.executeRequest(request, new VKApiWrapper.RequestListener() {
            @Override
            public void onSuccess(VKResponse response) {
                // The list is final so that the second request's inner listener can read it once
                // that request completes.
                final VKUsersList playing = VKUsersList.fromFriendsResponse(response);

                VKRequest allFriendsReq = VKApi.friends().get(VKParameters.from(
                        "order", "hints",
                        "fields", "photo_max"
                ));
                // Each of the two requests has its own budget of up to three attempts.
                allFriendsReq.attempts = 3;
                VKApiWrapper.executeRequest(allFriendsReq, new VKApiWrapper.RequestListener() {
                    @Override
                    public void onSuccess(VKResponse response) {
                        VKUsersList friends = VKUsersList.fromFriendsResponse(response);
                        // removeAll drops from friends every entry that VKUsersList's element
                        // equality matches in playing; with 10 friends of whom 3 play, 7 remain.
                        friends.removeAll(playing);

                        onFriendsRequestSuccess(friends);
                    }

                    @Override
                    public void onFailure(VKError error) {
                        onFriendsRequestFailed();
                    }
                });
            }

            @Override
            public void onFailure(VKError error) {
                onFriendsRequestFailed();
            }
        });
    }

    private void onFriendsRequestSuccess(VKUsersList friends) {
        // The state is set first, so the queue may start a child task before Vkontakte receives
        // the list.
        updateState(TaskState.SUCCESS);
        Vkontakte.getInstance().invitableFriendsRequestSuccess(friends);
    }

    private void onFriendsRequestFailed() {
        updateState(TaskState.FAILED);
    }
}
