/*
 * Holds a native Friend's address and whether this object owns it, and exposes the one
 * SocialUserId string field through VkontakteBaseModuleJNI.
 */
package com.elravo.thetribezcastlez.swig;

public class Friend {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected Friend(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(Friend obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	@Override protected void finalize() {
		delete();
	}
	/**
	 * Frees the native record only when this object owns it, clearing the flag first. The pointer
	 * is zeroed either way, so later calls, including the one from finalize, do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VkontakteBaseModuleJNI.delete_Friend(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	public void setSocialUserId(String value) {
		VkontakteBaseModuleJNI.Friend_SocialUserId_set(swigCPtr, this, value);
	}
	public String getSocialUserId() {
		return VkontakteBaseModuleJNI.Friend_SocialUserId_get(swigCPtr, this);
	}
	public Friend() {
		this(VkontakteBaseModuleJNI.new_Friend(), true);
	}
}
