// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class Request {
    public void setEnvProperty(String key, String value) {
        
    }
    public void setExtension(String extension) {
        
    }
}
