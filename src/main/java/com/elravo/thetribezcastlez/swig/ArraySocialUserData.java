/*
 * Wraps a native growable array of SocialUserData behind a Java handle. Every method forwards the
 * native address, together with the Java object itself, to a static call on FbModuleJNI. The
 * handle holds two pieces of state: the native address and an ownership flag. delete() uses the
 * flag to decide whether releasing the handle also frees the native array. Methods that return
 * elements differ in ownership: some return wrappers that free their native element, others return
 * views whose delete() frees nothing.
 */
package com.elravo.thetribezcastlez.swig;

public class ArraySocialUserData {
  /**
   * Native address of the wrapped array. Only the constructor and delete() set it, and it is 0
   * once delete() has run.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native array. delete() clears it before freeing, so the
   * free happens at most once.
   */
  protected transient boolean swigCMemOwn;

  protected ArraySocialUserData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper yields 0, so callers can pass null straight through as a native null address.
   */
  protected static long getCPtr(ArraySocialUserData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release owned native memory that was never deleted explicitly. After
   * an explicit delete() this call does nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads, or a thread and the finalizer, cannot both free the same
   * address. Example: an owning wrapper frees and zeroes the address on the first call, and a
   * second call finds 0 and returns. A non-owning wrapper only zeroes its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FbModuleJNI.delete_ArraySocialUserData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ArraySocialUserData(int arg0) {
    // Each public constructor creates a fresh native array and marks this wrapper as its owner.
    this(FbModuleJNI.new_ArraySocialUserData__SWIG_0(arg0), true);
  }

  public ArraySocialUserData() {
    this(FbModuleJNI.new_ArraySocialUserData__SWIG_1(), true);
  }

  public ArraySocialUserData(ArraySocialUserData other) {
    // The source is passed by address plus object; a null source is sent as address 0.
    this(FbModuleJNI.new_ArraySocialUserData__SWIG_2(ArraySocialUserData.getCPtr(other), other), true);
  }

  public boolean IsEmpty() {
    // Passing this along with the address keeps the Java object reachable, so it cannot be
    // finalized while the native call still uses the address. The same pattern runs through every
    // method below.
    return FbModuleJNI.ArraySocialUserData_IsEmpty(swigCPtr, this);
  }

  public int GetSize() {
    return FbModuleJNI.ArraySocialUserData_GetSize(swigCPtr, this);
  }

  public int GetLength() {
    return FbModuleJNI.ArraySocialUserData_GetLength(swigCPtr, this);
  }

  public int GetCapacity() {
    return FbModuleJNI.ArraySocialUserData_GetCapacity(swigCPtr, this);
  }

  public int GetGrowBy() {
    return FbModuleJNI.ArraySocialUserData_GetGrowBy(swigCPtr, this);
  }

  public void Clear() {
    FbModuleJNI.ArraySocialUserData_Clear(swigCPtr, this);
  }

  public void SetSize(int arg0) {
    FbModuleJNI.ArraySocialUserData_SetSize__SWIG_0(swigCPtr, this, arg0);
  }

  public void SetSize(int arg0, SocialUserData arg1) {
    FbModuleJNI.ArraySocialUserData_SetSize__SWIG_1(swigCPtr, this, arg0, SocialUserData.getCPtr(arg1), arg1);
  }

  public void SetGrowBy(int arg0) {
    FbModuleJNI.ArraySocialUserData_SetGrowBy(swigCPtr, this, arg0);
  }

  public boolean Contains(SocialUserData arg0) {
    return FbModuleJNI.ArraySocialUserData_Contains(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public int FindFirst(SocialUserData arg0) {
    return FbModuleJNI.ArraySocialUserData_FindFirst(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public boolean Exists(SocialUserData arg0) {
    return FbModuleJNI.ArraySocialUserData_Exists(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public void Reserve(int arg0) {
    FbModuleJNI.ArraySocialUserData_Reserve(swigCPtr, this, arg0);
  }

  public int Append(SocialUserData arg0) {
    return FbModuleJNI.ArraySocialUserData_Append__SWIG_0(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public int Append(ArraySocialUserData arg0) {
    return FbModuleJNI.ArraySocialUserData_Append__SWIG_1(swigCPtr, this, ArraySocialUserData.getCPtr(arg0), arg0);
  }

  public SocialUserData AllocateItem() {
    // Wrapped with ownership false, so deleting or finalizing the returned SocialUserData never
    // frees the native element.
    return new SocialUserData(FbModuleJNI.ArraySocialUserData_AllocateItem(swigCPtr, this), false);
  }

  public void Insert(int arg0, SocialUserData arg1) {
    FbModuleJNI.ArraySocialUserData_Insert(swigCPtr, this, arg0, SocialUserData.getCPtr(arg1), arg1);
  }

  public SocialUserData Pop() {
    // Wrapped with ownership true: the returned SocialUserData frees its native element when it is
    // deleted or finalized.
    return new SocialUserData(FbModuleJNI.ArraySocialUserData_Pop(swigCPtr, this), true);
  }

  public SocialUserData PopRandom() {
    return new SocialUserData(FbModuleJNI.ArraySocialUserData_PopRandom(swigCPtr, this), true);
  }

  public SocialUserData GetLast() {
    // Unlike Pop, the result is wrapped without ownership, so releasing it frees nothing on the
    // native side.
    return new SocialUserData(FbModuleJNI.ArraySocialUserData_GetLast(swigCPtr, this), false);
  }

  public void RemoveAt(int arg0) {
    FbModuleJNI.ArraySocialUserData_RemoveAt__SWIG_0(swigCPtr, this, arg0);
  }

  public void RemoveAt(int arg0, int arg1) {
    FbModuleJNI.ArraySocialUserData_RemoveAt__SWIG_1(swigCPtr, this, arg0, arg1);
  }

  public void RemoveFirst(SocialUserData arg0) {
    FbModuleJNI.ArraySocialUserData_RemoveFirst(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public void RemoveAll(SocialUserData arg0) {
    FbModuleJNI.ArraySocialUserData_RemoveAll(swigCPtr, this, SocialUserData.getCPtr(arg0), arg0);
  }

  public void Sort() {
    FbModuleJNI.ArraySocialUserData_Sort(swigCPtr, this);
  }

  public void Swap(ArraySocialUserData arg0) {
    FbModuleJNI.ArraySocialUserData_Swap(swigCPtr, this, ArraySocialUserData.getCPtr(arg0), arg0);
  }

  public SocialUserData begin() {
    long cPtr = FbModuleJNI.ArraySocialUserData_begin__SWIG_0(swigCPtr, this);
    // A native address of 0 becomes null rather than a wrapper around 0; end() below does the
    // same.
    return (cPtr == 0) ? null : new SocialUserData(cPtr, false);
  }

  public SocialUserData end() {
    long cPtr = FbModuleJNI.ArraySocialUserData_end__SWIG_0(swigCPtr, this);
    return (cPtr == 0) ? null : new SocialUserData(cPtr, false);
  }

  public SocialUserData get(int arg0) {
    // Unlike GetLast, get wraps its result as owning, so the caller's wrapper frees that native
    // element.
    return new SocialUserData(FbModuleJNI.ArraySocialUserData_get(swigCPtr, this, arg0), true);
  }

  public void set(int arg0, SocialUserData arg1) {
    FbModuleJNI.ArraySocialUserData_set(swigCPtr, this, arg0, SocialUserData.getCPtr(arg1), arg1);
  }

  /**
   * Read once from the native side during class initialization, so FbModuleJNI's native calls must
   * work before this class is first touched.
   */
  public final static int DefaultGrowBy = FbModuleJNI.ArraySocialUserData_DefaultGrowBy_get();

}
