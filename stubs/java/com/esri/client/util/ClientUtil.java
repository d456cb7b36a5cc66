package com.esri.client.util;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Stand-in for the host's client utilities, with the pass-through cache: a miss computes the
 * value and keeps it unless it is null.
 */
public class ClientUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Logger logger() {
        return Logger.getLogger("com.esri.client");
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String getFullyQualifiedServiceName(String folderName, String serviceName) {
        return isEmptyString(folderName) ? serviceName : folderName + "/" + serviceName;
    }

    public static Object passThruCache(String key, Callable<?> loader) {
        Object value = CACHE.get(key);
        if (value == null) {
            try {
                value = loader.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (value != null) {
                CACHE.put(key, value);
            }
        }
        return value;
    }

    public static void clearPassThruCache(String key) {
        CACHE.remove(key);
    }

    public static void throwNPEIfNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new NullPointerException("Invalid arguments.");
            }
        }
    }
}
