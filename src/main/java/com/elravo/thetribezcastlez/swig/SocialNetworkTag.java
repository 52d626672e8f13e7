/*
 * Three-valued tag whose constants carry integer codes shared with native code. None, Vk and Fb
 * take 0, 1 and 2 from a counter that starts at zero.
 */
package com.elravo.thetribezcastlez.swig;

public enum SocialNetworkTag {
  None,
  Vk,
  Fb;

  public final int swigValue() {
    return swigValue;
  }

  public static SocialNetworkTag swigToEnum(int swigValue) {
    SocialNetworkTag[] swigValues = SocialNetworkTag.class.getEnumConstants();
    // Fast path for when code equals position, e.g. 1 finds Vk at index 1. Otherwise every
    // constant is scanned, and an unmatched code such as 3 or -1 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SocialNetworkTag swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SocialNetworkTag.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SocialNetworkTag() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SocialNetworkTag(int swigValue) {
    this.swigValue = swigValue;
    // Resets the counter so later constants without an explicit code continue from this one plus
    // one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SocialNetworkTag(SocialNetworkTag swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
