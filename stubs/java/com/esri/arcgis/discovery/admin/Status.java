package com.esri.arcgis.discovery.admin;

/**
 * Stand-in for the host's real-time status of a service.
 */
public class Status {

    private final State realTimeState;

    public Status(State realTimeState) {
        this.realTimeState = realTimeState;
    }

    public State getRealTimeState() {
        return realTimeState;
    }
}
