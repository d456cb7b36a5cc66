// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public enum RequestTarget {
    SERVER_OBJECT, SERVER_OBJECT_EXTENSION;
}
