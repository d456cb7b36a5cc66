package com.esri.client.catalog;

import java.util.Set;

/**
 * Stand-in for the host's catalog entry of a service, and the extension types the catalog lists
 * as services of their own.
 */
public class ServiceInfo {

    private static final Set<String> LISTED_EXTENSION_TYPES = Set.of("FeatureServer", "WMSServer", "WFSServer",
            "WCSServer", "KmlServer", "NAServer", "VersionManagementServer");

    private final String name;
    private final String type;

    public ServiceInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public static boolean isSupportedExtensionType(String extensionType) {
        return LISTED_EXTENSION_TYPES.contains(extensionType);
    }
}
