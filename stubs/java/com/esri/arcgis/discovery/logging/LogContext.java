package com.esri.arcgis.discovery.logging;

/**
 * Stand-in for the host's per-thread log context: the user and service that log lines of this
 * thread are about.
 */
public class LogContext {

    private static final ThreadLocal<String> USER_NAME = new ThreadLocal<>();
    private static final ThreadLocal<String> FQ_SERVICE_NAME = new ThreadLocal<>();

    public static void setUserName(String userName) {
        USER_NAME.set(userName);
    }

    public static void setFQServiceName(String fqServiceName) {
        FQ_SERVICE_NAME.set(fqServiceName);
    }

    public static void clearUserName() {
        USER_NAME.remove();
    }

    public static void clearFQServiceName() {
        FQ_SERVICE_NAME.remove();
    }

    static String describe() {
        return USER_NAME.get() == null && FQ_SERVICE_NAME.get() == null ? ""
                : " [user=" + USER_NAME.get() + ", service=" + FQ_SERVICE_NAME.get() + "]";
    }
}
