// Stand-in for Cling's DeviceCapabilities: the outputs of AVTransport GetDeviceCapabilities.
package org.fourthline.cling.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class DeviceCapabilities {
    private final String playMedia;
    private final String recMedia;
    private final String recQualityModes;

    public DeviceCapabilities(Map<String, ActionArgumentValue> args) {
        this.playMedia = TransportInfo.str(args, "PlayMedia");
        this.recMedia = TransportInfo.str(args, "RecMedia");
        this.recQualityModes = TransportInfo.str(args, "RecQualityModes");
    }

    public String getPlayMediaString() { return playMedia; }
    public String getRecMediaString() { return recMedia; }
    public String getRecQualityModesString() { return recQualityModes; }
}
