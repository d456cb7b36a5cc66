// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestRequest extends Request {
    public RestRequest(RequestTarget target) {
    }
    public void setRequestID(String requestID) {
        
    }
    public void setSecurityCredential(SecurityCredential credential) {
        
    }
    public void setRestRequest(String capabilities, String resourceName, String operationName, String operationInput, String outputFormat, String requestProperties) {
        
    }
    public long getStartTime() {
        return 0;
    }
}
