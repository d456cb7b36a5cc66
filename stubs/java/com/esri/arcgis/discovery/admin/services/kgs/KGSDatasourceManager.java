// SKELETON
package com.esri.arcgis.discovery.admin.services.kgs;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class KGSDatasourceManager {
    public void refreshDatasource(String tid, String datasource) {
        
    }
    public void refreshDatasources(String tid) {
        
    }
}
