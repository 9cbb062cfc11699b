package com.quavorio.musiclife.util;

import com.bumptech.glide.Glide;
import com.quavorio.musiclife.MusicLifeApplication;

/**
 * Drops the image memory cache when memory runs short.
 */
public class MemoryUtils {

    public static void releaseMemory() {
        Glide.get(MusicLifeApplication.getAppContext()).clearMemory();
    }
}
