// SKELETON
package com.esri.arcgis.discovery.plugins.customdata.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class CustomdataResponse {
    public long getContentLength() {
        return 0;
    }
    public String getContentType() {
        return null;
    }
    public String getEtag() {
        return null;
    }
    public byte[] getResponseBytes() {
        return null;
    }
    public boolean isCacheHint() {
        return false;
    }
    public boolean isCompressed() {
        return false;
    }
    public boolean isModified() {
        return false;
    }
}
