package com.esri.kgs.common.exception;

/**
 * Stand-in for the knowledge graph engine's failure for a request method it does not take.
 */
public class IllegalMethodException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalMethodException(String message) {
        super(message);
    }
}
