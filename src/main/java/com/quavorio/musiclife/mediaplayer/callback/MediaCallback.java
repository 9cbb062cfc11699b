/*
 * Marker interface with no methods, so implementers gain no required behaviour.
 */
package com.quavorio.musiclife.mediaplayer.callback;

public interface MediaCallback {
}
