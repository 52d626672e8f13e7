/*
 * Lazily created singleton registered with its base class through SetInstance. It turns base-class
 * requests into tasks on a TaskQueue and reports results through inherited callbacks such as
 * AuthSuccess and FriendsRequested. Actions that need a session go through execAfterAuth, which
 * chains them behind an auth task when the user is not logged in. A token tracker runs from
 * authSuccess until Logout and queues a new authentication when the token becomes null.
 */
package com.elravo.thetribezcastlez.vk;

import com.elravo.thetribezcastlez.swig.VkontakteAndroidImpl;
import com.elravo.thetribezcastlez.vk.tasks.TaskBase;
import com.elravo.thetribezcastlez.vk.tasks.TaskFactory;
import com.elravo.thetribezcastlez.vk.tasks.TaskQueue;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

public class Vkontakte extends VkontakteAndroidImpl {
	private static final String TAG = "Vkontakte";
	private final TaskQueue taskQueue = new TaskQueue();
	private final TaskFactory taskFactory = new TaskFactory();
	private static Vkontakte self;
	
	/**
	 * Later calls return early once self is set, so SetInstance runs only for the first instance.
	 */
	public static void init() {
		if (self != null) return;
		self = new Vkontakte();
		Vkontakte.SetInstance(self);
	}

	public static Vkontakte getInstance() {
		if (self == null) init();
		return self;
	}

	public String getUserId() {
		VKAccessToken accessToken = VKAccessToken.currentToken();
		if (accessToken == null)
			return null;
		return accessToken.userId;
	}

	/**
	 * A logged-in check also calls authSuccess, which starts token tracking and fires AuthSuccess
	 * again each time.
	 */
	@Override
	public boolean IsConnected() {
		if (VKSdk.isLoggedIn()) {
			authSuccess();
			return true;
		}
		return false;
	}

	@Override
	public void Logout() {
		// The queue is cleared so pending tasks don't run after logout. Tracking stops before
		// VKSdk.logout, so a token cleared by logout does not reach onTokenExpire and queue a new
		// auth.
		taskQueue.clearQueue();
		vkAccessTokenTracker.stopTracking();
		VKSdk.logout();
		super.Disconnect();
	}
	
	@Override
	public void Authenticate() {
		taskQueue.add(taskFactory.createAuth());
	}

	public void authSuccess() {
		vkAccessTokenTracker.startTracking();
		super.AuthSuccess();
	}

	public void publishPicture(String message, String caption, String url) {
		execAfterAuth(taskFactory.createPublishPicture(message, caption, url));
	}

	@Override
	public void Publish(String message, String caption, String url, String callback) {
		execAfterAuth(taskFactory.createPublish(message, caption, url, callback));
	}

	@Override
	public void RequestPlayerInfo() {
		// With no token, a VKUser with an empty id, name and photo is reported at once instead of
		// queuing a request.
		if (VKAccessToken.currentToken() == null)
			userInfoRequestSuccess(new VKUser()); // guest
		else
			taskQueue.add(taskFactory.createRequestUserInfo());
	}
		
	public void userInfoRequestSuccess(VKUser user) {
		PlayerInfoRequested(user.id, user.name, user.photo);
	}

	@Override
	public boolean RequestFriends() {
		// The method returns true right after queuing, before any request has run.
		taskQueue.add(taskFactory.createRequestFriends());
		return true;
	}
	
	public void friendsRequestSuccess(VKUsersList users) {
		FriendsRequested(users.toNative());
	}

	@Override
	public boolean RequestInvitableFriends() {
		taskQueue.add(taskFactory.createInvitableRequestFriends());
		return true;
	}
	
	public void invitableFriendsRequestSuccess(VKUsersList users) {
		InvitableFriendsRequested(users.toNative());
	}


	@Override
	public void Invite(String friendId, String message) {
		execAfterAuth(taskFactory.createInvite(friendId, message));
	}

	public void inviteSuccess(String id) {
		super.InviteSent(id);
	}
	
	@Override
	public void JoinGroup(String shortcode, String data, String message) {
		execAfterAuth(taskFactory.createJoinGroup(shortcode));
	}
	
	VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
		@Override
		public void onVKAccessTokenChanged(VKAccessToken oldToken,
				VKAccessToken newToken) {
			// Only a change to a null token triggers reauthentication. A replaced non-null token
			// is ignored.
			if (newToken == null) {
				onTokenExpire();
			}
		}
	};

	private void onTokenExpire() {
		Authenticate();
	}

	/**
	 * Because IsConnected calls authSuccess when logged in, each direct run also restarts tracking
	 * and fires AuthSuccess. When not logged in, the task is attached to a new auth task with
	 * withChild.
	 */
	private void execAfterAuth(TaskBase task) {
		if (!IsConnected()) {
			TaskBase authTask = taskFactory.createAuth();
			taskQueue.add(authTask.withChild(task));
		} else {
			taskQueue.add(task);
		}
	}
}
