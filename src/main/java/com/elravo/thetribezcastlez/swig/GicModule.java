/*
 * Declares an empty class with no members or state.
 */
package com.elravo.thetribezcastlez.swig;

public class GicModule {
}
