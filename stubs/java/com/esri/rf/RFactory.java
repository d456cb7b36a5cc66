package com.esri.rf;

/**
 * Stand-in for the host's REST factory flag that tells loaded connectors to initialize again.
 */
public class RFactory {

    private static volatile boolean connectorReInitialized;

    public static boolean isConnectorReInitialized() {
        return connectorReInitialized;
    }

    public static void setConnectorReInitialized(boolean reInitialized) {
        connectorReInitialized = reInitialized;
    }
}
