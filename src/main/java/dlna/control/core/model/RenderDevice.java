package dlna.control.core.model;

/**
 * A renderer known to the player service by its friendly name.
 */
public class RenderDevice {
    private final String friendlyName;

    public RenderDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
