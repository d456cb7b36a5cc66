// SKELETON
package com.esri.arcgis.discovery.admin.util;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

public class AdminTokenUtil {
    public static final String ADMIN_REFERER = "";
    public static String generateAdminToken(ConfigStore configStore) {
        return null;
    }
}
