package com.esri.rf.util;

import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * Stand-in for the host's REST utilities.
 */
public class RUtil {

    public static Logger logger() {
        return Logger.getLogger("com.esri.rf");
    }

    public static String getServiceCacheKey(String folderName, String serviceName, String serviceType) {
        return ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
    }

    /** "a/b/svc" gives folder "a/b" and name "svc"; a name without a slash has a null folder. */
    public static String[] splitServiceName(String serviceName) {
        int index = serviceName.lastIndexOf('/');
        return index < 0 ? new String[] {null, serviceName}
                : new String[] {serviceName.substring(0, index), serviceName.substring(index + 1)};
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.isEmpty();
    }

    public static String getHeaderIgnoreCase(String name, HttpServletRequest request) {
        Enumeration<String> names = request.getHeaderNames();
        while (names != null && names.hasMoreElements()) {
            String header = names.nextElement();
            if (header.equalsIgnoreCase(name)) {
                return request.getHeader(header);
            }
        }
        return null;
    }
}
