package app.remote.control.util;

import app.remote.control.model.DeviceModel;

/**
 * The model of the device the remote is open for, set when the user picks it.
 */
public class DeviceModelHelper {
    private static DeviceModel deviceModel;

    public static DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public static void setDeviceModel(DeviceModel model) {
        deviceModel = model;
    }

    /** The disc players and the Solo systems, which the remote serves besides the receivers. */
    public static boolean isPlayer(DeviceModel model) {
        return model == DeviceModel.CDS27 || model == DeviceModel.CDS50 || model == DeviceModel.UDP411
                || model == DeviceModel.SOLO_MUSIC || model == DeviceModel.SOLO_MOVIE;
    }

    /** Model family for a UPnP model name (receivers by their number); null for no name. */
    public static DeviceModel fromModelName(String name) {
        if (name == null) {
            return null;
        }
        if (name.contains("Solo Music")) {
            return DeviceModel.SOLO_MUSIC;
        } else if (name.contains("Solo Movie") || name.contains("Solo Uno")) {
            return DeviceModel.SOLO_MOVIE;
        } else if (name.contains("CDS27")) {
            return DeviceModel.CDS27;
        } else if (name.contains("CDS50")) {
            return DeviceModel.CDS50;
        } else if (name.contains("UDP411")) {
            return DeviceModel.UDP411;
        } else if (name.endsWith("AVR10") || name.endsWith("AVR11")) {
            return DeviceModel.AVR10;
        } else if (name.matches(".*AVR?[234]\\d$")) {
            return DeviceModel.AVR20_40;
        } else if (name.endsWith("SA30")) {
            return DeviceModel.SA10;
        } else if (name.endsWith("SA45")) {
            return DeviceModel.SA20;
        } else if (name.endsWith("AVR5")) {
            return DeviceModel.AVR380;
        }
        return DeviceModel.AVR390;
    }
}
