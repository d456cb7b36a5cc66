package com.esri.arcgis.discovery.admin.services.sds;

/**
 * Stand-in for the host's service management provider of the feature service engine: hands out
 * its service manager and its datasource manager.
 */
public class SDSServiceProvider {

    private final SDSServiceManager serviceManager = new SDSServiceManager();
    private final SDSDatasourceManager datasourceManager = new SDSDatasourceManager();

    public SDSServiceProvider() {
    }

    public SDSServiceManager getSdsServiceManager() {
        return serviceManager;
    }

    public SDSDatasourceManager getSdsDatasourceManager() {
        return datasourceManager;
    }
}
