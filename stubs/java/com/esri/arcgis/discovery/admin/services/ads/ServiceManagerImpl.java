package com.esri.arcgis.discovery.admin.services.ads;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's relational catalog service manager (a singleton).
 */
public class ServiceManagerImpl {

    private static final ServiceManagerImpl INSTANCE = new ServiceManagerImpl();

    private ServiceManagerImpl() {
    }

    public static ServiceManagerImpl getInstance() {
        return INSTANCE;
    }

    /** The site file stores no secrets, so the catalog's JSON comes back as it is. */
    public String decryptRelationalCatalogServiceUserProperties(String configJson) {
        return configJson;
    }

    /** The catalog's "jsonProperties.relationalTypeId", or null. */
    public static String getRelationalTypeId(JSONObject serviceJson) {
        JSONObject properties = serviceJson == null ? null : serviceJson.optJSONObject("jsonProperties");
        return properties == null ? null : properties.optString("relationalTypeId", null);
    }
}
