package com.esri.arcgis.discovery.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * Stand-in for the host's string utilities.
 */
public class StringUtil {

    public static final int LOWER = 0;
    public static final int UPPER = 1;

    public static String encodeBase64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String normalize(String s, int mode) {
        if (s == null) {
            return null;
        }
        return mode == UPPER ? s.toUpperCase(Locale.ENGLISH) : s.toLowerCase(Locale.ENGLISH);
    }
}
