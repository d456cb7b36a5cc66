package com.esri.sds.core;

/**
 * Stand-in for the feature service engine's failure for a resource the service lacks.
 */
public class UnsupportedUriException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedUriException(String message) {
        super(message);
    }
}
