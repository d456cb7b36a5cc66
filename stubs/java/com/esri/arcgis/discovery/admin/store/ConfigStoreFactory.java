package com.esri.arcgis.discovery.admin.store;

/**
 * Stand-in for the host's config store factory.
 */
public class ConfigStoreFactory {

    public static ConfigStore getConfigStore() {
        return new ConfigStore();
    }
}
