/*
 * Empty class with no members; it exposes nothing to call.
 */
package com.elravo.thetribezcastlez.swig;

public class VkontakteBaseModule {

}
