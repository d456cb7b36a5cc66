package com.esri.arcgis.discovery.servicelib.type;

/**
 * Stand-in for the host's service type info.
 */
public class ServiceTypeInfo {

    private final String name;

    public ServiceTypeInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
