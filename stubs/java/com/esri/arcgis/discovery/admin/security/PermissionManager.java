package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's permission manager: answers from the site file's grants.
 */
public class PermissionManager {

    /** A folder grant covers the folder and its services; a service grant covers the service. */
    public boolean checkPermission(String role, Resource resource, String operationName) throws AGSSecurityException {
        return Site.granted(role, resource.folderName, resource.serviceName, resource.getServiceType());
    }

    /** Whether the role is granted a service inside the folder. */
    public boolean hasChildrenWithOpposingPermissions(String role, Resource resource, String operationName) {
        JSONArray grants = Site.object("security").optJSONArray("grants");
        for (int i = 0; grants != null && i < grants.length(); i++) {
            JSONObject grant = grants.getJSONObject(i);
            if (grant.optString("role").equals(role) && grant.has("service")
                    && Site.folder(grant.optString("folder")).equalsIgnoreCase(Site.folder(resource.folderName))) {
                return true;
            }
        }
        return false;
    }
}
