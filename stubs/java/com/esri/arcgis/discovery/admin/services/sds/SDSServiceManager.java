package com.esri.arcgis.discovery.admin.services.sds;

import com.esri.sds.core.ServiceCache;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the host's service manager of the feature service engine: clearing a service's
 * cache drops it from the engine's cache of described services, and logs what was dropped.
 */
public class SDSServiceManager {

    private static final Logger LOGGER = Logger.getLogger(SDSServiceManager.class.getName());

    public void clearServiceCache(String tid, String serviceName) {
        List<String> dropped = ServiceCache.drop(serviceName);
        LOGGER.info("SDS tenant " + tid + ": cleared the service cache of '" + serviceName + "', dropped " + dropped);
    }
}
