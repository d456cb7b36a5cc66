package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * Stand-in for the host's statistics codes.
 */
public enum StatLogCode implements LogCode {
    REQUEST_RECEIVED(8000), RESPONSE_TIME(8001), SUCCESS(8002), FAILED(8003);

    private final int value;

    StatLogCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public String message() {
        return name();
    }
}
