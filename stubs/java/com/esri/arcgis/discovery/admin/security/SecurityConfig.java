package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.Site;

/**
 * Stand-in for the host's security config: the site file's "security" settings.
 */
public class SecurityConfig {

    public AuthenticationMode getAuthMode() {
        return new AuthenticationMode(Site.object("security").optString("authenticationMode"));
    }

    public boolean isSecurityEnabled() {
        return Site.object("security").optBoolean("enabled");
    }
}
