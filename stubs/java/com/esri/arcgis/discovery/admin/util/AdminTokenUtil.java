package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

/**
 * Stand-in for the host's admin token utility: a short-lived admin token for the site's primary
 * site administrator.
 */
public class AdminTokenUtil {

    public static final String ADMIN_REFERER = "https://localhost/arcgis/admin";

    public static String generateAdminToken(ConfigStore configStore) throws Exception {
        String admin = Site.object("security").optString("primarySiteAdministrator");
        return SiteManager.getInstance().getAdminTokenManager()
                .generateToken(new TokenParams(admin, ADMIN_REFERER, System.currentTimeMillis() + 60 * 60 * 1000L)).getTokenString();
    }
}
