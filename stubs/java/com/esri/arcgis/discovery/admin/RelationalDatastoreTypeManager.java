// SKELETON
package com.esri.arcgis.discovery.admin;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RelationalDatastoreTypeManager {
    public String getRegisteredRelationalDatastoreTypeStr(String relationalTypeId) {
        return null;
    }
}
