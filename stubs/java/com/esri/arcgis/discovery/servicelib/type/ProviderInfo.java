package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's provider info (name, provider type, REST handler class name and
 * properties of the site's type manager).
 */
public class ProviderInfo {

    private final JSONObject json;

    public ProviderInfo(JSONObject json) {
        this.json = json;
    }

    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();
        JSONObject entries = json.optJSONObject("properties");
        for (String key : entries == null ? new JSONObject().keySet() : entries.keySet()) {
            properties.put(key, entries.optString(key));
        }
        return properties;
    }

    public String getProviderType() {
        return json.optString("providerType", null);
    }

    public String getRestHandlerClassName() {
        return json.optString("restHandlerClassName", null);
    }
}
