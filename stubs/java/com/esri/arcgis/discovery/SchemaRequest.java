package com.esri.arcgis.discovery;

/**
 * Stand-in for the host's schema request to a service object (target, extension, env
 * properties).
 */
public class SchemaRequest extends Request {

    public SchemaRequest(RequestTarget target) {
        super(target);
    }
}
