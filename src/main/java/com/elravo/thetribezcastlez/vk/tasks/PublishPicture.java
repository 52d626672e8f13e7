/*
 * Reads the image from a local file path and uses the user id from Vkontakte as the upload's
 * owner. The upload's listener is an inner object: it turns the upload result into an attachment
 * string and sends the post with this task itself as the listener. As a result, the task's own
 * onSuccess and onFailure set the final state for both steps. Neither outcome notifies Vkontakte.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.util.Log;

import com.elravo.thetribezcastlez.vk.VKApiWrapper;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKUploadWallPhotoRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two chained requests: upload the local image as a wall photo, then post it with message. A failed
 * upload or the post's outcome sets this task's state.
 */
public class PublishPicture extends TaskBase implements VKApiWrapper.RequestListener {

    public static final String TAG = "Vk:PublishPicture";
    private final String imagePath;
    private final String groupId;
    private final String message;

    public PublishPicture(String imagePath, String message, String groupId) {
        this.imagePath = imagePath;
        this.message = message;
        this.groupId = groupId;
    }

    @Override
    public PublishPicture clone() {
        return new PublishPicture(imagePath, message, groupId);
    }

    @Override
    public String toString() {
        return "PublishPicture: " + imagePath;
    }

    @Override
    public void execute() {
        updateState(TaskState.RUNNING);
        // Like any other failure, FAILED here makes the owning queue drop this task's child.
        if (imagePath == null) { // no saved picture to upload
            updateState(TaskState.FAILED);
            return;
        }

        String userId = Vkontakte.getInstance().getUserId();
        // Long.parseLong throws NumberFormatException before any request is sent when the stored
        // user id is null or not numeric.
        VKRequest request = new VKUploadWallPhotoRequest(
                new File(imagePath), Long.parseLong(userId), 0
        );
        VKApiWrapper.executeRequest(request, new VKApiWrapper.RequestListener() {
            @Override
            public void onSuccess(VKResponse response) {
                // The attachment is null when the upload returned an empty list and an empty
                // string on a parse error; the post is sent in both cases.
                String attachments = parseUploadPhotoResponse(response);
                // The outcome of the post lands in this task's own onSuccess or onFailure, not in
                // the inner listener.
                VKApiWrapper.executeRequest(VKApi.wall().post(VKParameters.from(
                        "message", message,
                        "attachments", attachments
                )), PublishPicture.this);
            }

            @Override
            public void onFailure(VKError error) {
                // An upload failure goes to the same handler as a post failure, so both set
                // FAILED.
                PublishPicture.this.onFailure(error);
            }
        });
    }

    @Override
    public void onSuccess(VKResponse response) {
        updateState(TaskState.SUCCESS);
    }

    @Override
    public void onFailure(VKError error) {
        updateState(TaskState.FAILED);
    }

    private String parseUploadPhotoResponse(VKResponse response) {
        try {
            JSONObject json = new JSONObject(response.responseString);
            JSONArray responseValue = json.getJSONArray("response");
            if (responseValue.length() == 0)
                return null;

            JSONObject obj = responseValue.getJSONObject(0);
            // For owner_id 5 and id 7 this gives "photo5_7", the attachment form that wall.post
            // takes.
            return String.format("photo%s_%s",
                    obj.getString("owner_id"), obj.getString("id"));
        } catch (JSONException e) {
            Log.e(TAG, "unable find photo url in response: " + response.responseString);
            e.printStackTrace();
        }
        return "";
    }
}
