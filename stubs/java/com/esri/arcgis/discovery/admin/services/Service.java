package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's service: the site file's entry of the service.
 */
public class Service extends ServiceCfg {

    public Service(JSONObject json) {
        super(json);
    }

    public String getCapabilities() {
        return json.optString("capabilities", null);
    }

    public String getComputedAllowedUploadFileTypes() {
        return json.optString("allowedUploadFileTypes", null);
    }

    public long getComputedMaxUploadFileSize() {
        return json.optLong("maxUploadFileSize");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public Extension getExtension(String extensionType) {
        for (Map.Entry<String, Extension> entry : getAllExtensions().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(extensionType)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public JSONObject getJsonProperties() {
        return json.optJSONObject("jsonProperties");
    }

    public String getPortalItemId() {
        return json.optString("portalItemId", null);
    }

    public String getPortalItemIdForNonHostedService() {
        return json.optString("portalItemIdForNonHostedService", null);
    }

    public String getProvider() {
        return json.optString("provider", null);
    }

    public JSONObject getProviderProperties() {
        return json.optJSONObject("providerProperties");
    }

    public Map<String, Object> getServiceProperties() {
        JSONObject properties = json.optJSONObject("serviceProperties");
        return properties == null ? new HashMap<>() : properties.toMap();
    }

    public Object getServiceProperty(String name) {
        JSONObject properties = json.optJSONObject("serviceProperties");
        return properties == null ? null : properties.opt(name);
    }

    /** The service's admin JSON; the flag (whether secrets are hidden) changes nothing, as the site holds none. */
    public JSONObject toJSON(boolean flag) {
        return new JSONObject(json.toString());
    }
}
