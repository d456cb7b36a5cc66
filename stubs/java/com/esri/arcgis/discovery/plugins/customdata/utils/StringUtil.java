// SKELETON
package com.esri.arcgis.discovery.plugins.customdata.utils;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return false;
    }
}
