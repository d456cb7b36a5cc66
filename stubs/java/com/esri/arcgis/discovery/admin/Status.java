package com.esri.arcgis.discovery.admin;

/**
 * Stand-in for the host's real-time status of a service. The connector never gets one handed
 * out, so it only reads the state.
 */
public class Status {

    private State realTimeState;

    public State getRealTimeState() {
        return realTimeState;
    }
}
