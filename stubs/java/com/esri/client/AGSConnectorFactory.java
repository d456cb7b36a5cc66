package com.esri.client;

/**
 * Stand-in for the host's connector registry: the host registers the connector it loaded, and
 * plug-in code asks for it here.
 */
public class AGSConnectorFactory {

    private static volatile AGSConnector connector;

    public static void setConnector(AGSConnector agsConnector) {
        connector = agsConnector;
    }

    public static AGSConnector getConnector() {
        return connector;
    }
}
