// SKELETON
package com.esri.arcgis.discovery.admin.services.kgs;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class KGSServiceManager {
    public void clearServiceCache(String tid, String folderName, String serviceName) {
        
    }
}
