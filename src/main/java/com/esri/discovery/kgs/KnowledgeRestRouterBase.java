/*
 * Shared routing for knowledge REST routers: subclasses register operation, path and resource
 * triples in a static set and resolve each request to the first entry whose operation and path
 * match. Matching splits paths on slashes and compares them segment by segment, ignoring case.
 * Segments that start with a colon act as placeholders. Subclasses supply the byte and stream
 * response handlers and receive the service folder through the constructor.
 */
package com.esri.discovery.kgs;

import com.esri.client.AGSRequest;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public abstract class KnowledgeRestRouterBase {
  /**
   * Static, so every subclass registers into and searches the same set; it is a HashSet and
   * RouteEntry keeps identity equality, so iteration order is unspecified and the same triple
   * added twice is kept twice.
   */
  protected static final Set<RouteEntry> ROUTES = new HashSet<>();
  protected static final String CONTENT_TYPE_STREAM = "application/octet-stream";
  protected static final String PBF_REQUEST_INPUT_ERROR_JSON = "{\"message\":\"Input request must be pbf stream.\"}";
  protected static final String PORTAL_TID = "PORTAL_TID";

  protected final String serviceFolder;

  /**
   * @param serviceFolder
   *          service folder
   */
  protected KnowledgeRestRouterBase(
      String serviceFolder) {
    this.serviceFolder = serviceFolder;
  }

  public abstract InputStream handleStreamResponse(
      String serviceName,
      AGSRequest request);

  public abstract byte[] handleByteResponse(
      String serviceName,
      AGSRequest request);

  protected enum ResourceType {
    ROOT(""),
    GRAPH("graph"),
    DATA_MODEL("dataModel"),
    EDIT("edit"),
    NAMED_TYPES("namedTypes"),
    FIELDS("fields"),
    INDEXES("indexes"),
    DOMAINS("domains"),
    SEARCH_INDEX("searchIndex"),
    JOBS("jobs"),
    CONSTRAINT_RULES("constraintRules"),
    CLIENT_DATA("clientData"),
    REPLICAS("replicas"),
    DATA_TRANSFER("dataTransfer");

    private final String resourcePath;

    ResourceType(
        String resourcePath) {
      this.resourcePath = resourcePath;
    }

    public String getResourcePath() {
      return resourcePath;
    }
  }

  protected static String[] pathParts(
      String path) {
    String[] pathParts;
    if (path.startsWith("/")) {
      // Drops only one leading slash before splitting; String.split also discards trailing empty
      // parts, so "/jobs/42/" gives [jobs, 42] and an empty path gives a single empty segment.
      pathParts = path.substring(1).split("/");
    } else {
      pathParts = path.split("/");
    }
    return pathParts;
  }

  protected static RouteEntry lookupRouteFor(
      AGSRequest request) {
    for (RouteEntry route : ROUTES) {
      if (route.matches(request.getOperationName(), request.getResourceName())) {
        return route;
      }
    }
    throw new RuntimeException("operation not implemented yet. \"" + request.getResourceName() + ": " + request.getOperationName() + "\"");
  }

  protected static void addRoute(
      String operation,
      String path,
      ResourceType resource) {
    ROUTES.add(new RouteEntry(operation, path, resource));
  }

  protected static class RouteEntry {
    public final String operation;
    private final String path;
    private final ResourceType resource;

    public RouteEntry(String operation, String path, ResourceType resource) {
      this.operation = operation;
      this.path = path;
      this.resource = resource;
    }

    public boolean matches(String operation, String path) {
      boolean match = false;
      // An entry operation of * matches any operation; otherwise operation names compare ignoring
      // case.
      if (this.operation.equalsIgnoreCase("*")
              || this.operation.equalsIgnoreCase(operation)) {
        match = matchPath(path);
      }
      return match;
    }

    private boolean matchPath(String path) {
      String[] expectedPathParts =  pathParts(this.path);
      String[] actualPathParts =  pathParts(path);
      // Segment counts must agree, so a template "jobs/:id" matches "jobs/42" but neither "jobs"
      // nor "jobs/42/cancel".
      if (expectedPathParts.length != actualPathParts.length) {
        return false;
      }
      for (int i = 0; i < expectedPathParts.length; ++i) {
        if (!expectedPathParts[i].equalsIgnoreCase(actualPathParts[i])
                && !expectedPathParts[i].startsWith(":")) {
          return false;
        }
      }
      return true;
    }

    public String getPath() {
      return path;
    }

    public ResourceType getResourceType() {
      return resource;
    }
  }

  protected static class CommonOperationNames {
    public static final String ADD = "add";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String UPSERT = "upsert";
    public static final String FETCH = "fetch";
  }
}
