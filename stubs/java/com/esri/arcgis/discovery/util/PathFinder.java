package com.esri.arcgis.discovery.util;

import java.io.File;

/**
 * Stand-in for the host's install paths: folders under the system temporary folder.
 */
public class PathFinder {

    private static String dir(String name) {
        return new File(System.getProperty("java.io.tmpdir"), "discovery-host/" + name).getPath();
    }

    public static String getDefaultLogHomeDir() {
        return dir("logs");
    }

    public static String getEtcDir(boolean create) {
        String etc = dir("etc");
        if (create) {
            new File(etc).mkdirs();
        }
        return etc;
    }

    public static String getDefaultStatsDir() {
        return dir("stats");
    }
}
