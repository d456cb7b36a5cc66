package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's folder of services.
 */
public class Folder {

    private final JSONObject json;

    public Folder(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isWebEncrypted() {
        return json.optBoolean("webEncrypted");
    }
}
