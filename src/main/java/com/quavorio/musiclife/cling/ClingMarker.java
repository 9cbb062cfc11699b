/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavorio.musiclife.cling;

public class ClingMarker {

}
