package app.net.transport;

/**
 * A sink that talks to a device at a network address.
 */
public interface HostedDevice {
    String getIp();
}
