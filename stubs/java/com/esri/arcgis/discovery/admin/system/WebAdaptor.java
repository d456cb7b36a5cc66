package com.esri.arcgis.discovery.admin.system;

/**
 * Stand-in for the host's registered web adaptor.
 */
public class WebAdaptor {

    private final String machineIP;

    public WebAdaptor(String machineIP) {
        this.machineIP = machineIP;
    }

    public String getMachineIP() {
        return machineIP;
    }
}
