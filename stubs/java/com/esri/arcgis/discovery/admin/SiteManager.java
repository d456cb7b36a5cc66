package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.dataspace.DataspaceManager;
import com.esri.arcgis.discovery.admin.security.SiteSecurityManager;
import com.esri.arcgis.discovery.admin.security.TokenManager;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.system.LicenseManager;

/**
 * Stand-in for the host's site manager (a singleton): hands out the site's managers, which answer
 * from the site file. It keeps the site's two token managers, one for users and one for admins.
 */
public class SiteManager {

    private static final SiteManager INSTANCE = new SiteManager();

    private final TokenManager tokenManager = new TokenManager(false);
    private final TokenManager adminTokenManager = new TokenManager(true);

    private SiteManager() {
    }

    public static SiteManager getInstance() {
        return INSTANCE;
    }

    public DataspaceManager getDataspaceManager() throws AdminException {
        return new DataspaceManager();
    }

    public ConfigStore getConfigStore() {
        return new ConfigStore();
    }

    public LicenseManager getLicenseManger() {
        return new LicenseManager();
    }

    public RelationalDatastoreTypeManager getRelationalDatastoreTypeManager() {
        return new RelationalDatastoreTypeManager();
    }

    public SiteSecurityManager getSecurityManager() {
        return new SiteSecurityManager();
    }

    /** Fails while the site isn't initialized ("siteReady": false). */
    public ServiceManager getServiceManager() throws AdminException {
        if (!isSiteReady()) {
            throw new AdminException("The site is not initialized.");
        }
        return new ServiceManager();
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    public TokenManager getAdminTokenManager() {
        return adminTokenManager;
    }

    public boolean isSiteReady() {
        return Site.root().optBoolean("siteReady", true);
    }
}
