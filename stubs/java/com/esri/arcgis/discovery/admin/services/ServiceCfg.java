package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's service config as listed in a folder.
 */
public class ServiceCfg {

    protected final JSONObject json;

    public ServiceCfg(JSONObject json) {
        this.json = json;
    }

    /** Extensions by type. */
    public Map<String, Extension> getAllExtensions() {
        Map<String, Extension> extensions = new LinkedHashMap<>();
        JSONArray entries = json.optJSONArray("extensions");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            Extension extension = new Extension(entries.getJSONObject(i));
            extensions.put(extension.getType(), extension);
        }
        return extensions;
    }

    public State getConfiguredState() {
        return State.valueOf(json.optString("state", State.STARTED.name()));
    }

    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        return json.optString("type");
    }

    public boolean isDeprecated() {
        return json.optBoolean("deprecated");
    }
}
