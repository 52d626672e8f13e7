/*
 * Runs sequences of numbered security steps over one shared static register array to initialize,
 * compute a signature and sign data. Each public method loads its inputs into fixed slots of
 * StepState.registers, runs the step sequence stored in one encoded constant, and reads the result
 * back from slot 0. Every call writes the same static array, so a call's results depend on that
 * array not being changed by another call while its steps run. Slot 5 holds an Android Context
 * during initialize and sign and is set back to null afterwards.
 */
package com.elravo.fzmobile.fzsecurity;

import android.content.Context;
import android.util.Base64;

import com.elravo.ic.sec.StepState;
import com.elravo.ic.sec.SecurityStep;
import com.elravo.ic.sec.SignedByte;
import com.elravo.ic.sec.XorBase64;

import java.util.List;

public final class Signer {
  final static String encodedConfigA  = "MTwsASIiL0o5JTA6VjgVSgITAwg=";
  final static String encodedConfigB  = "Iio+";
  final static String encodedConfigC  = "MTws";

  final static String encodedConfigD  = "IB0UXhMO";
  final static String encodedConfigE  = "MCcsHzczIyI=";
  final static String encodedConfigF  = "BwoLTxINGQ==";

  public static final String encodedPayload = "JwgZAC8UGwo5DHIaBDQiADgmJX5TNg1/KxAVAxsyAQs6A2IjITQaFhEqCXgrLnR/KxATKCxHMHsNY2UOKgQsGGA1JlRFN218IgUmDx9DZQwJPF4xLjkKBjkdBkEydQpOI3gcMD9HY3EUGgQzMgoAPRcmKFFZClhaBAYGcxdBARI9I1kNKydiPWR4LloMeQxnLxBoFGMgETEBCkkmMDUvKREpI1AMMRZwARkkCBMKHg0cPmQCMwAdGgg3C3YFCGRvHhJjAh9CYC0UGmRjFTY7Xj4ldUBddnBHHXUeCDw7ZhsAEkMeKRh4JQMYAHQ4DmoMCTY3LW5FAQI/ZwAjczIwEyk5GGFfKlhPOhYdEy1YGTg2GmNkLgZ4SWEUDm8TDQtTIRUpHxs9ax8ZZ2Q1bXw5XgMpJE8NMXlMGhY6EW4FA2MBEX0WFwkqCDsCeAg7d3ENIhggN2lEMCkgO3RgBWZiHXskKlYfFmdoDxEYATtYHQ0ufQM3Khw5Nyp/Y3ZZDFZOGXIpLHVcPi45L34WBxIMMjcqCXg6InQJISRoECgUZxlTGmFgHGV6PWl6eAA7LF8EOQI7PBUCY3oPGkY6MngvBTwjFlg6BktoMDImLQk9MBo/DwExFhksBBckGkAQBGlqBQloChYVHQ8TJFQudCZ5JmAIAUgnLURTEgp7Nw4cFicUenAyCSoPAmEFBmMHFG8PJjZ/LhVGBnAwLgIccRoxQCV+dXglJVBkPCkUIzU4HDlXeEUVERAKMwgufk8oMVh1XRcaJjsQBgRJEUYmKDAQFwMkO14aCnZfLDIKFzdFOT4sBgY6Ayd9FGUvFA8yBFBxLC83JBZCBH8MKQsVBQEaNAQVCmgANnteBRQjHSMLEy0aOkAgM2t+Bmh+HA8bLk1RDS1mEhYaIH9BJngNNREIMmU6CwgYEEtcAmokATEWHAMpI3RlCjAGAjUKFAAhbg1YXG4ZCz0LAzg+PkQeBAAkADwlGHsjN2t/KRAbBz0iFiwvDEAGJQEhCDcuFnZFEn9HJA4zBGwCPXg7BgUGHx97E2QodG8eBE9RIjISFmwxHnpXAlUONRQCXjh+IVIPJQ0LJQM4JhEmB3lOKmlkKAMqNDohA1IaDGkED3UiDxFDYyYrMAM4CWcvRSYHeE8lJWxQEnEyED4hIiFMPgIFMyR+JT0/AA8TIkhNCxcJDiIQGQMwGQsZIDU+A2AcAFdSI0lqHxU/dTADEDwbP3gWIQINMGI6DQoaagh7UnZiLjQCZSsRGloFKBAwRioCA2AoAGdpGBAxdRQRPiBKOgsFEgVmKBgOI1AHBHd2KxM9PR0bCAstG1kDMyYiHwUINWpcD3d2KBY2ASoaOhgXCVU5cCATPBErOkAwF1BNXHcZDWkiIQA1fVZiNQIDHWIKPk0FCm9bJS1mFDkXAgALI0Y2FCFxWicLC1QcMwVlKRcfKytFOAcvBkszFBcfOwocB3sNB09TUyMhBBI0ZwNNI0c9KTwcBAkcCg4ycG1TBQoWCDwbHyoff1wXFDsIRigdIHFZOHRnJ3YCMgs9Zj8XK3ciEXwKGQEZYw0FO1oMJQllAAkhaxpNGXE4M2YBByZ8NHEZCAttEjcDHSkcKjABPmsHHD8HJmMBOwAmAA1kUw06DQ0DJw4VKWEhHBs4RjoLew07IHoSHhgbDWxGYAwqIHkRNQkIRT0/AVMhKGR3Ky4XBBUBHD0pEXgEbRAFJD0iAFAyMGROIm43NT4pEAQAIgEAHmEzIRcXAU4eKG92QXZpFzsiIgIVGGoMEGMqQzQ/flQrD3pxOQ0ULywHeSU0MXUTMR0iEgcKGBJcAw9VEyklP2NcMzEIEF8YcQsgKTYeGRJSKWQPIg8VfRwpJCU9C2kGHzc7QwosJhZBFEQSEDA1IBwceSorPHsZIRY4OjUMBwErN3FFOxInByw3FwseMUMzEwMfKzQJf1ECOQptPxAFMR8FYikqJXEbMTtxRzIZJFM6FA1kLhk1IWg/O3ktMlweAWUYAh0kOAwteGsNECo3DTIWJSEBJEs9dgoQImMXfnc7CWxlJCcXCSMdYBEwZ0U6MBoQRAIMNX0OB1xKDBIVJzkmHHgbfHAfEz4iFzh4NAogd1sFDg0TBjYfP34sHAIlLAUNFWAufRIwdgxNJBUACRkQfS45PXpp";

  private static final String encodedConfigH = "XUcLBwENCg8GDgcKBwQBDgcMBAcECwsNDw0=";
  private static final String encodedConfigI = "WEcABAQHBAYDAg0CDwAPAg0B";
  private static final String encodedConfigJ = "WEcABAQHBAYDAAIADwIOBgIK";

  /** Decodes two characters at a time, each pair chained with the previous opcode, and runs the matching step. */
  private void runOpcodes(byte[] src) {
    // The source is Base64-decoded once, and the resulting text is read as a run of two-character
    // pairs, each pair naming one step.
    String results = new String(Base64.decode(src, Base64.DEFAULT));
    Integer opcode = null;
    int pos = 0;
    while (true) {
      int next = pos + 2;
      try {
        // Each pair is XORed against the text of the previous opcode before it is decoded, so each
        // opcode depends on the one before it. For the first pair, opcode is a null Integer, and
        // String.valueOf then yields "null" as the key.
        opcode = SignedByte.decode(XorBase64.xorToTextCopy(results.substring(pos, next), String.valueOf(opcode)));
        ((SecurityStep)StepState.steps.get(opcode)).execute();
        // The position only advances after the step succeeds. The loop has no explicit end: it
        // stops when substring or the step lookup throws IndexOutOfBoundsException, which normally
        // happens once fewer than two characters remain.
        pos = next;
      } catch (IndexOutOfBoundsException iobe) {
        return;
      }
    }
  }

  /**
   * Computes a signature for the given parameters.
   *
   * @param params  parameters to sign
   * @param appKey  application key
   */
  public String computeSignature(List params, String appKey) {
    try {
      // Slots 3 and 4 take the inputs, and slot 5 is cleared so that a Context left by an earlier
      // call is not seen by these steps.
      StepState.registers[3] = appKey;
      StepState.registers[4] = params;
      StepState.registers[5] = null;
      runOpcodes(encodedConfigH.getBytes());
      // String.valueOf turns a null in slot 0 into the text "null" rather than returning null.
      return String.valueOf(StepState.registers[0]);
    } catch (Exception e) {
      // Any failure inside the steps, including a cast or lookup error, is reported as a null
      // signature.
      return null;
    }
  }

  public boolean initialize(String a, String b, String c, Context d) {
    try {
      // Slots 0, 3, 4 and 5 take the four arguments in order.
      StepState.registers[0] = a; StepState.registers[3] = b; StepState.registers[4] = c; StepState.registers[5] = d;
      runOpcodes(encodedConfigI.getBytes());
      // Slot 5 is cleared on both paths so the static array keeps no reference to the Context.
      StepState.registers[5] = null;
    } catch (Exception e) { StepState.registers[5] = null; return false; }
    return true;
  }

  public String sign(String a, String b, String c, Context d) {
    try {
      StepState.registers[0] = a; StepState.registers[3] = b; StepState.registers[4] = c; StepState.registers[5] = d;
      runOpcodes(encodedConfigJ.getBytes());
      StepState.registers[5] = null;
    } catch (Exception e) { StepState.registers[5] = null; return c; }
    // Slot 0 is expected to hold a byte array after the steps run. It is turned into a String with
    // the platform default charset.
    return (StepState.registers[0] != null) ? new String((byte[])StepState.registers[0]) : null;
  }
}
