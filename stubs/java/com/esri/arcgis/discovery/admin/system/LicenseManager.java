package com.esri.arcgis.discovery.admin.system;

import com.esri.arcgis.discovery.admin.AdminException;

/**
 * Stand-in for the host's licence manager. The licence server can't be had, so every query is
 * refused.
 */
public class LicenseManager {

    public LicenseInfo queryLicenses(String version) throws AdminException {
        throw new AdminException("The licence server refused the query for version " + version + ".");
    }
}
