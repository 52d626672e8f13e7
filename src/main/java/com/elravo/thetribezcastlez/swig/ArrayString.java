/*
 * Wraps a native growable array of strings behind a Java handle, with the same
 * address-plus-ownership scheme and delete() protocol as the SocialUserData array. Strings cross
 * the boundary as plain Java String values in both directions for insertion, search, removal, Pop,
 * PopRandom and get. AllocateItem, GetLast, begin and end instead return SWIGTYPE_p_String handles
 * wrapped without ownership, so releasing them frees nothing.
 */
package com.elravo.thetribezcastlez.swig;

public class ArrayString {
  /**
   * Native address of the wrapped array. It is 0 after delete(), and only the constructor and
   * delete() change it.
   */
  private transient long swigCPtr;
  /**
   * Whether delete() frees the native array. It is cleared before the free, so at most one free
   * occurs.
   */
  protected transient boolean swigCMemOwn;

  protected ArrayString(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to address 0.
   */
  protected static long getCPtr(ArrayString obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Releases owned native memory on garbage collection. It does nothing if delete() already ran.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized against the finalizer and other threads. Example: the first call on an owning
   * wrapper frees the array and zeroes the address, and any later call sees 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FbModuleJNI.delete_ArrayString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ArrayString(int arg0) {
    // All three public constructors make this wrapper the owner of a new native array.
    this(FbModuleJNI.new_ArrayString__SWIG_0(arg0), true);
  }

  public ArrayString() {
    this(FbModuleJNI.new_ArrayString__SWIG_1(), true);
  }

  public ArrayString(ArrayString other) {
    // The source array goes by address and object; null becomes address 0.
    this(FbModuleJNI.new_ArrayString__SWIG_2(ArrayString.getCPtr(other), other), true);
  }

  public boolean IsEmpty() {
    // Passing this keeps the wrapper reachable for the length of the native call, so finalization
    // cannot free the address mid-call.
    return FbModuleJNI.ArrayString_IsEmpty(swigCPtr, this);
  }

  public int GetSize() {
    return FbModuleJNI.ArrayString_GetSize(swigCPtr, this);
  }

  public int GetLength() {
    return FbModuleJNI.ArrayString_GetLength(swigCPtr, this);
  }

  public int GetCapacity() {
    return FbModuleJNI.ArrayString_GetCapacity(swigCPtr, this);
  }

  public int GetGrowBy() {
    return FbModuleJNI.ArrayString_GetGrowBy(swigCPtr, this);
  }

  public void Clear() {
    FbModuleJNI.ArrayString_Clear(swigCPtr, this);
  }

  public void SetSize(int arg0) {
    FbModuleJNI.ArrayString_SetSize__SWIG_0(swigCPtr, this, arg0);
  }

  public void SetSize(int arg0, String arg1) {
    // The fill value is a Java String passed directly; no wrapper address is involved.
    FbModuleJNI.ArrayString_SetSize__SWIG_1(swigCPtr, this, arg0, arg1);
  }

  public void SetGrowBy(int arg0) {
    FbModuleJNI.ArrayString_SetGrowBy(swigCPtr, this, arg0);
  }

  public boolean Contains(String arg0) {
    return FbModuleJNI.ArrayString_Contains(swigCPtr, this, arg0);
  }

  public int FindFirst(String arg0) {
    return FbModuleJNI.ArrayString_FindFirst(swigCPtr, this, arg0);
  }

  public boolean Exists(String arg0) {
    return FbModuleJNI.ArrayString_Exists(swigCPtr, this, arg0);
  }

  public void Reserve(int arg0) {
    FbModuleJNI.ArrayString_Reserve(swigCPtr, this, arg0);
  }

  public int Append(String arg0) {
    return FbModuleJNI.ArrayString_Append__SWIG_0(swigCPtr, this, arg0);
  }

  public int Append(ArrayString arg0) {
    // The appended array is passed by address; a null argument arrives as 0.
    return FbModuleJNI.ArrayString_Append__SWIG_1(swigCPtr, this, ArrayString.getCPtr(arg0), arg0);
  }

  public SWIGTYPE_p_String AllocateItem() {
    // Ownership false: deleting the returned handle leaves the native string untouched.
    return new SWIGTYPE_p_String(FbModuleJNI.ArrayString_AllocateItem(swigCPtr, this), false);
  }

  public void Insert(int arg0, String arg1) {
    FbModuleJNI.ArrayString_Insert(swigCPtr, this, arg0, arg1);
  }

  public String Pop() {
    // Returns a Java String rather than a wrapper, so the caller has no native ownership to
    // manage.
    return FbModuleJNI.ArrayString_Pop(swigCPtr, this);
  }

  public String PopRandom() {
    return FbModuleJNI.ArrayString_PopRandom(swigCPtr, this);
  }

  public SWIGTYPE_p_String GetLast() {
    return new SWIGTYPE_p_String(FbModuleJNI.ArrayString_GetLast(swigCPtr, this), false);
  }

  public void RemoveAt(int arg0) {
    FbModuleJNI.ArrayString_RemoveAt__SWIG_0(swigCPtr, this, arg0);
  }

  public void RemoveAt(int arg0, int arg1) {
    FbModuleJNI.ArrayString_RemoveAt__SWIG_1(swigCPtr, this, arg0, arg1);
  }

  public void RemoveFirst(String arg0) {
    FbModuleJNI.ArrayString_RemoveFirst(swigCPtr, this, arg0);
  }

  public void RemoveAll(String arg0) {
    FbModuleJNI.ArrayString_RemoveAll(swigCPtr, this, arg0);
  }

  public void Sort() {
    FbModuleJNI.ArrayString_Sort(swigCPtr, this);
  }

  public void Swap(ArrayString arg0) {
    FbModuleJNI.ArrayString_Swap(swigCPtr, this, ArrayString.getCPtr(arg0), arg0);
  }

  public SWIGTYPE_p_String begin() {
    long cPtr = FbModuleJNI.ArrayString_begin__SWIG_0(swigCPtr, this);
    // Address 0 maps to null; end() below follows the same rule.
    return (cPtr == 0) ? null : new SWIGTYPE_p_String(cPtr, false);
  }

  public SWIGTYPE_p_String end() {
    long cPtr = FbModuleJNI.ArrayString_end__SWIG_0(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_String(cPtr, false);
  }

  public String get(int arg0) {
    return FbModuleJNI.ArrayString_get(swigCPtr, this, arg0);
  }

  public void set(int arg0, String arg1) {
    FbModuleJNI.ArrayString_set(swigCPtr, this, arg0, arg1);
  }

  /**
   * Fetched once from native code when the class initializes.
   */
  public final static int DefaultGrowBy = FbModuleJNI.ArrayString_DefaultGrowBy_get();

}
