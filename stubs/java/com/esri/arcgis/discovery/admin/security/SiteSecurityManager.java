// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

public class SiteSecurityManager {
    public Privilege computePrivilegeForLoggedInUser(String userName) {
        return null;
    }
    public boolean validateUser(String userName, String password, jakarta.servlet.http.HttpServletRequest request, String userAgent, boolean unknownFlag) throws AdminException {
        return false;
    }
    public ConfigStore getConfigStore() throws AdminException {
        return null;
    }
}
