/*
 * Empty class declaring no fields, constructors or methods.
 */
package com.quavorio.musiclife.common;

public class Placeholder {
}
