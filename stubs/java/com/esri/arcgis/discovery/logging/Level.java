package com.esri.arcgis.discovery.logging;

/**
 * Stand-in for the host's log levels.
 */
public enum Level {
    STAT, WARNING;
}
