package com.esri.arcgis.discovery.admin.dataspace;

import java.util.List;

/**
 * Stand-in for the host's data item filter.
 */
public class DataItemFilter {

    private final List<DataItemType> types;

    private DataItemFilter(List<DataItemType> types) {
        this.types = types;
    }

    public static DataItemFilter newTypesOnlyFilter(List<DataItemType> types) {
        return new DataItemFilter(types);
    }

    boolean accepts(DataItem item) {
        return types.contains(item.getType());
    }
}
