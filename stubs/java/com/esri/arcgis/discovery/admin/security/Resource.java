// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class Resource {
    public Resource(String folderName) {
    }
    public Resource(String folderName, String serviceName, String serviceType) {
    }
    public String getServiceType() {
        return null;
    }
}
