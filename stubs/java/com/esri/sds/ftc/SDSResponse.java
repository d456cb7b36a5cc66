// SKELETON
package com.esri.sds.ftc;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SDSResponse {
    public SDSResponse() {
    }
    public void setResponseBytes(byte[] bytes) {
        
    }
    public String getAttName() {
        return null;
    }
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
    public InputStream getResponseInputStream() {
        return null;
    }
    public boolean isCacheHint() {
        return false;
    }
    public boolean isCompressed() {
        return false;
    }
    public boolean isFeatureTile() {
        return false;
    }
    public boolean isModified() {
        return false;
    }
}
