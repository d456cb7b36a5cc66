// SKELETON
package com.esri.arcgis.discovery.admin.services.kgs;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class KGSServiceProvider {
    public KGSServiceManager getKgsServiceManager() {
        return null;
    }
    public KGSDatasourceManager getKgsDatasourceManager() {
        return null;
    }
}
