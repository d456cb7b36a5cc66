// SKELETON
package com.esri.arcgis.discovery.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class Cryptographer {
    public Cryptographer() {
    }
    public String decryptWithPrefix(String value) {
        return null;
    }
}
