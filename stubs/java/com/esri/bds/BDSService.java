package com.esri.bds;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.GivenService;

/**
 * Stand-in for the big data store service handler that the type manager names for the BDS providers:
 * answers each request with what it was given.
 */
public class BDSService extends GivenService {

    public BDSService(String serviceName, String serviceType) {
        super(new JSONObject().put("serviceName", serviceName).put("serviceType", serviceType));
    }
}
