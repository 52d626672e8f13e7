/*
 * Posts a message to the current user's wall with two attachments, a picture reference and a link.
 * It turns the request outcome into task state and does not notify Vkontakte.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class Publish extends TaskBase implements VKApiWrapper.RequestListener {
    public static final String TAG = "Vk:Publish";
    private final String picUrl;
    private final String link;
    private final String linkName;
    private final String desc;

    public Publish(String picUrl, String link, String linkName, String desc) {
        this.picUrl = picUrl;
        this.link = link;
        this.linkName = linkName;
        this.desc = desc;
    }

    @Override
    public Publish clone() {
        return new Publish(picUrl, link, linkName, desc);
    }

    @Override
    public String toString() {
        return "Publish: picture" + picUrl;
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);

        String userId = Vkontakte.getInstance().getUserId();
        // The attachments are comma-separated; for example, picUrl "p" and link "l" give "p,l".
        String attachments = String.format("%s,%s", picUrl, link);

        // owner_id is the user's own id, so the post goes to that user's wall.
        VKRequest request = VKApi.wall().post(VKParameters.from(
                "owner_id", userId,
                "message", desc,
                "attachments", attachments
        ));
        // The request gets up to three attempts before onFailure is called.
        request.attempts = 3;
        VKApiWrapper.executeRequest(request, this);
    }

    @Override
    public void onSuccess(VKResponse response) {
        updateState(TaskState.SUCCESS);
    }

    @Override
    public void onFailure(VKError error) {
        updateState(TaskState.FAILED);
    }
}
