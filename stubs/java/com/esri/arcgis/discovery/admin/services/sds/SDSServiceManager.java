// SKELETON
package com.esri.arcgis.discovery.admin.services.sds;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SDSServiceManager {
    public void clearServiceCache(String tid, String serviceName) {
        
    }
}
