// Stand-in for Cling's DeviceDetails: friendly name, manufacturer and model of a device.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;
    private final ManufacturerDetails manufacturerDetails;
    private final ModelDetails modelDetails;
    private final String serialNumber;

    public DeviceDetails(String friendlyName) {
        this(friendlyName, new ManufacturerDetails(null), new ModelDetails(null), null);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
        this(friendlyName, manufacturerDetails, modelDetails, null);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails,
                         String serialNumber) {
        this.friendlyName = friendlyName;
        this.manufacturerDetails = manufacturerDetails != null ? manufacturerDetails : new ManufacturerDetails(null);
        this.modelDetails = modelDetails != null ? modelDetails : new ModelDetails(null);
        this.serialNumber = serialNumber;
    }

    public String getFriendlyName() { return friendlyName; }
    public ManufacturerDetails getManufacturerDetails() { return manufacturerDetails; }
    public ModelDetails getModelDetails() { return modelDetails; }
    public String getSerialNumber() { return serialNumber; }

    @Override public String toString() { return "(DeviceDetails) " + friendlyName; }
}
