package com.esri.sds.core;

/**
 * Stand-in for the feature service engine's level-of-detail resource of a layer: answers the JSON
 * of its name and arguments. A layer id the service lacks is an unsupported URI.
 */
public class RestLODResource {

    public RestLODResource() {
    }

    public Object describe(String tid, String serviceName, int layerId, String format) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("lod", "tid", tid, "serviceName", serviceName, "layerId", layerId, "format", format);
    }
}
