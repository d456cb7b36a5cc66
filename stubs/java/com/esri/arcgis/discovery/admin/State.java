package com.esri.arcgis.discovery.admin;

/**
 * Stand-in for the host's service states.
 */
public enum State {
    STARTED, STOPPED;
}
