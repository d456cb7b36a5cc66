// SKELETON
package com.esri.sds.ftc;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SDSRequest {
    public SDSRequest() {
    }
    public void setEtag(String etag) {
        
    }
    public void setCompressResponse(boolean compress) {
        
    }
    public void setRequestProperties(org.json.JSONObject properties) {
        
    }
}
