package com.esri.kgs.core.rest.resources;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the knowledge graph engine's calling user: portal mode, user name, whether the user
 * is an admin or owner, and the user's privileges. Its text is the JSON of these values, which the
 * engine's answers carry.
 */
public class PortalUserInfo {

    private final boolean isPortal;
    private final String userName;
    private final boolean adminOrOwner;
    private final Set<String> privileges;

    private PortalUserInfo(Builder builder) {
        this.isPortal = builder.isPortal;
        this.userName = builder.userName;
        this.adminOrOwner = builder.adminOrOwner;
        this.privileges = builder.privileges == null ? new TreeSet<>() : new TreeSet<>(builder.privileges);
    }

    @Override
    public String toString() {
        return new JSONObject().put("isPortal", isPortal).put("userName", userName == null ? JSONObject.NULL : userName)
                .put("adminOrOwner", adminOrOwner).put("privileges", new JSONArray(privileges)).toString();
    }

    public static class Builder {

        private boolean isPortal;
        private String userName;
        private boolean adminOrOwner;
        private Set<String> privileges;

        public Builder() {
        }

        public PortalUserInfo.Builder withIsPortal(boolean isPortal) {
            this.isPortal = isPortal;
            return this;
        }

        public PortalUserInfo.Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public PortalUserInfo.Builder withAdminOrOwner(boolean adminOrOwner) {
            this.adminOrOwner = adminOrOwner;
            return this;
        }

        public PortalUserInfo.Builder withPrivileges(Set<String> privileges) {
            this.privileges = privileges;
            return this;
        }

        public PortalUserInfo build() {
            return new PortalUserInfo(this);
        }
    }
}
