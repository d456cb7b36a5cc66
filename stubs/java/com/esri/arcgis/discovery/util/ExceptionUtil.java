package com.esri.arcgis.discovery.util;

/**
 * Stand-in for the host's exception utilities.
 */
public class ExceptionUtil {

    /** True when the exception or one of its causes is of that type. */
    public static boolean contains(Throwable t, Class<? extends Throwable> type) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (type.isInstance(c)) {
                return true;
            }
        }
        return false;
    }

    /** The message of the innermost cause, without the class names that wrapping adds. */
    public static String stripExceptionString(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
    }
}
