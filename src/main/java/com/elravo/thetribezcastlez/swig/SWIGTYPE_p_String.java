/*
 * Opaque address holder that never frees what it points to; getCPtr maps null to 0.
 */
package com.elravo.thetribezcastlez.swig;

public class SWIGTYPE_p_String {
  private transient long swigCPtr;

  protected SWIGTYPE_p_String(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_String() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_String obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
