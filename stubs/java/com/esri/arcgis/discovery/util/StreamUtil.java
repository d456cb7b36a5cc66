package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the host's stream utilities.
 */
public class StreamUtil {

    public static byte[] readBytesFromStream(InputStream in) {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
