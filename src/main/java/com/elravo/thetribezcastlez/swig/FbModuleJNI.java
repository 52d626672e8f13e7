/*
 * Binds, through JNI, the native functions behind four wrapped types: FbBase, SocialUserData and
 * the two containers ArrayString and ArraySocialUserData. Calls flow two ways. Wrapper classes
 * call the static natives, passing the object's native pointer as a long and, for instance calls,
 * the Java wrapper too. Native code calls the public static SwigDirector_FbBase_* methods, which
 * forward to the FbBase given as jself so a Java subclass override runs. Object pointers cross the
 * boundary only as long values, so each wrapper must pair its pointer with the matching native
 * family. A static initializer runs swig_module_init before any member can be used.
 */
package com.elravo.thetribezcastlez.swig;

/**
 * Has no fields and needs no instances: every member is static, so the class only names native
 * symbols and the callback bridge.
 */
public class FbModuleJNI {
	/**
	 * Three ArrayString constructors, told apart by the __SWIG_n suffix so each overload gets its
	 * own native name: one from an int, one with no argument, and one from an existing ArrayString
	 * given as pointer plus wrapper; each returns the new object's address as a long.
	 */
	public final static native long new_ArrayString__SWIG_0(int jarg1);
	public final static native long new_ArrayString__SWIG_1();
	public final static native long new_ArrayString__SWIG_2(long jarg1, ArrayString jarg1_);
	/**
	 * Takes only the raw pointer and no wrapper object, unlike the instance calls that follow.
	 */
	public final static native void delete_ArrayString(long jarg1);
	/**
	 * Static read with no object pointer, so the value is the same for every ArrayString.
	 */
	public final static native int ArrayString_DefaultGrowBy_get();
	/**
	 * begin and end hand back native addresses as long; Java cannot read through them, only pass
	 * them on.
	 */
	public final static native long ArrayString_begin__SWIG_0(long jarg1, ArrayString jarg1_);
	public final static native long ArrayString_end__SWIG_0(long jarg1, ArrayString jarg1_);
	public final static native void ArrayString_Clear(long jarg1, ArrayString jarg1_);
	/**
	 * AllocateItem likewise returns an address rather than a String.
	 */
	public final static native long ArrayString_AllocateItem(long jarg1, ArrayString jarg1_);
	public final static native boolean ArrayString_IsEmpty(long jarg1, ArrayString jarg1_);
	public final static native int ArrayString_GetSize(long jarg1, ArrayString jarg1_);
	public final static native int ArrayString_GetCapacity(long jarg1, ArrayString jarg1_);
	public final static native int ArrayString_GetGrowBy(long jarg1, ArrayString jarg1_);
	public final static native void ArrayString_SetGrowBy(long jarg1, ArrayString jarg1_, int jarg2);
	/**
	 * The two SetSize overloads differ only in the String that the second one also takes as jarg3.
	 */
	public final static native void ArrayString_SetSize__SWIG_0(long jarg1, ArrayString jarg1_, int jarg2);
	public final static native void ArrayString_SetSize__SWIG_1(long jarg1, ArrayString jarg1_, int jarg2, String jarg3);
	public final static native void ArrayString_Reserve(long jarg1, ArrayString jarg1_, int jarg2);
	/**
	 * get returns a Java String, which the caller cannot use to change the stored element; set,
	 * next, is the write path, and both are indexed by the int jarg2.
	 */
	public final static native String ArrayString_get(long jarg1, ArrayString jarg1_, int jarg2);
	public final static native void ArrayString_set(long jarg1, ArrayString jarg1_, int jarg2, String jarg3);
	/**
	 * Append takes either a single String or a whole ArrayString as pointer plus wrapper; both
	 * overloads return an int.
	 */
	public final static native int ArrayString_Append__SWIG_0(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native int ArrayString_Append__SWIG_1(long jarg1, ArrayString jarg1_, long jarg2, ArrayString jarg2_);
	/**
	 * Swap takes two pointer-and-wrapper pairs, one per array, so both wrappers stay reachable for
	 * the call.
	 */
	public final static native void ArrayString_Swap(long jarg1, ArrayString jarg1_, long jarg2, ArrayString jarg2_);
	/**
	 * GetLast yields a long address, whereas Pop and PopRandom below yield Strings.
	 */
	public final static native long ArrayString_GetLast(long jarg1, ArrayString jarg1_);
	public final static native String ArrayString_Pop(long jarg1, ArrayString jarg1_);
	public final static native void ArrayString_Sort(long jarg1, ArrayString jarg1_);
	public final static native String ArrayString_PopRandom(long jarg1, ArrayString jarg1_);
	/**
	 * RemoveFirst and RemoveAll match by String value; the two RemoveAt overloads take one index,
	 * or an index with a second int.
	 */
	public final static native void ArrayString_RemoveFirst(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native void ArrayString_RemoveAll(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native void ArrayString_RemoveAt__SWIG_0(long jarg1, ArrayString jarg1_, int jarg2);
	public final static native void ArrayString_RemoveAt__SWIG_1(long jarg1, ArrayString jarg1_, int jarg2, int jarg3);
	/**
	 * FindFirst returns an int position; Contains and Exists are two separate boolean natives that
	 * take the same String argument.
	 */
	public final static native int ArrayString_FindFirst(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native boolean ArrayString_Contains(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native boolean ArrayString_Exists(long jarg1, ArrayString jarg1_, String jarg2);
	public final static native void ArrayString_Insert(long jarg1, ArrayString jarg1_, int jarg2, String jarg3);
	public final static native int ArrayString_GetLength(long jarg1, ArrayString jarg1_);
	/**
	 * new_FbBase returns the address that a wrapper passes to FbBase_director_connect, which links
	 * the native object to the Java object obj so that the SwigDirector callbacks below have a
	 * target.
	 */
	public final static native long new_FbBase();
	public final static native void delete_FbBase(long jarg1);
	/**
	 * mem_own and weak_global are plain flags; GicBase's constructor shows the pattern for its own
	 * type, passing its ownership flag and true for weak_global.
	 */
	public final static native void FbBase_director_connect(FbBase obj, long cptr, boolean mem_own, boolean weak_global);
	/**
	 * take_or_release is true when Java takes ownership and false when it gives it up, as
	 * GicBase's swigTakeOwnership and swigReleaseOwnership do for their type.
	 */
	public final static native void FbBase_change_ownership(FbBase obj, long cptr, boolean take_or_release);
	/**
	 * setNativeImpl is the only FbBase method with a second, SwigExplicitFbBase entry point, which
	 * names the FbBase version explicitly.
	 */
	public final static native void FbBase_setNativeImpl(long jarg1, FbBase jarg1_);
	public final static native void FbBase_setNativeImplSwigExplicitFbBase(long jarg1, FbBase jarg1_);
	/**
	 * From here through FbBase_assetsDownloadFinished, each native has a SwigDirector_FbBase_
	 * counterpart below with its arguments in the same order. The one exception is inviteFriends,
	 * whose callback receives only the array address.
	 */
	public final static native void FbBase_authenticate(long jarg1, FbBase jarg1_);
	public final static native void FbBase_logout(long jarg1, FbBase jarg1_);
	public final static native boolean FbBase_isConnected(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestPermissions(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestPublishPermission(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestUserFriendsPermission(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestUserInfo(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestFriends(long jarg1, FbBase jarg1_);
	public final static native void FbBase_requestInvitableFriends(long jarg1, FbBase jarg1_);
	public final static native boolean FbBase_isFriendsAvaliable(long jarg1, FbBase jarg1_);
	public final static native boolean FbBase_isPublishAvailable(long jarg1, FbBase jarg1_);
	/**
	 * Takes eight values after the object, which SwigDirector_FbBase_postOpenGraph names
	 * namespace, action, objectType, objectName, description, isIap, iapProductId and json. JNI
	 * passes them by position, so this order must stay in step with that method.
	 */
	public final static native void FbBase_postOpenGraph(long jarg1, FbBase jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, boolean jarg7, String jarg8, String jarg9);
	public final static native void FbBase_publishFeed(long jarg1, FbBase jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
	public final static native void FbBase_shareLink(long jarg1, FbBase jarg1_, String jarg2);
	public final static native void FbBase_openPost(long jarg1, FbBase jarg1_, String jarg2);
	/**
	 * The invite list crosses as an ArrayString pointer plus wrapper, so the array must still be
	 * live when the call is made.
	 */
	public final static native void FbBase_inviteFriends(long jarg1, FbBase jarg1_, long jarg2, ArrayString jarg2_, String jarg3);
	public final static native void FbBase_requestUsersInfo(long jarg1, FbBase jarg1_, String jarg2);
	public final static native void FbBase_appInstall(long jarg1, FbBase jarg1_);
	public final static native void FbBase_appLaunch(long jarg1, FbBase jarg1_, int jarg2);
	public final static native void FbBase_levelUp(long jarg1, FbBase jarg1_, int jarg2);
	public final static native void FbBase_fbPermissionsGranted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_firstLoadingStart(long jarg1, FbBase jarg1_);
	public final static native void FbBase_firstLoadingFinish(long jarg1, FbBase jarg1_);
	public final static native void FbBase_dbProfileCreated(long jarg1, FbBase jarg1_);
	public final static native void FbBase_introStarted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_introSkipped(long jarg1, FbBase jarg1_);
	public final static native void FbBase_introCompleted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_startLoading(long jarg1, FbBase jarg1_);
	public final static native void FbBase_finishLoading(long jarg1, FbBase jarg1_);
	public final static native void FbBase_tutorialStarted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_tutorialCompleted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_tutorialStep(long jarg1, FbBase jarg1_, int jarg2);
	public final static native void FbBase_gameplayStarted(long jarg1, FbBase jarg1_);
	public final static native void FbBase_lackResources(long jarg1, FbBase jarg1_, String jarg2);
	/**
	 * bankSessionClosed carries a product id with a success flag and a resource name;
	 * iapDialogClosed carries a product id with a float price.
	 */
	public final static native void FbBase_bankSessionClosed(long jarg1, FbBase jarg1_, String jarg2, boolean jarg3, String jarg4);
	public final static native void FbBase_iapDialogClosed(long jarg1, FbBase jarg1_, String jarg2, float jarg3);
	public final static native void FbBase_assetsDownloadStarted(long jarg1, FbBase jarg1_, String jarg2, int jarg3, String jarg4, String jarg5);
	public final static native void FbBase_assetsDownloadFinished(long jarg1, FbBase jarg1_, String jarg2, int jarg3, int jarg4, String jarg5, String jarg6);
	/**
	 * onConnected through onPublishPermissionRequested have no director callback below, so they
	 * run only as Java-to-native calls.
	 */
	public final static native void FbBase_onConnected(long jarg1, FbBase jarg1_);
	public final static native void FbBase_onDisconnected(long jarg1, FbBase jarg1_);
	public final static native void FbBase_onUserInfoRequested(long jarg1, FbBase jarg1_, int jarg2, String jarg3, String jarg4, String jarg5);
	/**
	 * Each of the three list results arrives as an int followed by an ArraySocialUserData pointer
	 * and wrapper.
	 */
	public final static native void FbBase_onUsersInfoRequested(long jarg1, FbBase jarg1_, int jarg2, long jarg3, ArraySocialUserData jarg3_);
	public final static native void FbBase_onFriendsRequested(long jarg1, FbBase jarg1_, int jarg2, long jarg3, ArraySocialUserData jarg3_);
	public final static native void FbBase_onInvitableFriendsRequested(long jarg1, FbBase jarg1_, int jarg2, long jarg3, ArraySocialUserData jarg3_);
	public final static native void FbBase_onInviteSent(long jarg1, FbBase jarg1_, long jarg2, ArrayString jarg2_);
	public final static native void FbBase_onUserFriendsPermissionRequested(long jarg1, FbBase jarg1_);
	public final static native void FbBase_onPublishPermissionRequested(long jarg1, FbBase jarg1_);
	/**
	 * Callback bridge: each static method takes the target object as jself and calls the instance
	 * method of the same name, so normal virtual dispatch picks a subclass override. Only the
	 * three boolean queries pass a result back.
	 */
	public static void SwigDirector_FbBase_setNativeImpl(FbBase jself) {
		jself.setNativeImpl();
	}
	public static void SwigDirector_FbBase_authenticate(FbBase jself) {
		jself.authenticate();
	}
	public static void SwigDirector_FbBase_logout(FbBase jself) {
		jself.logout();
	}
	public static boolean SwigDirector_FbBase_isConnected(FbBase jself) {
		return jself.isConnected();
	}
	public static void SwigDirector_FbBase_requestPermissions(FbBase jself) {
		jself.requestPermissions();
	}
	public static void SwigDirector_FbBase_requestPublishPermission(FbBase jself) {
		jself.requestPublishPermission();
	}
	public static void SwigDirector_FbBase_requestUserFriendsPermission(FbBase jself) {
		jself.requestUserFriendsPermission();
	}
	public static void SwigDirector_FbBase_requestUserInfo(FbBase jself) {
		jself.requestUserInfo();
	}
	public static void SwigDirector_FbBase_requestFriends(FbBase jself) {
		jself.requestFriends();
	}
	public static void SwigDirector_FbBase_requestInvitableFriends(FbBase jself) {
		jself.requestInvitableFriends();
	}
	public static boolean SwigDirector_FbBase_isFriendsAvaliable(FbBase jself) {
		return jself.isFriendsAvaliable();
	}
	public static boolean SwigDirector_FbBase_isPublishAvailable(FbBase jself) {
		return jself.isPublishAvailable();
	}
	/**
	 * Forwards all eight parameters unchanged and in order; isIap is the only boolean among them.
	 */
	public static void SwigDirector_FbBase_postOpenGraph(FbBase jself, String namespace, String action, String objectType, String objectName, String description, boolean isIap, String iapProductId, String json) {
		jself.postOpenGraph(namespace, action, objectType, objectName, description, isIap, iapProductId, json);
	}
	public static void SwigDirector_FbBase_publishFeed(FbBase jself, String link, String name, String caption, String descrip, String picUrl) {
		jself.publishFeed(link, name, caption, descrip, picUrl);
	}
	public static void SwigDirector_FbBase_shareLink(FbBase jself, String link) {
		jself.shareLink(link);
	}
	public static void SwigDirector_FbBase_openPost(FbBase jself, String postId) {
		jself.openPost(postId);
	}
	public static void SwigDirector_FbBase_inviteFriends(FbBase jself, long socialUserIds, String message) {
		// Only the array address arrives, so it is wrapped in a new ArrayString. The false second
		// argument sits where Friend's constructor takes cMemoryOwn, so this wrapper does not
		// claim the array that the native caller passed in.
		jself.inviteFriends(new ArrayString(socialUserIds, false), message);
	}
	public static void SwigDirector_FbBase_requestUsersInfo(FbBase jself, String userIds) {
		jself.requestUsersInfo(userIds);
	}
	public static void SwigDirector_FbBase_appInstall(FbBase jself) {
		jself.appInstall();
	}
	public static void SwigDirector_FbBase_appLaunch(FbBase jself, int type) {
		jself.appLaunch(type);
	}
	public static void SwigDirector_FbBase_levelUp(FbBase jself, int level) {
		jself.levelUp(level);
	}
	public static void SwigDirector_FbBase_fbPermissionsGranted(FbBase jself) {
		jself.fbPermissionsGranted();
	}
	public static void SwigDirector_FbBase_firstLoadingStart(FbBase jself) {
		jself.firstLoadingStart();
	}
	public static void SwigDirector_FbBase_firstLoadingFinish(FbBase jself) {
		jself.firstLoadingFinish();
	}
	public static void SwigDirector_FbBase_dbProfileCreated(FbBase jself) {
		jself.dbProfileCreated();
	}
	public static void SwigDirector_FbBase_introStarted(FbBase jself) {
		jself.introStarted();
	}
	public static void SwigDirector_FbBase_introSkipped(FbBase jself) {
		jself.introSkipped();
	}
	public static void SwigDirector_FbBase_introCompleted(FbBase jself) {
		jself.introCompleted();
	}
	public static void SwigDirector_FbBase_startLoading(FbBase jself) {
		jself.startLoading();
	}
	public static void SwigDirector_FbBase_finishLoading(FbBase jself) {
		jself.finishLoading();
	}
	public static void SwigDirector_FbBase_tutorialStarted(FbBase jself) {
		jself.tutorialStarted();
	}
	public static void SwigDirector_FbBase_tutorialCompleted(FbBase jself) {
		jself.tutorialCompleted();
	}
	public static void SwigDirector_FbBase_tutorialStep(FbBase jself, int step) {
		jself.tutorialStep(step);
	}
	public static void SwigDirector_FbBase_gameplayStarted(FbBase jself) {
		jself.gameplayStarted();
	}
	public static void SwigDirector_FbBase_lackResources(FbBase jself, String resourceName) {
		jself.lackResources(resourceName);
	}
	public static void SwigDirector_FbBase_bankSessionClosed(FbBase jself, String iapProductId, boolean success, String resourceName) {
		jself.bankSessionClosed(iapProductId, success, resourceName);
	}
	/**
	 * price stays a float from the native signature through to the override.
	 */
	public static void SwigDirector_FbBase_iapDialogClosed(FbBase jself, String iapProductId, float price) {
		jself.iapDialogClosed(iapProductId, price);
	}
	/**
	 * md5Hash and size arrive as Strings, not numbers, and are forwarded unchanged; the finished
	 * variant adds int duration and diffType between version and md5Hash.
	 */
	public static void SwigDirector_FbBase_assetsDownloadStarted(FbBase jself, String version, int type, String md5Hash, String size) {
		jself.assetsDownloadStarted(version, type, md5Hash, size);
	}
	public static void SwigDirector_FbBase_assetsDownloadFinished(FbBase jself, String version, int duration, int diffType, String md5Hash, String size) {
		jself.assetsDownloadFinished(version, duration, diffType, md5Hash, size);
	}
	/**
	 * SocialUserData bindings: a no-argument constructor, then a set/get pair for each field (Id,
	 * ShortId, Name, PictureUrl, InviteSent), each taking the record's pointer and wrapper.
	 */
	public final static native long new_SocialUserData();
	public final static native void SocialUserData_Id_set(long jarg1, SocialUserData jarg1_, String jarg2);
	public final static native String SocialUserData_Id_get(long jarg1, SocialUserData jarg1_);
	/**
	 * ShortId is an int kept apart from the String Id; the two are set independently and nothing
	 * here keeps them consistent.
	 */
	public final static native void SocialUserData_ShortId_set(long jarg1, SocialUserData jarg1_, int jarg2);
	public final static native int SocialUserData_ShortId_get(long jarg1, SocialUserData jarg1_);
	public final static native void SocialUserData_Name_set(long jarg1, SocialUserData jarg1_, String jarg2);
	public final static native String SocialUserData_Name_get(long jarg1, SocialUserData jarg1_);
	public final static native void SocialUserData_PictureUrl_set(long jarg1, SocialUserData jarg1_, String jarg2);
	public final static native String SocialUserData_PictureUrl_get(long jarg1, SocialUserData jarg1_);
	public final static native void SocialUserData_InviteSent_set(long jarg1, SocialUserData jarg1_, boolean jarg2);
	public final static native boolean SocialUserData_InviteSent_get(long jarg1, SocialUserData jarg1_);
	/**
	 * Frees a record by its address alone.
	 */
	public final static native void delete_SocialUserData(long jarg1);
	/**
	 * ArraySocialUserData mirrors the ArrayString calls, but each element goes in as a
	 * SocialUserData pointer plus wrapper and comes out as a long address.
	 */
	public final static native long new_ArraySocialUserData__SWIG_0(int jarg1);
	public final static native long new_ArraySocialUserData__SWIG_1();
	public final static native long new_ArraySocialUserData__SWIG_2(long jarg1, ArraySocialUserData jarg1_);
	public final static native void delete_ArraySocialUserData(long jarg1);
	public final static native long ArraySocialUserData_begin__SWIG_0(long jarg1, ArraySocialUserData jarg1_);
	public final static native long ArraySocialUserData_end__SWIG_0(long jarg1, ArraySocialUserData jarg1_);
	public final static native void ArraySocialUserData_Clear(long jarg1, ArraySocialUserData jarg1_);
	public final static native long ArraySocialUserData_AllocateItem(long jarg1, ArraySocialUserData jarg1_);
	public final static native boolean ArraySocialUserData_IsEmpty(long jarg1, ArraySocialUserData jarg1_);
	public final static native int ArraySocialUserData_GetSize(long jarg1, ArraySocialUserData jarg1_);
	public final static native int ArraySocialUserData_GetCapacity(long jarg1, ArraySocialUserData jarg1_);
	public final static native int ArraySocialUserData_GetGrowBy(long jarg1, ArraySocialUserData jarg1_);
	public final static native void ArraySocialUserData_SetGrowBy(long jarg1, ArraySocialUserData jarg1_, int jarg2);
	public final static native void ArraySocialUserData_SetSize__SWIG_0(long jarg1, ArraySocialUserData jarg1_, int jarg2);
	/**
	 * The second SetSize overload also takes a SocialUserData, passed as pointer plus wrapper.
	 */
	public final static native void ArraySocialUserData_SetSize__SWIG_1(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
	public final static native void ArraySocialUserData_Reserve(long jarg1, ArraySocialUserData jarg1_, int jarg2);
	/**
	 * Static, so it needs no array pointer.
	 */
	public final static native int ArraySocialUserData_DefaultGrowBy_get();
	/**
	 * get returns an address, not a Java object; any wrapping is left to the caller.
	 */
	public final static native long ArraySocialUserData_get(long jarg1, ArraySocialUserData jarg1_, int jarg2);
	public final static native void ArraySocialUserData_set(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
	public final static native int ArraySocialUserData_Append__SWIG_0(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native int ArraySocialUserData_Append__SWIG_1(long jarg1, ArraySocialUserData jarg1_, long jarg2, ArraySocialUserData jarg2_);
	public final static native void ArraySocialUserData_Swap(long jarg1, ArraySocialUserData jarg1_, long jarg2, ArraySocialUserData jarg2_);
	public final static native long ArraySocialUserData_GetLast(long jarg1, ArraySocialUserData jarg1_);
	/**
	 * Pop and PopRandom return long addresses here, where the ArrayString versions return Strings.
	 */
	public final static native long ArraySocialUserData_Pop(long jarg1, ArraySocialUserData jarg1_);
	public final static native void ArraySocialUserData_Sort(long jarg1, ArraySocialUserData jarg1_);
	public final static native long ArraySocialUserData_PopRandom(long jarg1, ArraySocialUserData jarg1_);
	public final static native void ArraySocialUserData_RemoveFirst(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native void ArraySocialUserData_RemoveAll(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native void ArraySocialUserData_RemoveAt__SWIG_0(long jarg1, ArraySocialUserData jarg1_, int jarg2);
	public final static native void ArraySocialUserData_RemoveAt__SWIG_1(long jarg1, ArraySocialUserData jarg1_, int jarg2, int jarg3);
	/**
	 * FindFirst, Contains and Exists match against a SocialUserData given as pointer plus wrapper.
	 */
	public final static native int ArraySocialUserData_FindFirst(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native boolean ArraySocialUserData_Contains(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native boolean ArraySocialUserData_Exists(long jarg1, ArraySocialUserData jarg1_, long jarg2, SocialUserData jarg2_);
	public final static native void ArraySocialUserData_Insert(long jarg1, ArraySocialUserData jarg1_, int jarg2, long jarg3, SocialUserData jarg3_);
	public final static native int ArraySocialUserData_GetLength(long jarg1, ArraySocialUserData jarg1_);
	/**
	 * Private: only the static initializer below calls it.
	 */
	private final static native void swig_module_init();
	static {
		// Runs once when the class is initialized, before any native or callback here is used. If
		// the native library is not loaded by then, this throws UnsatisfiedLinkError and the class
		// fails to initialize.
		swig_module_init();
	}
}
