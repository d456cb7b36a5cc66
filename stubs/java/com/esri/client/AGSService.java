package com.esri.client;

/**
 * Stand-in for the host's service handler interface: the host hands each request of a service
 * to the handler the connector gives it.
 */
public interface AGSService {
    AGSResponse handleRequest(AGSRequest request);

    AGSSchemaResponse getSchema(AGSSchemaRequest schemaRequest);
}
