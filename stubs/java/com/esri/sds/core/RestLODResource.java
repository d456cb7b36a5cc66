// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestLODResource {
    public RestLODResource() {
    }
    public Object describe(String tid, String serviceName, int layerId, String format) {
        return null;
    }
}
