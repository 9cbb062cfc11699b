// Part of the Cling stand-in: fetches a device description (and its services' SCPDs) over HTTP and
// builds the RemoteDevice.
package org.fourthline.cling.transport;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.ActionArgument;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDN;
import org.w3c.dom.Element;

import okhttp3.Request;
import okhttp3.Response;

public final class DescriptorReader {
    private DescriptorReader() { }

    public static String get(URL url) throws Exception {
        try (Response response = Http.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("GET " + url + " returned " + response.code());
            }
            return response.body().string();
        }
    }

    public static RemoteDevice read(URL descriptorURL, Integer maxAgeSeconds) throws Exception {
        Element root = Http.parse(get(descriptorURL)).getDocumentElement();
        String urlBase = Http.text(root, "URLBase");
        URL base = urlBase != null && !urlBase.isEmpty() ? new URL(urlBase) : descriptorURL;
        Element device = Http.child(root, "device");
        if (device == null) throw new IllegalStateException("No <device> in " + descriptorURL);
        return readDevice(device, base, descriptorURL, maxAgeSeconds);
    }

    private static RemoteDevice readDevice(Element device, URL base, URL descriptorURL, Integer maxAgeSeconds) {
        UDN udn = UDN.valueOf(Http.text(device, "UDN"));
        DeviceType type = DeviceType.valueOf(Http.text(device, "deviceType"));
        DeviceDetails details = new DeviceDetails(Http.text(device, "friendlyName"),
                new ManufacturerDetails(Http.text(device, "manufacturer")),
                new ModelDetails(Http.text(device, "modelName"), Http.text(device, "modelDescription"),
                        Http.text(device, "modelNumber")),
                Http.text(device, "serialNumber"));

        List<Icon> icons = new ArrayList<>();
        for (Element icon : Http.children(Http.child(device, "iconList"), "icon")) {
            try {
                icons.add(new Icon(Http.text(icon, "mimetype"), Integer.parseInt(Http.text(icon, "width")),
                        Integer.parseInt(Http.text(icon, "height")), Integer.parseInt(Http.text(icon, "depth")),
                        new URL(base, Http.text(icon, "url")).toURI()));
            } catch (Exception ignored) {
                // An icon with missing or bad fields is left out.
            }
        }

        List<RemoteService> services = new ArrayList<>();
        for (Element s : Http.children(Http.child(device, "serviceList"), "service")) {
            try {
                URL scpd = new URL(base, Http.text(s, "SCPDURL"));
                services.add(new RemoteService(ServiceType.valueOf(Http.text(s, "serviceType")),
                        ServiceId.valueOf(Http.text(s, "serviceId")), scpd,
                        new URL(base, Http.text(s, "controlURL")), new URL(base, Http.text(s, "eventSubURL")),
                        readActions(scpd)));
            } catch (Exception ignored) {
                // A service with bad URLs is left out.
            }
        }

        List<RemoteDevice> embedded = new ArrayList<>();
        for (Element d : Http.children(Http.child(device, "deviceList"), "device")) {
            embedded.add(readDevice(d, base, descriptorURL, maxAgeSeconds));
        }

        return new RemoteDevice(new RemoteDeviceIdentity(udn, maxAgeSeconds, descriptorURL), type, details,
                icons.toArray(new Icon[0]), services.toArray(new RemoteService[0]), embedded.toArray(new RemoteDevice[0]));
    }

    /** The actions listed in the SCPD; none when it cannot be read (actions are then made on demand). */
    @SuppressWarnings("unchecked")
    private static Action<RemoteService>[] readActions(URL scpd) {
        List<Action<RemoteService>> actions = new ArrayList<>();
        try {
            Element root = Http.parse(get(scpd)).getDocumentElement();
            for (Element a : Http.children(Http.child(root, "actionList"), "action")) {
                List<ActionArgument<RemoteService>> args = new ArrayList<>();
                for (Element arg : Http.children(Http.child(a, "argumentList"), "argument")) {
                    args.add(new ActionArgument<>(Http.text(arg, "name"),
                            "out".equalsIgnoreCase(Http.text(arg, "direction"))
                                    ? ActionArgument.Direction.OUT : ActionArgument.Direction.IN));
                }
                actions.add(new Action<>(Http.text(a, "name"), args.toArray(new ActionArgument[0])));
            }
        } catch (Exception ignored) {
            // No SCPD: actions are made when first asked for.
        }
        return actions.toArray(new Action[0]);
    }
}
