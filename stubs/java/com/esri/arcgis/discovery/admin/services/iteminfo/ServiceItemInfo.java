package com.esri.arcgis.discovery.admin.services.iteminfo;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's item info of a service.
 */
public class ServiceItemInfo {

    private final JSONObject json;

    public ServiceItemInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSON() {
        return json;
    }
}
