/*
 * An empty class with no fields or methods.
 */
package com.quavorio.musiclife.adapter;

public class EmptyHolder {
}
