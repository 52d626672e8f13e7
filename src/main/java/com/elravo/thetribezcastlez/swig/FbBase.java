/*
 * Bridges a native object and a Java object in both directions. Java calls forward through
 * FbModuleJNI, and the constructor registers this Java object with the native side so native code
 * can call back into it. Each instance holds a native address and an ownership flag. Ownership can
 * be handed back and forth with the native side, and delete() frees the native object only while
 * this side holds it. Besides login, permission, friends and sharing requests, the class forwards
 * result handlers and a series of game progress, loading and purchase events.
 */
package com.elravo.thetribezcastlez.swig;

public class FbBase {
  /**
   * Native address of the connected object; 0 after delete() or after a director disconnect.
   */
  private transient long swigCPtr;
  /**
   * Decides whether delete() frees the native object. swigReleaseOwnership and swigTakeOwnership
   * flip it.
   */
  protected transient boolean swigCMemOwn;

  protected FbBase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null FbBase is passed to native code as address 0.
   */
  protected static long getCPtr(FbBase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native object on garbage collection only if this side still owns it and delete() has
   * not run.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so the native object is freed at most once. Ownership is cleared before the free,
   * and the address is then zeroed, so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FbModuleJNI.delete_FbBase(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first, so the delete() that follows only zeroes the address and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Afterwards neither delete() nor finalization frees the native object. The same change is
   * reported to the native side.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    FbModuleJNI.FbBase_change_ownership(this, swigCPtr, false);
  }

  /**
   * Makes delete() and finalization free the native object again, and reports the change to the
   * native side.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    FbModuleJNI.FbBase_change_ownership(this, swigCPtr, true);
  }

  public FbBase() {
    // The connect call needs the address and ownership set by this(...), so creation must come
    // first. Connecting is what lets native code reach this Java object.
    this(FbModuleJNI.new_FbBase(), true);
    FbModuleJNI.FbBase_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void setNativeImpl() {
    // The exact class uses ordinary native dispatch. A subclass uses the explicitly qualified base
    // implementation, so a subclass override that calls super.setNativeImpl() does not bounce back
    // into itself.
    if (getClass() == FbBase.class) FbModuleJNI.FbBase_setNativeImpl(swigCPtr, this); else FbModuleJNI.FbBase_setNativeImplSwigExplicitFbBase(swigCPtr, this);
  }

  public void authenticate() {
    // Like every method below, this passes this along with the address, keeping the wrapper
    // reachable for the call.
    FbModuleJNI.FbBase_authenticate(swigCPtr, this);
  }

  public void logout() {
    FbModuleJNI.FbBase_logout(swigCPtr, this);
  }

  public boolean isConnected() {
    return FbModuleJNI.FbBase_isConnected(swigCPtr, this);
  }

  public void requestPermissions() {
    FbModuleJNI.FbBase_requestPermissions(swigCPtr, this);
  }

  public void requestPublishPermission() {
    FbModuleJNI.FbBase_requestPublishPermission(swigCPtr, this);
  }

  public void requestUserFriendsPermission() {
    FbModuleJNI.FbBase_requestUserFriendsPermission(swigCPtr, this);
  }

  public void requestUserInfo() {
    FbModuleJNI.FbBase_requestUserInfo(swigCPtr, this);
  }

  public void requestFriends() {
    FbModuleJNI.FbBase_requestFriends(swigCPtr, this);
  }

  public void requestInvitableFriends() {
    FbModuleJNI.FbBase_requestInvitableFriends(swigCPtr, this);
  }

  public boolean isFriendsAvaliable() {
    return FbModuleJNI.FbBase_isFriendsAvaliable(swigCPtr, this);
  }

  public boolean isPublishAvailable() {
    return FbModuleJNI.FbBase_isPublishAvailable(swigCPtr, this);
  }

  public void postOpenGraph(String arg0, String arg1, String arg2, String arg3, String arg4, boolean arg5, String arg6, String arg7) {
    FbModuleJNI.FbBase_postOpenGraph(swigCPtr, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
  }

  public void publishFeed(String arg0, String arg1, String arg2, String arg3, String arg4) {
    FbModuleJNI.FbBase_publishFeed(swigCPtr, this, arg0, arg1, arg2, arg3, arg4);
  }

  public void shareLink(String arg0) {
    FbModuleJNI.FbBase_shareLink(swigCPtr, this, arg0);
  }

  public void openPost(String arg0) {
    FbModuleJNI.FbBase_openPost(swigCPtr, this, arg0);
  }

  public void inviteFriends(ArrayString arg0, String arg1) {
    // The recipient list goes by address; a null ArrayString is sent as 0, and the message string
    // is passed as is.
    FbModuleJNI.FbBase_inviteFriends(swigCPtr, this, ArrayString.getCPtr(arg0), arg0, arg1);
  }

  public void requestUsersInfo(String arg0) {
    FbModuleJNI.FbBase_requestUsersInfo(swigCPtr, this, arg0);
  }

  public void onConnected() {
    // Result handlers: each hands its arguments unchanged to the native object, and array
    // arguments travel by address.
    FbModuleJNI.FbBase_onConnected(swigCPtr, this);
  }

  public void onDisconnected() {
    FbModuleJNI.FbBase_onDisconnected(swigCPtr, this);
  }

  public void onPublishPermissionRequested() {
    FbModuleJNI.FbBase_onPublishPermissionRequested(swigCPtr, this);
  }

  public void onUserFriendsPermissionRequested() {
    FbModuleJNI.FbBase_onUserFriendsPermissionRequested(swigCPtr, this);
  }

  public void onUserInfoRequested(int arg0, String arg1, String arg2, String arg3) {
    FbModuleJNI.FbBase_onUserInfoRequested(swigCPtr, this, arg0, arg1, arg2, arg3);
  }

  public void onFriendsRequested(int arg0, ArraySocialUserData arg1) {
    FbModuleJNI.FbBase_onFriendsRequested(swigCPtr, this, arg0, ArraySocialUserData.getCPtr(arg1), arg1);
  }

  public void onInvitableFriendsRequested(int arg0, ArraySocialUserData arg1) {
    FbModuleJNI.FbBase_onInvitableFriendsRequested(swigCPtr, this, arg0, ArraySocialUserData.getCPtr(arg1), arg1);
  }

  public void onInviteSent(ArrayString arg0) {
    FbModuleJNI.FbBase_onInviteSent(swigCPtr, this, ArrayString.getCPtr(arg0), arg0);
  }

  public void onUsersInfoRequested(int arg0, ArraySocialUserData arg1) {
    FbModuleJNI.FbBase_onUsersInfoRequested(swigCPtr, this, arg0, ArraySocialUserData.getCPtr(arg1), arg1);
  }

  public void appInstall() {
    // Game progress, loading and purchase events, each forwarded with its arguments unchanged.
    FbModuleJNI.FbBase_appInstall(swigCPtr, this);
  }

  public void appLaunch(int arg0) {
    FbModuleJNI.FbBase_appLaunch(swigCPtr, this, arg0);
  }

  public void levelUp(int arg0) {
    FbModuleJNI.FbBase_levelUp(swigCPtr, this, arg0);
  }

  public void fbPermissionsGranted() {
    FbModuleJNI.FbBase_fbPermissionsGranted(swigCPtr, this);
  }

  public void firstLoadingStart() {
    FbModuleJNI.FbBase_firstLoadingStart(swigCPtr, this);
  }

  public void firstLoadingFinish() {
    FbModuleJNI.FbBase_firstLoadingFinish(swigCPtr, this);
  }

  public void dbProfileCreated() {
    FbModuleJNI.FbBase_dbProfileCreated(swigCPtr, this);
  }

  public void introStarted() {
    FbModuleJNI.FbBase_introStarted(swigCPtr, this);
  }

  public void introSkipped() {
    FbModuleJNI.FbBase_introSkipped(swigCPtr, this);
  }

  public void introCompleted() {
    FbModuleJNI.FbBase_introCompleted(swigCPtr, this);
  }

  public void startLoading() {
    FbModuleJNI.FbBase_startLoading(swigCPtr, this);
  }

  public void finishLoading() {
    FbModuleJNI.FbBase_finishLoading(swigCPtr, this);
  }

  public void tutorialStarted() {
    FbModuleJNI.FbBase_tutorialStarted(swigCPtr, this);
  }

  public void tutorialCompleted() {
    FbModuleJNI.FbBase_tutorialCompleted(swigCPtr, this);
  }

  public void tutorialStep(int arg0) {
    FbModuleJNI.FbBase_tutorialStep(swigCPtr, this, arg0);
  }

  public void gameplayStarted() {
    FbModuleJNI.FbBase_gameplayStarted(swigCPtr, this);
  }

  public void lackResources(String arg0) {
    FbModuleJNI.FbBase_lackResources(swigCPtr, this, arg0);
  }

  public void bankSessionClosed(String arg0, boolean arg1, String arg2) {
    FbModuleJNI.FbBase_bankSessionClosed(swigCPtr, this, arg0, arg1, arg2);
  }

  public void iapDialogClosed(String arg0, float arg1) {
    FbModuleJNI.FbBase_iapDialogClosed(swigCPtr, this, arg0, arg1);
  }

  public void assetsDownloadStarted(String arg0, int arg1, String arg2, String arg3) {
    FbModuleJNI.FbBase_assetsDownloadStarted(swigCPtr, this, arg0, arg1, arg2, arg3);
  }

  public void assetsDownloadFinished(String arg0, int arg1, int arg2, String arg3, String arg4) {
    FbModuleJNI.FbBase_assetsDownloadFinished(swigCPtr, this, arg0, arg1, arg2, arg3, arg4);
  }

}
