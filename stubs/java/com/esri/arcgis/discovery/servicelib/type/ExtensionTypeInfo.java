package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's extension type info (name, type and info properties).
 */
public class ExtensionTypeInfo {

    private final JSONObject json;

    public ExtensionTypeInfo(JSONObject json) {
        this.json = json;
    }

    public String getInfoProperty(String name) {
        JSONObject properties = json.optJSONObject("infoProperties");
        return properties == null ? null : properties.optString(name, null);
    }

    public String getTypeProperty(String name) {
        JSONObject properties = json.optJSONObject("typeProperties");
        return properties == null ? null : properties.optString(name, null);
    }

    public String getName() {
        return json.optString("name");
    }
}
