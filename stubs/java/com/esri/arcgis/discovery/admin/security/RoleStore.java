package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the host's role store: the roles of the site file's users.
 */
public class RoleStore {

    /** Appends the user's roles (at most maxCount, or all for a negative count). */
    public void getRolesForUser(String userName, List<String> rolesOut, String filter, int maxCount) throws AGSSecurityException {
        JSONObject user = Site.user(userName);
        JSONArray roles = user == null ? null : user.optJSONArray("roles");
        for (int i = 0; roles != null && i < roles.length() && (maxCount < 0 || i < maxCount); i++) {
            rolesOut.add(roles.getString(i));
        }
    }
}
