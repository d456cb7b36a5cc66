package com.esri.arcgis.discovery.logging;

/**
 * Stand-in for the host's log code: a numeric code and its message.
 */
public interface LogCode {
    int value();

    String message();
}
