package com.esri.sds.core;

import com.esri.arcgis.discovery.admin.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the feature service engine's cache of described services, keyed by service name
 * ("folder/name"): a service is described from its site entry's "featureService" on first use
 * and kept until it is dropped.
 */
public final class ServiceCache {

    private static final Map<String, String> DESCRIBED = new ConcurrentHashMap<>();

    private ServiceCache() {
    }

    /** The service's description, fresh; a service the site gives the engine no description of fails. */
    static JSONObject describe(String serviceName) {
        return new JSONObject(DESCRIBED.computeIfAbsent(serviceName, name -> {
            JSONObject entry = entry(name);
            JSONObject featureService = entry == null ? null : entry.optJSONObject("featureService");
            if (featureService == null) {
                throw new IllegalStateException("The feature service engine holds no service '" + name + "'.");
            }
            return featureService.toString();
        }));
    }

    /** The layer or table of that id; an id the service lacks is an unsupported URI. */
    static JSONObject layer(String serviceName, int layerId) throws UnsupportedUriException {
        JSONObject service = describe(serviceName);
        for (String kind : new String[] {"layers", "tables"}) {
            JSONArray list = service.optJSONArray(kind);
            for (int i = 0; list != null && i < list.length(); i++) {
                if (String.valueOf(layerId).equals(list.getJSONObject(i).optString("id"))) {
                    return list.getJSONObject(i);
                }
            }
        }
        throw new UnsupportedUriException("Layer " + layerId + " of service '" + serviceName + "' does not exist.");
    }

    /**
     * Drops the cached services of that name (any letter case), given as "folder/name" or as the
     * name alone, which the host's cache clearing passes; gives the names dropped.
     */
    public static List<String> drop(String serviceName) {
        List<String> dropped = new ArrayList<>();
        for (String name : DESCRIBED.keySet()) {
            boolean same = name.equalsIgnoreCase(serviceName) || name.substring(name.lastIndexOf('/') + 1).equalsIgnoreCase(serviceName);
            if (same && DESCRIBED.remove(name) != null) {
                dropped.add(name);
            }
        }
        return dropped;
    }

    /** Drops the cached services whose site entry reads from that data source; gives the names dropped. */
    public static List<String> dropDataSource(String dataSource) {
        List<String> dropped = new ArrayList<>();
        for (String name : DESCRIBED.keySet()) {
            JSONObject entry = entry(name);
            if (entry != null && entry.optString("dataSource").equals(dataSource) && DESCRIBED.remove(name) != null) {
                dropped.add(name);
            }
        }
        return dropped;
    }

    /** Drops every cached service; gives the names dropped. */
    public static List<String> dropAll() {
        List<String> dropped = new ArrayList<>();
        for (String name : DESCRIBED.keySet()) {
            if (DESCRIBED.remove(name) != null) {
                dropped.add(name);
            }
        }
        return dropped;
    }

    private static JSONObject entry(String serviceName) {
        int slash = serviceName.lastIndexOf('/');
        return Site.service(slash < 0 ? "" : serviceName.substring(0, slash), serviceName.substring(slash + 1), "FeatureServer");
    }
}
