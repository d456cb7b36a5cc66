package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the host's service extension (type, enabled, capabilities, properties and
 * upload settings of the site's extension entry).
 */
public class Extension {

    private final JSONObject json;

    public Extension(JSONObject json) {
        this.json = json;
    }

    public String getCapabilities() {
        return json.optString("capabilities", null);
    }

    /** The extension's own upload settings; the provider sets no defaults here. */
    public String getComputedAllowedUploadFileTypes(String provider) {
        return json.optString("allowedUploadFileTypes", null);
    }

    public long getComputedMaxUploadFileSize(String provider) {
        return json.optLong("maxUploadFileSize");
    }

    public Map<String, Object> getExtensionProperties() {
        JSONObject properties = json.optJSONObject("properties");
        return properties == null ? new JSONObject().toMap() : properties.toMap();
    }

    public String getExtensionProperty(String name) {
        JSONObject properties = json.optJSONObject("properties");
        return properties == null ? null : properties.optString(name, null);
    }

    public String getType() {
        return json.optString("type");
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }
}
