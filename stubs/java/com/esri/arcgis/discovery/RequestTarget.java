package com.esri.arcgis.discovery;

/**
 * Stand-in for the targets of a request to the service-object server.
 */
public enum RequestTarget {
    SERVER_OBJECT, SERVER_OBJECT_EXTENSION;
}
