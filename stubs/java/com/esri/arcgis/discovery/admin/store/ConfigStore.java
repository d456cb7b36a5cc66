package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.services.iteminfo.ServiceItemInfo;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's config store: item infos, clusters and the security config of the
 * site file.
 */
public class ConfigStore {

    /** Null when the service has no item info; an unknown service fails. */
    public ServiceItemInfo getServiceItemInfo(String folderName, String serviceName, String serviceType) throws AdminException {
        JSONObject service = Site.service(folderName, serviceName, serviceType);
        if (service == null) {
            throw new AdminException("Service '" + serviceName + "." + serviceType + "' not found.");
        }
        JSONObject itemInfo = service.optJSONObject("itemInfo");
        return itemInfo == null ? null : new ServiceItemInfo(itemInfo);
    }

    public Cluster getCluster(String clusterName) throws AdminException {
        JSONArray clusters = Site.array("clusters");
        for (int i = 0; i < clusters.length(); i++) {
            if (clusters.getJSONObject(i).optString("name").equals(clusterName)) {
                return new Cluster(clusters.getJSONObject(i));
            }
        }
        throw new AdminException("Cluster '" + clusterName + "' not found.");
    }

    public SecurityConfig getSecurityConfig() {
        return new SecurityConfig();
    }
}
