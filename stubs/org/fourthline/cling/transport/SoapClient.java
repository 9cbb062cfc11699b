// Part of the Cling stand-in: sends an action invocation as a SOAP request to a remote service's
// control URL and reads the outputs (or the UPnP error) from the reply.
package org.fourthline.cling.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.ActionArgument;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.ErrorCode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SoapClient {
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private SoapClient() { }

    public static UpnpResponse invoke(ActionInvocation<RemoteService> invocation) throws Exception {
        RemoteService service = invocation.getAction().getService();
        String actionName = invocation.getAction().getName();
        String serviceType = service.getServiceType().toString();

        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"").append(ENVELOPE_NS)
                .append("\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(actionName).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (String name : inputOrder(invocation)) {
            ActionArgumentValue<RemoteService> v = invocation.getInput(name);
            body.append('<').append(name).append('>').append(Http.escape(v == null ? "" : toUpnpString(v.getValue())))
                    .append("</").append(name).append('>');
        }
        body.append("</u:").append(actionName).append("></s:Body></s:Envelope>");

        Request request = new Request.Builder()
                .url(service.getControlURL())
                .header("SOAPACTION", "\"" + serviceType + "#" + actionName + "\"")
                .post(RequestBody.create(MediaType.get("text/xml; charset=\"utf-8\""), body.toString()))
                .build();
        try (Response response = Http.CLIENT.newCall(request).execute()) {
            String xml = response.body() != null ? response.body().string() : "";
            UpnpResponse upnpResponse = new UpnpResponse(response.code(), response.message());
            if (xml.trim().isEmpty()) {
                if (!response.isSuccessful()) {
                    invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Received " + response.code()));
                }
                return upnpResponse;
            }
            Document doc = Http.parse(xml);
            Element bodyElement = Http.child(doc.getDocumentElement(), "Body");
            Element first = Http.child(bodyElement, null);
            if (first == null) {
                invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Empty SOAP body"));
            } else if ("Fault".equals(Http.name(first))) {
                Element error = Http.child(Http.child(first, "detail"), "UPnPError");
                int code = ErrorCode.ACTION_FAILED.getCode();
                String description = Http.text(first, "faultstring");
                if (error != null) {
                    try {
                        code = Integer.parseInt(Http.text(error, "errorCode"));
                    } catch (NumberFormatException | NullPointerException ignored) {
                        // Keeps ACTION_FAILED.
                    }
                    if (Http.text(error, "errorDescription") != null) description = Http.text(error, "errorDescription");
                }
                invocation.setFailure(new ActionException(code, description));
            } else {
                for (Element out : Http.children(first, null)) {
                    invocation.setOutput(Http.name(out), out.getTextContent());
                }
            }
            return upnpResponse;
        }
    }

    /** The declared inputs in their declared order, else the inputs in the order they were set. */
    private static List<String> inputOrder(ActionInvocation<RemoteService> invocation) {
        List<String> names = new ArrayList<>();
        List<ActionArgument<RemoteService>> declared = invocation.getAction().getInputArguments();
        if (!declared.isEmpty()) {
            for (ActionArgument<RemoteService> a : declared) names.add(a.getName());
        } else {
            for (Map.Entry<String, ActionArgumentValue<RemoteService>> e : invocation.getInputMap().entrySet()) names.add(e.getKey());
        }
        return names;
    }

    public static String toUpnpString(Object value) {
        if (value == null) return "";
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        return value.toString();
    }
}
