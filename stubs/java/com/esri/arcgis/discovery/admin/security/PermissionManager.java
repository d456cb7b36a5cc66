// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class PermissionManager {
    public boolean checkPermission(String role, Resource resource, String operationName) throws AGSSecurityException {
        return false;
    }
    public boolean hasChildrenWithOpposingPermissions(String role, Resource resource, String operationName) {
        return false;
    }
}
