// Stand-in for Cling's ProtocolInfo: "protocol:network:contentFormat:additionalInfo", e.g.
// "http-get:*:audio/mpeg:*".
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(String s) {
        String[] p = s.trim().split(":", 4);
        protocol = p.length > 0 ? p[0] : "*";
        network = p.length > 1 ? p[1] : "*";
        contentFormat = p.length > 2 ? p[2] : "*";
        additionalInfo = p.length > 3 ? p[3] : "*";
    }

    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", "*", contentFormatMimeType.toString(), "*");
    }

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    public String getProtocol() { return protocol; }
    public String getNetwork() { return network; }
    public String getContentFormat() { return contentFormat; }
    public String getAdditionalInfo() { return additionalInfo; }

    public MimeType getContentFormatMimeType() { return MimeType.valueOf(contentFormat); }

    @Override public String toString() { return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo; }
}
