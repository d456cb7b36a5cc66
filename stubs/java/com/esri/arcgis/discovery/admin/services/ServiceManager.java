package com.esri.arcgis.discovery.admin.services;

/**
 * Stand-in for the host's service manager.
 */
public class ServiceManager {

    public ServiceManagementProviderFactory getServiceManagementProviderFactory() {
        return new ServiceManagementProviderFactory();
    }
}
