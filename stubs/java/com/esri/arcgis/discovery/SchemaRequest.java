// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SchemaRequest extends Request {
    public SchemaRequest(RequestTarget target) {
    }
}
