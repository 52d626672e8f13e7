/*
 * Native entry points for a dynamic array of SocialUserData, a Friend record, SocialUserData
 * itself and VkontakteAndroidImpl, plus the upcalls that let native code call into a Java
 * VkontakteAndroidImpl. Instance calls take the raw address followed by the Java wrapper, which
 * keeps that wrapper reachable for the length of the call. Methods returning long hand back native
 * addresses that must be wrapped before use from Java. The static initializer registers the
 * module, so the native library must already be loaded.
 */
package com.elravo.thetribezcastlez.swig;

public class VkontakteBaseModuleJNI {
  /**
   * The three array constructors are overloads that differ only by argument: __SWIG_0 takes an
   * int, __SWIG_1 takes nothing and __SWIG_2 takes another array's address and wrapper.
   */
  public final static native long new_ArraySocialUserData__SWIG_0(int jarg1);
  public final static native long ArraySocialUserData_AllocateItem(long jarg1, ArraySocialUserData jarg1_);
  /**
   * Append has two overloads: one takes a single element's address and the other a whole second
   * array. Both return an int to the caller.
   */
  public final static native int ArraySocialUserData_Append__SWIG_0(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  public final static native int ArraySocialUserData_Append__SWIG_1(long jarg1, ArraySocialUserData jarg1_, long jarg2, ArraySocialUserData jarg2_);
  public final static native long new_ArraySocialUserData__SWIG_1();
  public final static native long new_ArraySocialUserData__SWIG_2(long jarg1, ArraySocialUserData jarg1_);
  /**
   * Clear takes no element, while RemoveAll, RemoveFirst, Contains, Exists and FindFirst each take
   * an element address with its wrapper to compare against.
   */
  public final static native void ArraySocialUserData_Clear(long jarg1, ArraySocialUserData jarg1_);
  public final static native boolean ArraySocialUserData_Contains(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  /**
   * A static read with no instance, so unlike its neighbours it takes no address-and-wrapper pair.
   */
  public final static native int ArraySocialUserData_DefaultGrowBy_get();
  public final static native boolean ArraySocialUserData_Exists(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  public final static native int ArraySocialUserData_FindFirst(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  public final static native int ArraySocialUserData_GetCapacity(long jarg1, ArraySocialUserData jarg1_);
  public final static native int ArraySocialUserData_GetGrowBy(long jarg1, ArraySocialUserData jarg1_);
  /**
   * GetLast, Pop, PopRandom, begin, end and get return raw element addresses, which a Java wrapper
   * must wrap before their fields can be read.
   */
  public final static native long ArraySocialUserData_GetLast(long jarg1, ArraySocialUserData jarg1_);
  public final static native int ArraySocialUserData_GetLength(long jarg1, ArraySocialUserData jarg1_);
  public final static native int ArraySocialUserData_GetSize(long jarg1, ArraySocialUserData jarg1_);
  /**
   * Insert and set take an int position first and then the element's address and wrapper.
   */
  public final static native void ArraySocialUserData_Insert(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
  public final static native boolean ArraySocialUserData_IsEmpty(long jarg1, ArraySocialUserData jarg1_);
  public final static native long ArraySocialUserData_Pop(long jarg1, ArraySocialUserData jarg1_);
  public final static native long ArraySocialUserData_PopRandom(long jarg1, ArraySocialUserData jarg1_);
  public final static native void ArraySocialUserData_RemoveAll(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  /**
   * RemoveAt and SetSize each come in two overloads; the second form takes one extra argument, an
   * int for RemoveAt and an element for SetSize.
   */
  public final static native void ArraySocialUserData_RemoveAt__SWIG_0(long jarg1, ArraySocialUserData jarg1_, int jarg2);
  public final static native void ArraySocialUserData_RemoveAt__SWIG_1(long jarg1, ArraySocialUserData jarg1_, int jarg2, int jarg3);
  public final static native void ArraySocialUserData_RemoveFirst(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
  public final static native void ArraySocialUserData_Reserve(long jarg1, ArraySocialUserData jarg1_, int jarg2);
  public final static native void ArraySocialUserData_SetGrowBy(long jarg1, ArraySocialUserData jarg1_, int jarg2);
  public final static native void ArraySocialUserData_SetSize__SWIG_0(long jarg1, ArraySocialUserData jarg1_, int jarg2);
  public final static native void ArraySocialUserData_SetSize__SWIG_1(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
  public final static native void ArraySocialUserData_Sort(long jarg1, ArraySocialUserData jarg1_);
  /**
   * Swap takes two arrays, each as an address plus its wrapper.
   */
  public final static native void ArraySocialUserData_Swap(long jarg1, ArraySocialUserData jarg1_, long jarg2, ArraySocialUserData jarg2_);
  public final static native long ArraySocialUserData_begin__SWIG_0(long jarg1, ArraySocialUserData jarg1_);
  public final static native long ArraySocialUserData_end__SWIG_0(long jarg1, ArraySocialUserData jarg1_);
  public final static native long ArraySocialUserData_get(long jarg1, ArraySocialUserData jarg1_, int jarg2);
  public final static native void ArraySocialUserData_set(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
  public final static native void delete_ArraySocialUserData(long jarg1);
  /**
   * Friend exposes only a SocialUserId string, plus allocation and release.
   */
  public final static native void Friend_SocialUserId_set(long jarg1, Friend jarg1_, String jarg2);
  public final static native String Friend_SocialUserId_get(long jarg1, Friend jarg1_);
  public final static native long new_Friend();
  public final static native void delete_Friend(long jarg1);
  /**
   * SocialUserData accessors are declared here as well; the SocialUserData class routes its own
   * calls through FbModuleJNI instead.
   */
  public final static native void SocialUserData_Id_set(long jarg1, SocialUserData jarg1_, String jarg2);
  public final static native String SocialUserData_Id_get(long jarg1, SocialUserData jarg1_);
  public final static native void SocialUserData_ShortId_set(long jarg1, SocialUserData jarg1_, int jarg2);
  public final static native int SocialUserData_ShortId_get(long jarg1, SocialUserData jarg1_);
  public final static native void SocialUserData_Name_set(long jarg1, SocialUserData jarg1_, String jarg2);
  public final static native String SocialUserData_Name_get(long jarg1, SocialUserData jarg1_);
  public final static native void SocialUserData_PictureUrl_set(long jarg1, SocialUserData jarg1_, String jarg2);
  public final static native String SocialUserData_PictureUrl_get(long jarg1, SocialUserData jarg1_);
  public final static native void SocialUserData_InviteSent_set(long jarg1, SocialUserData jarg1_, boolean jarg2);
  public final static native boolean SocialUserData_InviteSent_get(long jarg1, SocialUserData jarg1_);
  public final static native long new_SocialUserData();
  public final static native void delete_SocialUserData(long jarg1);
  /**
   * SetInstance is static on the Java side, but like the instance calls it still receives an
   * address and a wrapper.
   */
  public final static native void VkontakteAndroidImpl_SetInstance(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_Authenticate(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native boolean VkontakteAndroidImpl_RequestFriends(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native boolean VkontakteAndroidImpl_RequestInvitableFriends(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_Invite(long jarg1, VkontakteAndroidImpl jarg1_, String jarg2, String jarg3);
  public final static native void VkontakteAndroidImpl_JoinGroup(long jarg1, VkontakteAndroidImpl jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native boolean VkontakteAndroidImpl_IsConnected(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_Logout(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_Publish(long jarg1, VkontakteAndroidImpl jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native void VkontakteAndroidImpl_RequestPlayerInfo(long jarg1, VkontakteAndroidImpl jarg1_);
  /**
   * AuthSuccess through PlayerInfoRequested carry results from Java into native code and have no
   * upcall below.
   */
  public final static native void VkontakteAndroidImpl_AuthSuccess(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_FriendsRequested(long jarg1, VkontakteAndroidImpl jarg1_, long jarg2, ArraySocialUserData jarg2_);
  public final static native void VkontakteAndroidImpl_InvitableFriendsRequested(long jarg1, VkontakteAndroidImpl jarg1_, long jarg2, ArraySocialUserData jarg2_);
  public final static native void VkontakteAndroidImpl_JoinGroupSuccess(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_InviteSent(long jarg1, VkontakteAndroidImpl jarg1_, String jarg2);
  public final static native void VkontakteAndroidImpl_Disconnect(long jarg1, VkontakteAndroidImpl jarg1_);
  public final static native void VkontakteAndroidImpl_PlayerInfoRequested(long jarg1, VkontakteAndroidImpl jarg1_, String jarg2, String jarg3, String jarg4);
  /**
   * Allocation is split from director_connect so the Java constructor can store the address in
   * swigCPtr before binding itself to it.
   */
  public final static native long new_VkontakteAndroidImpl();
  public final static native void VkontakteAndroidImpl_director_connect(VkontakteAndroidImpl obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Invoked by swigReleaseOwnership with false and by swigTakeOwnership with true.
   */
  public final static native void VkontakteAndroidImpl_change_ownership(VkontakteAndroidImpl obj, long cptr, boolean take_or_release);
  /**
   * Frees the native object; the wrapper calls it from delete only while it still owns the object.
   */
  public final static native void delete_VkontakteAndroidImpl(long jarg1);

  // Director upcalls from native code into the Java implementation
  public static void SwigDirector_VkontakteAndroidImpl_Authenticate(VkontakteAndroidImpl self) {
    // There are nine upcalls, one per public request method, and each dispatches on the Java
    // object. The three boolean upcalls return the Java answer to native code.
    self.Authenticate();
  }

  public static boolean SwigDirector_VkontakteAndroidImpl_RequestFriends(VkontakteAndroidImpl self) {
    return self.RequestFriends();
  }

  public static boolean SwigDirector_VkontakteAndroidImpl_RequestInvitableFriends(VkontakteAndroidImpl self) {
    return self.RequestInvitableFriends();
  }

  public static void SwigDirector_VkontakteAndroidImpl_Invite(VkontakteAndroidImpl self, String userId, String message) {
    // The native userId argument lands in the Java parameter friendId; only the name differs.
    self.Invite(userId, message);
  }

  public static void SwigDirector_VkontakteAndroidImpl_JoinGroup(VkontakteAndroidImpl self, String groupId, String title, String iconUrl) {
    self.JoinGroup(groupId, title, iconUrl);
  }

  public static boolean SwigDirector_VkontakteAndroidImpl_IsConnected(VkontakteAndroidImpl self) {
    return self.IsConnected();
  }

  public static void SwigDirector_VkontakteAndroidImpl_Logout(VkontakteAndroidImpl self) {
    self.Logout();
  }

  public static void SwigDirector_VkontakteAndroidImpl_Publish(VkontakteAndroidImpl self, String link, String picture, String name, String caption) {
    self.Publish(link, picture, name, caption);
  }

  public static void SwigDirector_VkontakteAndroidImpl_RequestPlayerInfo(VkontakteAndroidImpl self) {
    self.RequestPlayerInfo();
  }

  private final static native void swig_module_init();

  static {
    // Runs once at class initialization; an UnsatisfiedLinkError here means the native library was
    // not loaded before this class was first used.
    swig_module_init();
  }
}
