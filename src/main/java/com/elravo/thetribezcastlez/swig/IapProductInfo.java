/*
 * Java handle over a native product record holding a product id, a price in cents, a currency and
 * a description, with every getter and setter going straight to native memory. A handle built by
 * the public constructor owns its record and frees it on delete or finalization. A handle built
 * with cMemoryOwn false, as the payment upcall does, only borrows the record.
 */
package com.elravo.thetribezcastlez.swig;

public class IapProductInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IapProductInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IapProductInfo obj) {
    // Maps null to 0 so a missing product reaches native code as a null address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Repeat calls do nothing because the pointer is zeroed after the first one. The method is
    // synchronized so an explicit delete and the finalizer cannot both free the record.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GicModuleJNI.delete_IapProductInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setProductId(String value) {
    GicModuleJNI.IapProductInfo_ProductId_set(swigCPtr, this, value);
  }

  public String getProductId() {
    return GicModuleJNI.IapProductInfo_ProductId_get(swigCPtr, this);
  }

  public void setPriceCents(int value) {
    GicModuleJNI.IapProductInfo_PriceCents_set(swigCPtr, this, value);
  }

  public int getPriceCents() {
    return GicModuleJNI.IapProductInfo_PriceCents_get(swigCPtr, this);
  }

  public void setCurrency(String value) {
    GicModuleJNI.IapProductInfo_Currency_set(swigCPtr, this, value);
  }

  public String getCurrency() {
    return GicModuleJNI.IapProductInfo_Currency_get(swigCPtr, this);
  }

  public void setProductDescription(String value) {
    GicModuleJNI.IapProductInfo_ProductDescription_set(swigCPtr, this, value);
  }

  public String getProductDescription() {
    return GicModuleJNI.IapProductInfo_ProductDescription_get(swigCPtr, this);
  }

  public IapProductInfo() {
    // Allocates a new native record and marks it owned, so this object is responsible for freeing
    // it.
    this(GicModuleJNI.new_IapProductInfo(), true);
  }

}
