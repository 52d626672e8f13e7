/*
 * Java handle over a native social-user record holding an id, a short numeric id, a name, a
 * picture URL and an invite-sent flag. Every accessor forwards to FbModuleJNI with the stored
 * address. The public constructor allocates and owns the record; the protected constructor can
 * wrap an address without owning it.
 */
package com.elravo.thetribezcastlez.swig;

public class SocialUserData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SocialUserData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SocialUserData obj) {
    // Maps null to 0, so a missing user is passed to native code as a null address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees only while owned, then zeroes the pointer, so later calls and the finalizer do
    // nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FbModuleJNI.delete_SocialUserData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(String value) {
    FbModuleJNI.SocialUserData_Id_set(swigCPtr, this, value);
  }

  public String getId() {
    return FbModuleJNI.SocialUserData_Id_get(swigCPtr, this);
  }

  /**
   * The short id is a plain int, separate from the string id above.
   */
  public void setShortId(int value) {
    FbModuleJNI.SocialUserData_ShortId_set(swigCPtr, this, value);
  }

  public int getShortId() {
    return FbModuleJNI.SocialUserData_ShortId_get(swigCPtr, this);
  }

  public void setName(String value) {
    FbModuleJNI.SocialUserData_Name_set(swigCPtr, this, value);
  }

  public String getName() {
    return FbModuleJNI.SocialUserData_Name_get(swigCPtr, this);
  }

  public void setPictureUrl(String value) {
    FbModuleJNI.SocialUserData_PictureUrl_set(swigCPtr, this, value);
  }

  public String getPictureUrl() {
    return FbModuleJNI.SocialUserData_PictureUrl_get(swigCPtr, this);
  }

  public void setInviteSent(boolean value) {
    FbModuleJNI.SocialUserData_InviteSent_set(swigCPtr, this, value);
  }

  public boolean getInviteSent() {
    return FbModuleJNI.SocialUserData_InviteSent_get(swigCPtr, this);
  }

  public SocialUserData() {
    // Allocates a new native record and marks it owned, so it is freed when this object is deleted
    // or collected.
    this(FbModuleJNI.new_SocialUserData(), true);
  }

}
