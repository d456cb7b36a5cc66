// SKELETON
package com.esri.insights;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;

public class WorkspaceService implements AGSService {
    public WorkspaceService(String serviceName) {
    }
    public AGSResponse handleRequest(AGSRequest request) {
        return null;
    }
    public AGSSchemaResponse getSchema(AGSSchemaRequest schemaRequest) {
        return null;
    }
}
