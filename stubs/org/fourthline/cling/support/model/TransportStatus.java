// Stand-in for Cling's TransportStatus: OK or ERROR_OCCURRED (or the renderer's own word).
package org.fourthline.cling.support.model;

public class TransportStatus {
    public static final TransportStatus OK = new TransportStatus("OK");
    public static final TransportStatus ERROR_OCCURRED = new TransportStatus("ERROR_OCCURRED");

    private final String value;

    public TransportStatus(String value) {
        this.value = value;
    }

    public String getValue() { return value; }

    @Override public String toString() { return value; }
}
