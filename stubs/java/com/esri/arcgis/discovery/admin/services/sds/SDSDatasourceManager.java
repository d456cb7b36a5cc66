// SKELETON
package com.esri.arcgis.discovery.admin.services.sds;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SDSDatasourceManager {
    public void refreshDatasource(String tid, String datasource) {
        
    }
    public void refreshDatasources(String tid) {
        
    }
}
