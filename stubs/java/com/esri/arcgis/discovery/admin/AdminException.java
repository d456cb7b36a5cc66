package com.esri.arcgis.discovery.admin;

/**
 * Stand-in for the host's admin failure.
 */
public class AdminException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdminException(String message) {
        super(message);
    }
}
