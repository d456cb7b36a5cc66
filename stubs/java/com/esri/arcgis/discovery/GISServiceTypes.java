package com.esri.arcgis.discovery;

/**
 * Stand-in for the host's GIS service types.
 */
public enum GISServiceTypes {
    FeatureServer, MapServer, RelationalCatalogServer, KnowledgeGraphServer, SceneServer;
}
