package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.json.JSONObject;

import jakarta.servlet.http.HttpServletRequest;

import java.util.logging.Logger;

/**
 * Stand-in for the host's site security manager: privileges and passwords of the site file's
 * users.
 */
public class SiteSecurityManager {

    /** The user's privilege, or null when the user has none of the known ones. */
    public Privilege computePrivilegeForLoggedInUser(String userName) {
        JSONObject user = Site.user(userName);
        String privilege = user == null ? "" : user.optString("privilege");
        for (Privilege p : Privilege.values()) {
            if (p.name().equals(privilege)) {
                return p;
            }
        }
        return null;
    }

    /** False for a wrong password; an unknown user fails. */
    public boolean validateUser(String userName, String password, HttpServletRequest request, String userAgent, boolean unknownFlag) throws AdminException {
        JSONObject user = Site.user(userName);
        if (user == null) {
            throw new AdminException("User '" + userName + "' does not exist.");
        }
        boolean valid = user.optString("password").equals(password);
        Logger.getLogger("com.esri.arcgis.discovery.admin.security").info("Sign-in of " + userName + " from " + userAgent + ": " + (valid ? "valid" : "wrong password"));
        return valid;
    }

    public ConfigStore getConfigStore() throws AdminException {
        return new ConfigStore();
    }
}
