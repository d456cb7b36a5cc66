package com.esri.arcgis.discovery.admin.system;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's registered web adaptor: its entry of the site file.
 */
public class WebAdaptor {

    private final JSONObject json;

    public WebAdaptor(JSONObject json) {
        this.json = json;
    }

    public String getMachineIP() {
        return json.optString("machineIP");
    }

    /** The adaptor's entry of the site file, as a fresh object. */
    public JSONObject toJSON() {
        return new JSONObject(json.toString());
    }
}
