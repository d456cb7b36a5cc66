package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.services.kgs.KGSServiceProvider;
import com.esri.arcgis.discovery.admin.services.sds.SDSServiceProvider;

/**
 * Stand-in for the host's factory of service management providers: the feature service engine's
 * ("SDS") and the knowledge graph engine's ("KnowledgeGraph").
 */
public class ServiceManagementProviderFactory {

    public Object getServiceManagementProvider(String provider) {
        if ("SDS".equalsIgnoreCase(provider)) {
            return new SDSServiceProvider();
        }
        if ("KnowledgeGraph".equalsIgnoreCase(provider)) {
            return new KGSServiceProvider();
        }
        throw new IllegalArgumentException("No service management provider '" + provider + "'.");
    }
}
