/*
 * Java side of a native GicBase object; every call forwards through GicModuleJNI with the stored
 * native pointer. Construction creates the native object, marks it owned and connects it as a
 * director. swigTakeOwnership and swigReleaseOwnership later swap ownership, updating the Java
 * flag and the native side together.
 */
package com.elravo.thetribezcastlez.swig;

public class GicBase {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected GicBase(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(GicBase obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	/**
	 * GicBase defines no finalize, so only explicit calls reach this. When owned, it clears the
	 * flag and then throws, leaving swigCPtr set; a second call takes the other branch and only
	 * zeroes the pointer.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				throw new UnsupportedOperationException("C++ destructor does not have public access");
			}
			swigCPtr = 0;
		}
	}
	/**
	 * Clearing ownership first keeps delete on the path that does not throw.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		GicModuleJNI.GicBase_change_ownership(this, swigCPtr, false);
	}
	public void swigTakeOwnership() {
		swigCMemOwn = true;
		GicModuleJNI.GicBase_change_ownership(this, swigCPtr, true);
	}
	public GicBase() {
		this(GicModuleJNI.new_GicBase(), true);
		// Runs after this(...) has stored swigCPtr and set swigCMemOwn to true, so the connect
		// call gets the new pointer and the owned flag.
		GicModuleJNI.GicBase_director_connect(this, swigCPtr, swigCMemOwn, true);
	}
	public void initialize() {
		GicModuleJNI.GicBase_initialize(swigCPtr, this);
	}
	public void start() {
		GicModuleJNI.GicBase_start(swigCPtr, this);
	}
	public void setPlayerLevel(int level) {
		GicModuleJNI.GicBase_setPlayerLevel(swigCPtr, this, level);
	}
	public void reportPaymentEvent(IapProductInfo productInfo) {
		GicModuleJNI.GicBase_reportPaymentEvent(swigCPtr, this, IapProductInfo.getCPtr(productInfo), productInfo);
	}
	public void show() {
		GicModuleJNI.GicBase_show(swigCPtr, this);
	}
	public void showSupport() {
		GicModuleJNI.GicBase_showSupport(swigCPtr, this);
	}
	public void showNews() {
		GicModuleJNI.GicBase_showNews(swigCPtr, this);
	}
	public void showFaq() {
		GicModuleJNI.GicBase_showFaq(swigCPtr, this);
	}
	public void allowNotifications(boolean allow) {
		GicModuleJNI.GicBase_allowNotifications(swigCPtr, this, allow);
	}
	public boolean getAllowNotifications() {
		return GicModuleJNI.GicBase_getAllowNotifications(swigCPtr, this);
	}
	public void onBadgeUpdated(String badgeId) {
		GicModuleJNI.GicBase_onBadgeUpdated(swigCPtr, this, badgeId);
	}
	public void onGiveBonus(String bonusId) {
		GicModuleJNI.GicBase_onGiveBonus(swigCPtr, this, bonusId);
	}
	public void setNativeImpl() {
		GicModuleJNI.GicBase_setNativeImpl(swigCPtr, this);
	}
}
