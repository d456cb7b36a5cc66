package com.esri.arcgis.discovery.admin;

/**
 * Stand-in for the host's registry of relational data store types: the site's
 * "relationalDatastoreTypes" map from type id to type.
 */
public class RelationalDatastoreTypeManager {

    /** The type registered for that id, or null when none is. */
    public String getRegisteredRelationalDatastoreTypeStr(String relationalTypeId) {
        return Site.object("relationalDatastoreTypes").optString(relationalTypeId, null);
    }
}
