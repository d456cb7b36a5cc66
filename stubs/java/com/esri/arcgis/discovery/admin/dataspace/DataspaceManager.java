package com.esri.arcgis.discovery.admin.dataspace;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host's dataspace: the site file's data items. The site stores no secrets, so
 * decrypting changes nothing.
 */
public class DataspaceManager {

    private static List<DataItem> items() {
        List<DataItem> items = new ArrayList<>();
        JSONArray entries = Site.array("dataItems");
        for (int i = 0; i < entries.length(); i++) {
            items.add(new DataItem(entries.getJSONObject(i)));
        }
        return items;
    }

    public DataItem findItemById(String id, boolean decrypt) {
        JSONArray entries = Site.array("dataItems");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).optString("id").equals(id)) {
                return new DataItem(entries.getJSONObject(i));
            }
        }
        return null;
    }

    public Collection<DataItem> findItems(DataItemFilter filter) {
        List<DataItem> found = new ArrayList<>();
        for (DataItem item : items()) {
            if (filter.accepts(item)) {
                found.add(item);
            }
        }
        return found;
    }

    public JSONObject getDataItemManifest(String path, boolean decrypt) {
        JSONArray entries = Site.array("dataItems");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).optString("path").equals(path)) {
                return entries.getJSONObject(i).optJSONObject("manifest");
            }
        }
        return null;
    }
}
