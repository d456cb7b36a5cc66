package com.esri.arcgis.discovery.logging;

/**
 * Stand-in for the host's logger factory: one logger per service name (the host's log folders
 * are not written).
 */
public class LoggerFactory {

    public static Logger getLogger(String name, String logDir, String etcDir, String statsDir) {
        return new Logger(name);
    }
}
