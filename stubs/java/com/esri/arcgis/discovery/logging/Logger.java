package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.statistics.StatLogCode;

import java.util.Arrays;

/**
 * Stand-in for the host's service logger: log and statistics lines go to java.util.logging
 * under the logger's service name, with the code's value and message and the parameters.
 */
public class Logger {

    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

    private final java.util.logging.Logger jul;

    Logger(String name) {
        this.jul = java.util.logging.Logger.getLogger(name);
    }

    /** The ID of the request this thread serves, as the host set it. */
    public static String getRequestID() {
        return REQUEST_ID.get();
    }

    public static void setRequestID(String requestID) {
        REQUEST_ID.set(requestID);
    }

    public void log(Level level, LogCode code, Object... params) {
        java.util.logging.Level julLevel = level == Level.WARNING ? java.util.logging.Level.WARNING : java.util.logging.Level.INFO;
        jul.log(julLevel, level + " " + code.value() + " " + code.message() + " " + Arrays.deepToString(params) + LogContext.describe());
    }

    public void stat(StatLogCode code, Object... params) {
        log(Level.STAT, code, params);
    }
}
