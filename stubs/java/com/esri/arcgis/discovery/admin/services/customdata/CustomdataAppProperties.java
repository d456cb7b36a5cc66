package com.esri.arcgis.discovery.admin.services.customdata;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's custom data application properties: the headers a custom data provider
 * gets, built from its provider config (its "requestHeaders" and its name). Each call answers a
 * new map that the caller may change.
 */
public class CustomdataAppProperties {

    /** Headers for requests to a custom data service. */
    public static Map<String, String> getCdfServiceRequestHeaders(JSONObject configProps) {
        return headers(configProps);
    }

    /** Headers for the admin operations (describing the service for the host). */
    public static Map<String, String> getCdfAdminOperationHeaders(JSONObject configProps) {
        return headers(configProps);
    }

    private static Map<String, String> headers(JSONObject configProps) {
        Map<String, String> headers = new HashMap<>();
        if (configProps == null) {
            return headers;
        }
        JSONObject requestHeaders = configProps.optJSONObject("requestHeaders");
        if (requestHeaders != null) {
            for (String name : requestHeaders.keySet()) {
                headers.put(name, String.valueOf(requestHeaders.opt(name)));
            }
        }
        if (configProps.has("name")) {
            headers.put("X-Esri-Custom-Data-Provider", configProps.optString("name"));
        }
        return headers;
    }
}
