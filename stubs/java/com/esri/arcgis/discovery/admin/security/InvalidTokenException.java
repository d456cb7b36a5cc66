// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class InvalidTokenException extends Exception {
    public InvalidTokenException() { }
    public InvalidTokenException(String m) { super(m); }
}
