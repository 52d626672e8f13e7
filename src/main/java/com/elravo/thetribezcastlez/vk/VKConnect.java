/*
 * Connects the game to VK wall posting. Publish requests become PostData entries in a shared
 * static queue, and while no token is stored the game is asked to log in through a posted event.
 * Once authenticated, postToWall drains the queue: link posts go through createWallPost on worker
 * threads, and photo posts go through PublishPictureTask, which uploads the file, saves it as a
 * wall photo and posts it as an attachment. The constructor must run first, because it creates the
 * account, the queue and, when a saved token is found, the Api client that the static methods
 * read. After a link post, JoinGroupTask joins two fixed groups until one run succeeds.
 */
package com.elravo.thetribezcastlez.vk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.SocialNetwork;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.Utils;
import com.renrolin.javaengine.http.RestHttpHelper;
import com.renrolin.javaengine.http.RestHttpResult;
import com.perm.kate.api.Api;
import com.perm.kate.api.Group;
import com.perm.kate.api.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class VKConnect {
	
	static final String TAG = "VKConnect";
	
	public static final String Event_VKAuthotize = "VKAuthotize";
	public static final String Event_VKConnected = "VKConnected";
	public static final String Event_VKDisconnected = "VKDisconnected";
	public static final String Event_VKPostMessage = "VKPostMessage";
	
	/**
	 * Kept from the constructor so clearAccessToken can pass it to Account.clear.
	 */
	private static Activity m_Activity;
	
	/**
	 * Pending posts. vkPublish, publishPicture and SavePictureTask add to it, and postToWall
	 * drains it. It stays null until the constructor runs.
	 */
	public static ConcurrentLinkedQueue<PostData> posts;
	
	public static volatile Account 	mAccount = null;
	public static volatile Api 		mApi = null;
	/**
	 * While this is false, vkPublish returns without queuing anything; the constructor resets it
	 * to false.
	 */
	public static boolean			postEnabled;
	
	/**
	 * Set by JoinGroupTask once both join calls return; after that, joinGroup starts no new task.
	 */
	public static volatile boolean isJoinedToGIGroup = false;
	
	/**
	 * Holds the id returned by the most recent link wall post; it is -100 before the first one.
	 */
	static long id = -100;
	
	/**
	 * Each construction replaces the queue, so posts queued earlier are dropped. mApi is built
	 * only when restore found a token; otherwise it keeps its previous value.
	 */
	public VKConnect(Activity activity){
		m_Activity = activity;
		
		mAccount = new Account();
		posts = new ConcurrentLinkedQueue<PostData>();
		postEnabled = false;
		
		mAccount.restore(m_Activity);
		if(mAccount.access_token != null)  {
			mApi = new Api(mAccount.access_token, Constants.API_ID);
		}
	}
	
	/**
	 * Both a token and a nonzero user id are required; a token paired with user_id 0 counts as
	 * signed out.
	 */
	public static boolean isAuthenticated(){
		return mAccount.access_token != null && mAccount.user_id != 0;
	}
	
	public static void clearAccessToken() {
		if(mAccount != null) {
			mAccount.clear(m_Activity);
		}
	}
	
	/**
	 * When signed out, this raises the login event for the game and reports the connect to
	 * ElteNix. When signed in, it sends the queued posts.
	 */
	public static void authorize(){
		if(!isAuthenticated()){
			GameEventHandler.getInstance().postEvent(Event_VKAuthotize);
			// An ElteNix failure is printed and swallowed, so the login event posted just above
			// still stands.
			try {
				ElteNix.socialNetworkConnect(SocialNetwork.Vk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				postToWall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any non-empty getGroups result counts as joined. A null mApi, an empty or null result, or an
	 * exception all return false.
	 */
	public static boolean isJoinedToGroup(long groupId) {
		boolean result = false;
		try {
			if(mApi != null) {
				List<Long> groupIds = new ArrayList<Long>();
				groupIds.add(groupId);
				ArrayList<Group> groups = mApi.getGroups(groupIds, null, "description");
				if(groups != null && groups.size() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * needAuthIfFail is passed to the task: when true, a failed join clears the stored token and
	 * raises the login event again.
	 */
	public static void joinGroup(boolean needAuthIfFail) {
		try {
			if(!isJoinedToGIGroup) {
				Log.i(TAG, "VKConnect joinGroup start task");
				new JoinGroupTask(mApi, needAuthIfFail).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Without an Api client it returns at once and leaves the posts queued for a later call. Each
	 * polled entry gets its own thread, so entries are sent concurrently rather than in queue
	 * order.
	 */
	public static void postToWall() {
		if( mApi == null || mAccount == null ) {
			return;
		}
		while( !posts.isEmpty() ) {
			final PostData data = posts.poll();
						
			try {
				new Thread(){
					@Override
					public void run() {
						try {
							if( data.isPhoto ) {
								// Photo entries take the upload path, with PictureUrl serving as
								// the local file path.
								new PublishPictureTask(mApi).execute(data.PictureUrl, data.Message);
							} else {
								Collection<String> attachments = new ArrayList<String>();
								Bundle params = new Bundle();
						        // PostData fields map to query keys as follows: Link to link,
						        // PictureUrl to picture, LinkName to caption, Message to
						        // description. Empty fields are left out.
						        if (!TextUtils.isEmpty(data.Link)) {
						            params.putString("link", data.Link);
						        }
						        if (!TextUtils.isEmpty(data.PictureUrl)) {
						            params.putString("picture", data.PictureUrl);
						        }
						        if (!TextUtils.isEmpty(data.LinkName)) {
						            params.putString("caption", data.LinkName);
						        }
						        if (!TextUtils.isEmpty(data.Message)) {
						            params.putString("description", data.Message);
						        }
						        String sParams = Utils.encodeUrl(params);
			
						        // The encoded parameters are appended to ScriptUrl unchanged, and
						        // the resulting URL is the post's only attachment.
						        final String link = data.ScriptUrl + sParams;
						        attachments.add(link);
								
								// Posts to the user's own wall with Message as text. The returned
								// id overwrites the static id, and then a group join starts with
								// needAuthIfFail true.
								id = mApi.createWallPost(mAccount.user_id, data.Message, attachments, null, false, false, false, null, null, null, null);
								joinGroup(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void vkPublish(String scriptUrlName, String pictureUrlName, String linkUrlName, String linkDescName, String messageName)
	{
		// When posting is disabled, or the network check fails or throws, the link post is dropped
		// rather than queued.
		if(!postEnabled)
			return;
		
		try {
			if(!Utils.isNetworkAvailable()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		PostData data = new PostData();
		data.ScriptUrl = scriptUrlName;
		data.PictureUrl = pictureUrlName;
		data.Link = linkUrlName;
		data.LinkName = linkDescName;
		data.Message = messageName;
		data.isPhoto = false;
		// The entry is queued before the auth check, so postToWall finds it on the signed-in
		// branch.
		posts.add(data);
		
		
		// When signed out, the entry waits in the queue; authorize only raises the login event,
		// and nothing is sent.
		if(!isAuthenticated()){
			authorize();
		} else {
			try {
				postToWall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isVKConnected()
	{
		return isAuthenticated();
	}
	
	/**
	 * Does not check postEnabled. When signed in, it uploads at once without queuing; when signed
	 * out, it queues a photo entry and asks for login.
	 */
	public static void publishPicture(String scriptUrl, String pictureUrl, String message, String groupID){
		
		if(!Utils.isNetworkAvailable()) {
			return;
		}
		
		if(!isAuthenticated()) {
			PostData data = new PostData();
			data.PictureUrl = pictureUrl;
			data.Message = message;
			data.isPhoto = true;
			
			posts.add(data);
			
			authorize();
		} else {
			new PublishPictureTask(mApi).execute(pictureUrl, message);
		}
	}
	
	/**
	 * Fields start as empty strings rather than null, so the TextUtils.isEmpty checks in
	 * postToWall skip any field left unset.
	 */
	public static class PostData
	{
		public String ScriptUrl = new String();			
		public String Message = new String();        
		public String PictureUrl = new String();    
		public String Link = new String();			
		public String LinkName = new String();		
		public boolean isPhoto = false;
	}
	
	/**
	 * params[0] is the local picture file path and params[1] is the message.
	 */
	private static class PublishPictureTask extends AsyncTask<String, Void, Void> {
		private Api mApi;
			
		public PublishPictureTask(Api api) {
			mApi = api;
		}
			
	    @Override
	    protected Void doInBackground(String... params) {
	    	// An empty path ends the task with nothing posted.
	    	String picturePath = params[0];
	    	if(!TextUtils.isEmpty(picturePath)){
	    		String photoServerUrl = null;
	    		try {
					// Requests an upload URL tied to GI_GAMES_GROUP_ID. If the call fails, the URL
					// stays null and the isEmpty check below stops the task.
					photoServerUrl = mApi.photosGetWallUploadServer(mAccount.user_id, Constants.GI_GAMES_GROUP_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		if(!TextUtils.isEmpty(photoServerUrl)){
	    			String message = params[1];
	    			List<FormBodyPart> paramsRequest = new ArrayList<FormBodyPart>();
	    			try {
	    				File sourceFile = new File(picturePath);
	    				// If the file is missing, no photo part is added, but the request below is
	    				// still sent with an empty part list.
	    				if(sourceFile.exists()) {  				
	    					byte[] byteImage = Utils.readFileToByteArray(sourceFile);
	    					ByteArrayBody bodyByte     = new ByteArrayBody(byteImage, sourceFile.getName());
	    					FormBodyPart partImage	  = new FormBodyPart("photo", bodyByte);
	    					paramsRequest.add(partImage);
	    				}
	    			} catch (Exception e) {
	    				e.printStackTrace();
					}
	    			
	    			try {				
	    				RestHttpHelper httpHelper = new RestHttpHelper();
	    				RestHttpResult requestResult = httpHelper.runRequestBinary(RestHttpHelper.EMethod.POST, photoServerUrl, paramsRequest);
	    				// ERROR and EXCEPTION statuses end the task silently; only SUCCESS
	    				// continues to the save step.
	    				if(requestResult.status == RestHttpResult.EResultStatus.EXCEPTION ||
	    				   requestResult.status == RestHttpResult.EResultStatus.ERROR){
	
	    				} else if(requestResult.status == RestHttpResult.EResultStatus.SUCCESS){
	    					// The photo, server and hash values from the upload response are
	    					// passed back to saveWallPhoto to register the uploaded image.
	    					String photo = requestResult.result.optString("photo"); 
	    					String server = requestResult.result.optString("server"); 
	    					String hash = requestResult.result.optString("hash");
	    					
	    					ArrayList<Photo> photos = mApi.saveWallPhoto(server, photo, hash, mAccount.user_id, Constants.GI_GAMES_GROUP_ID);
	    					if(photos.size() > 0) {
	    						Photo photoFirst = photos.get(0);
	    						if(photoFirst != null) {
	    							Collection<String> attachments = new ArrayList<String>();
	    							
	    							// Builds the attachment reference from owner and photo id; for
	    							// example, owner 5 and pid 77 give "photo5_77".
	    							String attachment = "photo" + photoFirst.owner_id + "_" + photoFirst.pid;
	    							attachments.add(attachment);
	    							mApi.createWallPost(mAccount.user_id, message, attachments, null, false, false, false, null, null, null, null);
	    						}
	    					}
	    				}
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	}
	    	return null;
	    }
	}
	
	/**
	 * Turns raw screen bytes into a JPEG file in the pictures directory, then either publishes it
	 * or queues it and asks for login, just as publishPicture does.
	 */
	private static class SavePictureTask extends AsyncTask<byte[], Void, Void> {
		
		private int width, height;
		private String pictureUrl;
		private String message;
		
		public SavePictureTask(String message, int width, int height) {
			this.width = width;
			this.height = height;
			this.message = message;
		}
		
		@Override
		protected Void doInBackground(byte[] ... data) {
			if(data[0] == null) {
				return null;
			}
			// The name is "vkScreen" followed by the current time in milliseconds, so each capture
			// gets its own file.
			String imageName = "vkScreen" + System.currentTimeMillis() + ".jpg";

			File myDir = new File(Utils.getPicturesDirectory(), imageName);
			File directory = new File(Utils.getPicturesDirectory().getPath());
			if (!directory.exists()) {
	    		directory.mkdirs();
			}
			// An existing file with that name is deleted; the FileOutputStream below creates it
			// again.
			if (myDir.exists()) {
				myDir.delete();
			} else {			
				try {
					myDir.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
			
        	ByteArrayOutputStream stream = null;
        	FileOutputStream out = null;
        	Bitmap bMap = null;
        	try {
				out = new FileOutputStream(myDir.getPath());
				bMap = Utils.screenshotUIImage(width, height, data[0]);
				// Returning here leaves pictureUrl null, so onPostExecute still runs, and the
				// isEmpty check in PublishPictureTask then stops the upload.
				if(bMap == null) {
					return null;
				}
				
				// The reference to the input bytes is released before compressing, to lower peak
				// memory.
				data[0] = null;
				System.gc();
				
				stream = new ByteArrayOutputStream();
				bMap.compress(Bitmap.CompressFormat.JPEG, 100, stream);  
		        if(bMap != null){
		            bMap.recycle();
		            bMap = null;
		        }
		        byte[] bArray = stream.toByteArray();
				out.write(bArray);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// pictureUrl is set only after a successful write; onPostExecute reads it on the UI
			// thread.
			pictureUrl = myDir.getPath();
			
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!VKConnect.isAuthenticated()) {
				PostData data = new PostData();
				data.PictureUrl = pictureUrl;
				data.Message = message;
				data.isPhoto = true;
				
				VKConnect.posts.add(data);
				
				VKConnect.authorize();
			} else {
				new PublishPictureTask(mApi).execute(pictureUrl, message);
			}
		}
	}
	
	
	/**
	 * Joins GI_GROUP_ID and then GI_GAMES_GROUP_ID; the flag is set only if neither call throws.
	 */
	private static class JoinGroupTask extends AsyncTask<Void, Void, Void> {
		private boolean needAuthIfFail;
		private Api api;
		
		public JoinGroupTask(Api api, boolean needAuthIfFail) {
			this.needAuthIfFail = needAuthIfFail;
			this.api = api;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(api != null && !isJoinedToGIGroup) {
					String response = api.joinGroup(Constants.GI_GROUP_ID, "", "");
		    		Log.i(TAG, "VKConnect joinGroup response: " + response);
		    		
		    		response = api.joinGroup(Constants.GI_GAMES_GROUP_ID, "", "");
		    		Log.i(TAG, "VKConnect gameinsightgames joinGroup response: " + response);
		    		
		    		isJoinedToGIGroup = true;
				}
			} catch(Exception e) {
				// On any exception, with needAuthIfFail set, the stored token is cleared and the
				// game is asked to log in again. Without it, the failure is only logged.
				if(needAuthIfFail) {
					clearAccessToken();
					GameEventHandler.getInstance().postEvent(Event_VKAuthotize);
				}
				Log.e(TAG, "VKConnect joinGroup exception");
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
}
