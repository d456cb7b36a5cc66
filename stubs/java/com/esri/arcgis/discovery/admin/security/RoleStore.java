// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RoleStore {
    public void getRolesForUser(String userName, List<String> rolesOut, String unknown, int maxCount) throws AGSSecurityException {
        
    }
}
