// SKELETON
package com.esri.arcgis.discovery.servicelib;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class AGSUsageTimeoutException extends Exception {
    public AGSUsageTimeoutException() { }
    public AGSUsageTimeoutException(String m) { super(m); }
}
