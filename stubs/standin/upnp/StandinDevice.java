// Stand-in UPnP device part (for runs and tests on this machine): a root device (UDN, type, names)
// with its services, and its description document.
package standin.upnp;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandinDevice {
    final String udn;
    final String deviceType;
    final String friendlyName;
    final String manufacturer;
    final String modelName;
    final String modelNumber;
    final String path;
    final List<StandinService> services;

    public StandinDevice(String path, String deviceType, String friendlyName, String manufacturer, String modelName,
                         String modelNumber, StandinService... services) {
        // The UDN is a name-based UUID of path and friendly name, so it repeats across runs and
        // two devices with the same path and name share one, whereas UPnP asks for a UDN unique to
        // each device.
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(("standin-" + path + "-" + friendlyName).getBytes());
        this.deviceType = "urn:schemas-upnp-org:device:" + deviceType + ":1";
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.path = path;
        this.services = Arrays.asList(services);
    }

    public String getUdn() { return udn; }

    public String getFriendlyName() { return friendlyName; }

    public String getModelName() { return modelName; }

    String description(String baseUrl) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>");
        sb.append("<deviceType>").append(deviceType).append("</deviceType>")
                .append("<friendlyName>").append(StandinService.xml(friendlyName)).append("</friendlyName>")
                .append("<manufacturer>").append(StandinService.xml(manufacturer)).append("</manufacturer>")
                .append("<modelName>").append(StandinService.xml(modelName)).append("</modelName>")
                .append("<modelNumber>").append(StandinService.xml(modelNumber)).append("</modelNumber>")
                .append("<UDN>").append(udn).append("</UDN><serviceList>");
        for (StandinService s : services) {
            String p = "/" + path + "/" + s.path;
            sb.append("<service><serviceType>").append(s.type).append("</serviceType><serviceId>").append(s.id)
                    .append("</serviceId><SCPDURL>").append(p).append("/scpd.xml</SCPDURL><controlURL>").append(p)
                    .append("/control</controlURL><eventSubURL>").append(p).append("/event</eventSubURL></service>");
        }
        return sb.append("</serviceList></device></root>").toString();
    }
}
