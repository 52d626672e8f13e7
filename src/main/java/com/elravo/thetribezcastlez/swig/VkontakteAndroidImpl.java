/*
 * Java side of a native social-network object that native code can also call back into. The
 * constructor allocates the native object and connects it to this instance. After that, native
 * code can invoke the request methods (Authenticate, RequestFriends, Invite and others) through
 * upcalls in VkontakteBaseModuleJNI, which dispatch on the Java object, so subclass overrides run.
 * Result methods such as AuthSuccess, FriendsRequested and PlayerInfoRequested only forward into
 * native code. SetInstance hands an instance to native code.
 */
package com.elravo.thetribezcastlez.swig;

public class VkontakteAndroidImpl {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VkontakteAndroidImpl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VkontakteAndroidImpl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees only while owned, then zeroes the pointer, so a repeat call or the finalizer does
    // nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VkontakteBaseModuleJNI.delete_VkontakteAndroidImpl(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only forgets the address and never frees the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After this, delete no longer frees, and native code is told to switch ownership on its side
    // too.
    swigCMemOwn = false;
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Reverses swigReleaseOwnership: Java again frees the native object on delete and tells native
    // code so.
    swigCMemOwn = true;
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_change_ownership(this, swigCPtr, true);
  }

  public static void SetInstance(VkontakteAndroidImpl self) {
    // Static, so the instance is passed explicitly; null becomes address 0.
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_SetInstance(VkontakteAndroidImpl.getCPtr(self), self);
  }

  public void Authenticate() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_Authenticate(swigCPtr, this);
  }

  public boolean RequestFriends() {
    return VkontakteBaseModuleJNI.VkontakteAndroidImpl_RequestFriends(swigCPtr, this);
  }

  public boolean RequestInvitableFriends() {
    return VkontakteBaseModuleJNI.VkontakteAndroidImpl_RequestInvitableFriends(swigCPtr, this);
  }

  public void Invite(String friendId, String message) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_Invite(swigCPtr, this, friendId, message);
  }

  public void JoinGroup(String groupId, String title, String iconUrl) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_JoinGroup(swigCPtr, this, groupId, title, iconUrl);
  }

  public boolean IsConnected() {
    return VkontakteBaseModuleJNI.VkontakteAndroidImpl_IsConnected(swigCPtr, this);
  }

  public void Logout() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_Logout(swigCPtr, this);
  }

  public void Publish(String link, String picture, String name, String caption) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_Publish(swigCPtr, this, link, picture, name, caption);
  }

  public void RequestPlayerInfo() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_RequestPlayerInfo(swigCPtr, this);
  }

  public void AuthSuccess() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_AuthSuccess(swigCPtr, this);
  }

  public void FriendsRequested(ArraySocialUserData data) {
    // A null array reaches native code as address 0 through getCPtr.
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_FriendsRequested(swigCPtr, this, ArraySocialUserData.getCPtr(data), data);
  }

  public void InvitableFriendsRequested(ArraySocialUserData data) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_InvitableFriendsRequested(swigCPtr, this, ArraySocialUserData.getCPtr(data), data);
  }

  public void JoinGroupSuccess() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_JoinGroupSuccess(swigCPtr, this);
  }

  public void InviteSent(String userId) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_InviteSent(swigCPtr, this, userId);
  }

  public void Disconnect() {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_Disconnect(swigCPtr, this);
  }

  public void PlayerInfoRequested(String id, String name, String pictureUrl) {
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_PlayerInfoRequested(swigCPtr, this, id, name, pictureUrl);
  }

  public VkontakteAndroidImpl() {
    // Order matters: the native object must exist before director_connect can bind swigCPtr to
    // this instance, and that binding is what lets native upcalls reach Java overrides.
    this(VkontakteBaseModuleJNI.new_VkontakteAndroidImpl(), true);
    VkontakteBaseModuleJNI.VkontakteAndroidImpl_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
