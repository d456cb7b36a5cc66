package com.esri.ads;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.GivenService;

/**
 * Stand-in for the relational data service handler that the type manager names for the ADS provider:
 * answers each request with what it was given.
 */
public class ADSService extends GivenService {

    public ADSService(String serviceName, String serviceType, String relationalDatastoreType, String configJson, String catalogConfigJson) {
        super(new JSONObject().put("serviceName", serviceName).put("serviceType", serviceType)
                .put("relationalDatastoreType", relationalDatastoreType).put("configJson", configJson).put("catalogConfigJson", catalogConfigJson));
    }
}
