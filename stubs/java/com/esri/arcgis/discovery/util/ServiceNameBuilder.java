package com.esri.arcgis.discovery.util;

/**
 * Stand-in for the host's service names: "folder/name", classic "folder/name.Type"; a root
 * service has no folder part. A lookup name splits back into the same folder, name and type.
 */
public class ServiceNameBuilder {

    public static String buildClassicFQServiceName(String folderName, String serviceName, String serviceType) {
        String name = folderName == null || folderName.isEmpty() ? serviceName : folderName + "/" + serviceName;
        return serviceType == null ? name : name + "." + serviceType;
    }

    public static String buildFQServiceNameKey(String folderName, String serviceName, String serviceType) {
        return buildClassicFQServiceName(folderName, serviceName, serviceType);
    }

    public static String getServiceLookupName(String folderName, String serviceName, String serviceType) {
        return buildClassicFQServiceName(folderName, serviceName, serviceType);
    }

    /** Gives folder (null at the root), name and type. */
    public static String[] splitServiceLookupName(String lookupName) {
        int slash = lookupName.lastIndexOf('/');
        int dot = lookupName.lastIndexOf('.');
        String folder = slash < 0 ? null : lookupName.substring(0, slash);
        return new String[] {folder, lookupName.substring(slash + 1, dot), lookupName.substring(dot + 1)};
    }
}
