package com.quavorio.musiclife.event;

/**
 * Posted after a track went into a service playlist, so the add-to-playlist pages close.
 */
public class PlaylistUpdatedEvent {
}
