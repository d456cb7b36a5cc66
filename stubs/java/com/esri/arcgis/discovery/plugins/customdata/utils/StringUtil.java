package com.esri.arcgis.discovery.plugins.customdata.utils;

/**
 * Stand-in for the custom data engine's string utilities.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
