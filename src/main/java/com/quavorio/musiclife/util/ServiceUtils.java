package com.quavorio.musiclife.util;

import com.quavorio.musiclife.airable.bean.AirableMusicService;

/**
 * Reads the kind of an Airable entry from its id path (entry 1, e.g. "playlist", "album").
 */
public class ServiceUtils {

    public static boolean isPlaylistService(AirableMusicService service) {
        return service.getId() != null && service.getId().size() > 1 && "playlist".equals(service.getId().get(1));
    }
}
