/*
 * Declares the JNI entry points for a native GicBase object and a native IapProductInfo record,
 * plus static upcall methods that native code invokes to reach a Java GicBase. Calls into native
 * code pass the raw address together with its Java wrapper. Upcalls go the other way and dispatch
 * on the Java object, so whatever a subclass overrides is what runs. The static initializer
 * registers the module with native code, so the native library must already be loaded when this
 * class is first touched.
 */
package com.elravo.thetribezcastlez.swig;

public class GicModuleJNI {
  /**
   * Returns a fresh native address; the GicBase wrapper then hands it to director_connect, which
   * binds it to that Java object with the two flags passed through unchanged.
   */
  public final static native long new_GicBase();
  public final static native void GicBase_director_connect(GicBase obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void GicBase_change_ownership(GicBase obj, long cptr, boolean take_or_release);
  /**
   * Instance calls take the address followed by the wrapper; passing the wrapper keeps it
   * reachable for the whole call, so its finalizer cannot free the native memory mid-call.
   */
  public final static native void GicBase_setNativeImpl(long jarg1, GicBase jarg1_);
  public final static native void GicBase_initialize(long jarg1, GicBase jarg1_);
  public final static native void GicBase_start(long jarg1, GicBase jarg1_);
  public final static native void GicBase_setPlayerLevel(long jarg1, GicBase jarg1_, int jarg2);
  public final static native void GicBase_reportPaymentEvent(long jarg1, GicBase jarg1_, long jarg2, IapProductInfo jarg2_);
  public final static native void GicBase_show(long jarg1, GicBase jarg1_);
  public final static native void GicBase_showSupport(long jarg1, GicBase jarg1_);
  public final static native void GicBase_showNews(long jarg1, GicBase jarg1_);
  public final static native void GicBase_showFaq(long jarg1, GicBase jarg1_);
  public final static native void GicBase_allowNotifications(long jarg1, GicBase jarg1_, boolean jarg2);
  public final static native boolean GicBase_getAllowNotifications(long jarg1, GicBase jarg1_);
  /**
   * onBadgeUpdated and onGiveBonus have no matching upcall below, so they only carry a string from
   * Java into native code.
   */
  public final static native void GicBase_onBadgeUpdated(long jarg1, GicBase jarg1_, String jarg2);
  public final static native void GicBase_onGiveBonus(long jarg1, GicBase jarg1_, String jarg2);

  // Director upcalls from native code into the Java implementation
  public static void SwigDirector_GicBase_initialize(GicBase self) {
    // Each upcall forwards straight to the Java object; with ordinary virtual dispatch, an
    // override in a GicBase subclass is what runs.
    self.initialize();
  }

  public static void SwigDirector_GicBase_start(GicBase self) {
    self.start();
  }

  public static void SwigDirector_GicBase_setPlayerLevel(GicBase self, int playerLevel) {
    self.setPlayerLevel(playerLevel);
  }

  public static void SwigDirector_GicBase_reportPaymentEvent(GicBase self, long jarg2) {
    // Native code hands over only an address, and wrapping it with cMemoryOwn false makes this
    // temporary IapProductInfo borrow the record, so deleting or finalizing it never frees native
    // memory.
    self.reportPaymentEvent(new IapProductInfo(jarg2, false));
  }

  public static void SwigDirector_GicBase_show(GicBase self) {
    self.show();
  }

  public static void SwigDirector_GicBase_showSupport(GicBase self) {
    self.showSupport();
  }

  public static void SwigDirector_GicBase_showNews(GicBase self) {
    self.showNews();
  }

  public static void SwigDirector_GicBase_showFaq(GicBase self) {
    self.showFaq();
  }

  public static void SwigDirector_GicBase_allowNotifications(GicBase self, boolean allow) {
    self.allowNotifications(allow);
  }

  public static boolean SwigDirector_GicBase_getAllowNotifications(GicBase self) {
    // The only upcall that returns a value; the boolean goes back to the native caller.
    return self.getAllowNotifications();
  }

  public final static native void delete_IapProductInfo(long jarg1);
  /**
   * IapProductInfo fields are read and written on the native struct itself, so there is no
   * Java-side copy to keep in sync.
   */
  public final static native void IapProductInfo_ProductId_set(long jarg1, IapProductInfo jarg1_, String jarg2);
  public final static native String IapProductInfo_ProductId_get(long jarg1, IapProductInfo jarg1_);
  public final static native void IapProductInfo_PriceCents_set(long jarg1, IapProductInfo jarg1_, int jarg2);
  public final static native int IapProductInfo_PriceCents_get(long jarg1, IapProductInfo jarg1_);
  public final static native void IapProductInfo_Currency_set(long jarg1, IapProductInfo jarg1_, String jarg2);
  public final static native String IapProductInfo_Currency_get(long jarg1, IapProductInfo jarg1_);
  public final static native void IapProductInfo_ProductDescription_set(long jarg1, IapProductInfo jarg1_, String jarg2);
  public final static native String IapProductInfo_ProductDescription_get(long jarg1, IapProductInfo jarg1_);
  public final static native long new_IapProductInfo();
  private final static native void swig_module_init();

  static {
    // Runs once, at class initialization; an UnsatisfiedLinkError here means the native library
    // was not loaded before this class was first used.
    swig_module_init();
  }
}
