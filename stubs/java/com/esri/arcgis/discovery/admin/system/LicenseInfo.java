package com.esri.arcgis.discovery.admin.system;

/**
 * Stand-in for the host's licence info. The licence stand-in never hands one out.
 */
public class LicenseInfo {

    private String edition;

    public String getEdition() {
        return edition;
    }
}
