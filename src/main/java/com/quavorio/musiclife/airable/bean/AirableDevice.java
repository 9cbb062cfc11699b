/*
 * A plain holder with no JSON mapping, filled through setters and read field by field.
 * AirableServiceManager.getMusicServices sends device, local, name and version as query
 * parameters; ip is not among them. toString lists all five fields.
 */
package com.quavorio.musiclife.airable.bean;

/**
 * The output device the Airable catalogue is asked for: renderer host, locale ("lang-CC"), model
 * name and model number.
 */
public class AirableDevice {
    private String device;
    private String ip;
    /**
     * Sent as the language query parameter of the root request.
     */
    private String local;
    private String name;
    private String version;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AirableDevice{device=" + device + ", ip=" + ip + ", local=" + local + ", name=" + name
                + ", version=" + version + "}";
    }
}
