package dlna.control.core;

import dlna.control.core.model.RenderDevice;

/**
 * Process-wide playback settings: the renderer the player service last played to.
 */
public class Config {
    public static RenderDevice activeRender;
}
