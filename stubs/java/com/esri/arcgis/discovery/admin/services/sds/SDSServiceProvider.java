// SKELETON
package com.esri.arcgis.discovery.admin.services.sds;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SDSServiceProvider {
    public SDSServiceManager getSdsServiceManager() {
        return null;
    }
    public SDSDatasourceManager getSdsDatasourceManager() {
        return null;
    }
}
