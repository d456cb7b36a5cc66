package com.esri.arcgis.discovery.admin.services.sds;

import com.esri.sds.core.ServiceCache;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the host's datasource manager of the feature service engine: refreshing a
 * datasource drops the services that read from it (their site entry's "dataSource") from the
 * engine's cache of described services, refreshing all drops every one; each logs what was
 * dropped.
 */
public class SDSDatasourceManager {

    private static final Logger LOGGER = Logger.getLogger(SDSDatasourceManager.class.getName());

    public void refreshDatasource(String tid, String datasource) {
        List<String> dropped = ServiceCache.dropDataSource(datasource);
        LOGGER.info("SDS tenant " + tid + ": refreshed datasource '" + datasource + "', dropped " + dropped);
    }

    public void refreshDatasources(String tid) {
        List<String> dropped = ServiceCache.dropAll();
        LOGGER.info("SDS tenant " + tid + ": refreshed all datasources, dropped " + dropped);
    }
}
