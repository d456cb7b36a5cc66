package com.esri.arcgis.discovery.admin.services.kgs;

/**
 * Stand-in for the host's knowledge graph service management provider: hands out the service and
 * datasource managers, which act on the knowledge graph engine stand-in's cache of described
 * graphs.
 */
public class KGSServiceProvider {

    private final KGSServiceManager kgsServiceManager = new KGSServiceManager();
    private final KGSDatasourceManager kgsDatasourceManager = new KGSDatasourceManager();

    public KGSServiceProvider() {
    }

    public KGSServiceManager getKgsServiceManager() {
        return kgsServiceManager;
    }

    public KGSDatasourceManager getKgsDatasourceManager() {
        return kgsDatasourceManager;
    }
}
