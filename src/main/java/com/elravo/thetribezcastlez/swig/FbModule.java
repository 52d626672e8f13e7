/*
 * Declares an empty class with no fields or methods.
 */
package com.elravo.thetribezcastlez.swig;

public class FbModule {

}
