package com.esri.kgs.core.exception;

/**
 * Stand-in for the knowledge graph engine's failure.
 */
public class KnowledgeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public KnowledgeServiceException(String message) {
        super(message);
    }
}
