// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public enum GISServiceTypes {
    FeatureServer, MapServer, RelationalCatalogServer, KnowledgeGraphServer, SceneServer;
}
