// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class AGSSecurityException extends Exception {
    public AGSSecurityException() { }
    public AGSSecurityException(String m) { super(m); }
}
