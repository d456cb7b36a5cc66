// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SchemaResponse {
    public String getResponse() {
        return null;
    }
}
