package com.esri.geoenrichment;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.GivenService;

/**
 * Stand-in for the geoenrichment service handler that the type manager names for the GeoEnrichment
 * provider: answers each request with what it was given.
 */
public class GeoEnrichmentService extends GivenService {

    public GeoEnrichmentService(String serviceName, String serviceType, String configJson) {
        super(new JSONObject().put("serviceName", serviceName).put("serviceType", serviceType).put("configJson", configJson));
    }
}
