package com.esri.arcgis.discovery.admin.dataspace;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's data item (id, path, type, info and manifest of the site file).
 */
public class DataItem {

    private final JSONObject json;

    public DataItem(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInfo() {
        return json.optJSONObject("info");
    }

    public String getPath() {
        return json.optString("path");
    }

    public DataItemType getType() {
        return DataItemType.valueOf(json.optString("type"));
    }

    /** The item without its manifest, which is read by path. */
    public JSONObject toJson() {
        JSONObject item = new JSONObject(json.toString());
        item.remove("manifest");
        return item;
    }
}
