// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestResponse {
    public byte[] getResponse() {
        return null;
    }
    public String getResponseProperties() {
        return null;
    }
}
