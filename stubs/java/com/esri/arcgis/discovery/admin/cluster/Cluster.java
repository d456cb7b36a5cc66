package com.esri.arcgis.discovery.admin.cluster;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's cluster of machines.
 */
public class Cluster {

    private final JSONObject json;

    public Cluster(JSONObject json) {
        this.json = json;
    }

    public String[] getMachines() {
        JSONArray machines = json.optJSONArray("machines");
        String[] names = new String[machines == null ? 0 : machines.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = machines.getString(i);
        }
        return names;
    }
}
