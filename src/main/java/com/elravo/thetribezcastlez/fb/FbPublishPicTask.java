/*
 * On a background thread, reads an image file into bytes, queues it as a POST to "me/photos" under
 * the "picture" key and asks impl to send queued posts. Returns false when the path is empty or
 * the file is missing or unreadable. Returns true once the post is queued, which does not mean the
 * upload succeeded.
 */
package com.elravo.thetribezcastlez.fb;

import android.os.AsyncTask;
import android.util.Log;

import com.renrolin.javaengine.Utils;
import com.facebook.HttpMethod;

import java.io.File;
import java.io.IOException;

class FbPublishPicTask extends AsyncTask<Void, Void, Boolean> {

	private final String TAG = "FbPublishPicTask";
	private final FbImpl impl;
	private final String picturePath;
	private final String groupID;

	public FbPublishPicTask(FbImpl impl, String picturePath, String groupID) {
		this.impl = impl;
		this.picturePath = picturePath;
		this.groupID = groupID;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (picturePath.isEmpty()) {
			return false;
		}

		byte[] array = null;
		File file = new File(picturePath);
		try {
			// A missing file and a read failure both leave array null, so each ends in the false
			// result below.
			if (!file.exists()) {
				array = null;
			} else {
				array = Utils.readFileToByteArray(file);
			}
		} catch (IOException e) {
			Log.i(TAG, "unable to open " + picturePath);
			e.printStackTrace();
			array = null;
		}
		if (array == null) {
			return false;
		}

		FbPostData post = new FbPostData();
		post.parameters.putByteArray("picture", array);
		post.graphPath = "me/photos";
		post.httpMethod = HttpMethod.POST;
		impl.enqueuePost(post);
		// sendPosts sends everything queued on impl, not only this picture.
		impl.sendPosts();

		return true;
	}
}
