package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's secured resource: a folder, or a service in a folder.
 */
public class Resource {

    final String folderName;
    final String serviceName;
    private final String serviceType;

    public Resource(String folderName) {
        this(folderName, null, null);
    }

    public Resource(String folderName, String serviceName, String serviceType) {
        this.folderName = folderName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
