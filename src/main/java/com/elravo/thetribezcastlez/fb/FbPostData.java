package com.elravo.thetribezcastlez.fb;

import android.os.Bundle;

import com.facebook.HttpMethod;

public class FbPostData {
	public String graphPath = new String();
	public Bundle parameters = new Bundle();
	public HttpMethod httpMethod = HttpMethod.POST;
	/**
	 * isShowDialog takes precedence over isShareInBackground. With neither set, the post goes into
	 * the Graph request batch.
	 */
	public boolean isShowDialog = false;
	/**
	 * share current post in background instead of adding it to the request batch
	 */
	public boolean isShareInBackground;
}
