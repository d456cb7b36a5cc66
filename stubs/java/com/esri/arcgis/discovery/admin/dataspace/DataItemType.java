package com.esri.arcgis.discovery.admin.dataspace;

/**
 * Stand-in for the host's data item types.
 */
public enum DataItemType {
    NOSQL, CLOUD_STORE, OBJECT_STORE;
}
