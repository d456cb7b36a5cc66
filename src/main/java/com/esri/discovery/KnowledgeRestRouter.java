/*
 * Routes knowledge-graph REST requests, each identified by an operation name and a resource path,
 * to the matching call on RestKnowledgeServiceResource. A static table of RouteEntry patterns is
 * built once when the class loads. Each request is matched against that table, path placeholders
 * such as ":namedTypeID" are captured into PathParams, and the route's operation and resource type
 * then choose the service call. handleStreamResponse serves query and search as streams, while
 * handleByteResponse serves data-model, object-ID, edit and schema operations as byte arrays. Both
 * build a new service resource per request from the caller's portal user info and the configured
 * service folder, and report failures after route lookup as HTTP 500.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.discovery.kgs.KGSConnectionInfo;
import com.esri.kgs.core.exception.KnowledgeServiceException;
import com.esri.kgs.core.rest.resources.PortalUserInfo;
import com.esri.kgs.core.rest.resources.RestKnowledgeServiceResource;
import com.esri.rf.HttpException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.ServletInputStream;

class KnowledgeRestRouter
{
  /**
   * Filled only by the static initializer below and read afterwards. RouteEntry keeps identity
   * equality, so adding the same pattern twice stores two entries.
   */
  private static final Set<RouteEntry> routes = new HashSet<RouteEntry>();
  public static final String POST = "post";
  public static final String GET = "get";
  static public final String PORTAL_TID = "PORTAL_TID"; 
  static public final String NAMED_TYPE_ID = "namedTypeID"; 
  static public final String SEARCH_INDEX_ID = "searchIndexID";   
  static public final String DOMAIN_ID = "domainID"; 
  static public final String FORMAT = "format";
  public static final String CONTENT_TYPE_STREAM = "application/octet-stream";
  public static final String TYPE_NAME = "typeName";
  public static final String REQUESTED_COUNT = "requestedCount";
  public static final String PBF_REQUEST_INPUT_ERROR_JSON = "{\"message\":\"Input request must be pbf stream.\"}";

  /**
   * Resource paths are compared case-insensitively, so entries written with ResourceType names
   * such as "GRAPH" or "NAMEDTYPES" match request paths like "graph" or "namedTypes". The ROOT
   * entry has an empty operation and path, so it matches only a request whose operation name is
   * empty and whose path is empty or "/".
   */
  static
  {
    // All the operation names including META and GRAPH resources
    addRoute("", "", ResourceType.ROOT);
    addRoute(OperationNames.QUERY, ResourceType.GRAPH.toString(), ResourceType.GRAPH);
    addRoute(OperationNames.RESERVEOBJECTIDS, "", ResourceType.GRAPH);
    addRoute(OperationNames.QUERYDATAMODEL, "", ResourceType.DATAMODEL);
    addRoute(OperationNames.SYNC_DATA_MODEL, "", ResourceType.DATAMODEL);
    addRoute(OperationNames.APPLYEDITS, ResourceType.GRAPH.toString(), ResourceType.GRAPH);
    addRoute(OperationNames.ADD, ResourceType.NAMEDTYPES.toString(), ResourceType.NAMEDTYPES);
    addRoute(OperationNames.UPDATE, "namedTypes/:namedTypeID", ResourceType.NAMEDTYPES);
    addRoute(OperationNames.DELETE, "namedTypes/:namedTypeID", ResourceType.NAMEDTYPES);
    addRoute(OperationNames.ADD, "namedTypes/:namedTypeID/fields", ResourceType.FIELDS);
    addRoute(OperationNames.UPDATE, "namedTypes/:namedTypeID/fields", ResourceType.FIELDS);
    addRoute(OperationNames.DELETE, "namedTypes/:namedTypeID/fields", ResourceType.FIELDS);
    addRoute(OperationNames.ADD, "namedTypes/:namedTypeID/indexes", ResourceType.INDEXES);
    addRoute(OperationNames.UPDATE, "namedTypes/:namedTypeID/indexes", ResourceType.INDEXES);
    addRoute(OperationNames.DELETE, "namedTypes/:namedTypeID/indexes", ResourceType.INDEXES);
    addRoute(OperationNames.ADD, "domains", ResourceType.DOMAINS);
    addRoute(OperationNames.UPDATE, "domains/:domainID", ResourceType.DOMAINS);
    addRoute(OperationNames.DELETE, "domains/:domainID", ResourceType.DOMAINS);
    addRoute(OperationNames.UPDATE, "edit", ResourceType.EDIT);

    addRoute(OperationNames.SEARCH, ResourceType.GRAPH.toString(), ResourceType.GRAPH);
    addRoute(OperationNames.QUERY, ResourceType.META.toString(), ResourceType.META);
    addRoute(OperationNames.SEARCH, ResourceType.META.toString(), ResourceType.META);
    addRoute(OperationNames.APPLYEDITS, ResourceType.META.toString(), ResourceType.META);
    addRoute(OperationNames.UPDATE, ResourceType.SEARCHINDEX.toString(), ResourceType.SEARCHINDEX);
  }

  /**
   * Folder passed to every RestKnowledgeServiceResource this router creates.
   */
  public final String serviceFolder;

  public KnowledgeRestRouter(String serviceFolder)
  {
    this.serviceFolder = serviceFolder;
  }

  public InputStream handleStreamResponse(String serviceName, AGSRequest request)
  {
    // Route lookup and path-parameter capture run outside the try, so an unmatched request
    // propagates the lookup's RuntimeException rather than the 500 HttpException below.
    RouteEntry route = lookupRouteFor(request);
    PathParams pathParams = pathParamsFor(request, route);
    try
    {
      JSONObject params = request.getOperationInput();
      String contentType = request.getRequestContentType();

      PortalUserInfo portalUserInfo = KGSConnectionInfo.createPortalUserInfo(request);
      RestKnowledgeServiceResource knowledgeServiceResource = new RestKnowledgeServiceResource(portalUserInfo, serviceFolder);
      String requestMethod = request.getRequestMethod();
      // Results are streamed only for POST. The method name is used as a case-insensitive regex
      // against "post", so "POST" or "Post" give true and "GET" gives false.
      boolean shouldStreamResults = POST.matches("(?i)" + requestMethod);
      // The body is read as a raw stream only when the content type equals the octet-stream type
      // exactly and the method is not GET; any other request takes its parameters from the parsed
      // operation input. A content type with extra parameters, e.g. "application/octet-stream;
      // charset=x", fails the equals test and takes the parameter branch.
      if (contentType.equals(CONTENT_TYPE_STREAM) && !GET.matches("(?i)" + requestMethod))
      {
        ServletInputStream inputStream = request.getRequestInputStream();
        switch (route.operation)
        {
          case OperationNames.QUERY:
            return handleQueryPostResponse(knowledgeServiceResource, serviceName, route, inputStream, shouldStreamResults);
          case OperationNames.SEARCH:
            return handleSearchPostResponse(knowledgeServiceResource, serviceName, route, inputStream, shouldStreamResults);
          default:
            throw new Exception("Invalid operation.");
        }
      }
      else
      {
        // Operations other than query and search reach the default and throw, which becomes a 500
        // below.
        switch (route.operation)
        {
          case OperationNames.QUERY:
            return handleQueryGetResponse(knowledgeServiceResource, pathParams, route, serviceName, params, shouldStreamResults);
          case OperationNames.SEARCH:
            // The operation input is reparsed from its string form into an org.json object, the
            // type the search calls accept.
            return handleSearchGetResponse(knowledgeServiceResource, serviceName, route, new org.json.JSONObject(params.toString()), shouldStreamResults);
          default:
            throw new Exception("Invalid operation.");
        }
      }
    }
    catch (Exception e)
    {
      throw new HttpException(500, e.getLocalizedMessage(), e);
    }
  }

  /**
   * META routes go to the meta-graph search and every other resource type goes to the data-graph
   * search; among the registered search routes the only other type is GRAPH. The three handlers
   * below make the same split for their own input kind.
   */
  private InputStream handleSearchGetResponse(RestKnowledgeServiceResource knowledgeServiceResource, String serviceName, RouteEntry route, org.json.JSONObject jsonObject, boolean shouldStreamResults) throws KnowledgeServiceException
  {
    switch (route.resource)
    {
      case META:
        return knowledgeServiceResource.metaSearch(PORTAL_TID, serviceName, jsonObject, shouldStreamResults);
      default:
        return knowledgeServiceResource.search(PORTAL_TID, serviceName, jsonObject, shouldStreamResults);
    }
  }

  private InputStream handleSearchPostResponse(RestKnowledgeServiceResource knowledgeServiceResource, String serviceName, RouteEntry route, ServletInputStream inputStream, boolean shouldStreamResults)
  {
    switch (route.resource)
    {
      case META:
        return knowledgeServiceResource.metaSearch(PORTAL_TID, serviceName, inputStream, shouldStreamResults);
      default:
        return knowledgeServiceResource.search(PORTAL_TID, serviceName, inputStream, shouldStreamResults);
    }
  }

  private InputStream handleQueryPostResponse(RestKnowledgeServiceResource knowledgeServiceResource, String serviceName, RouteEntry route, ServletInputStream inputStream, boolean shouldStreamResults)
  {
    switch (route.resource)
    {
      case META:
        return knowledgeServiceResource.queryMetaGraph(PORTAL_TID, serviceName, inputStream, shouldStreamResults);
      default:
        return knowledgeServiceResource.queryGraph(PORTAL_TID, serviceName, inputStream, shouldStreamResults);
    }
  }

  private InputStream handleQueryGetResponse(RestKnowledgeServiceResource knowledgeServiceResource, PathParams pathParams, RouteEntry route, String serviceName, JSONObject params, boolean shouldStreamResults) throws Exception
  {
    // The format is the request's output format, which pathParamsFor stores under FORMAT for every
    // request, and it is forwarded to the query call unchanged.
    String format = pathParams.getString(FORMAT);
    org.json.JSONObject jsonParams = new org.json.JSONObject(params.toString());
    switch (route.resource)
    {
      case META:
        return knowledgeServiceResource.queryMetaGraph(PORTAL_TID, serviceName, jsonParams, format, shouldStreamResults);
      default:
        return knowledgeServiceResource.queryGraph(PORTAL_TID, serviceName, jsonParams, format, shouldStreamResults);
    }
  }

  public byte[] handleByteResponse(String serviceName, AGSRequest request)
  {
    RouteEntry route = lookupRouteFor(request);
    PathParams pathParams = pathParamsFor(request, route);
    try
    {
      String format = pathParams.getString(FORMAT);
      final String contentType = request.getRequestContentType();
      PortalUserInfo portalUserInfo = KGSConnectionInfo.createPortalUserInfo(request);
      RestKnowledgeServiceResource knowledgeServiceResource = new RestKnowledgeServiceResource(portalUserInfo, serviceFolder);
      // Query and search, along with the root route, have no case here and fall to the default,
      // which returns the service description.
      switch (route.operation)
      {
        case OperationNames.QUERYDATAMODEL:
          return knowledgeServiceResource.queryDataModel(PORTAL_TID, serviceName, format);
        case OperationNames.SYNC_DATA_MODEL:
          return knowledgeServiceResource.syncDataModel(PORTAL_TID, serviceName, request.getRequestInputStream());
        case OperationNames.RESERVEOBJECTIDS:
        {
          JSONObject params = request.getOperationInput();
          // reserveObjectIds reads its type name and count from the operation input; e.g. typeName
          // "Person" and requestedCount 10 are forwarded as ("Person", 10).
          String collectionName = params.get(TYPE_NAME).toString();
          Integer requestedCount = params.getInt(REQUESTED_COUNT);
          return knowledgeServiceResource.reserveObjectIDs(PORTAL_TID, serviceName, collectionName, requestedCount);
        }
        case OperationNames.APPLYEDITS:
        {
          // applyEdits needs a raw octet-stream body. Any other content type gets the fixed error
          // JSON as a normal return value rather than an exception.
          if (contentType.equals(CONTENT_TYPE_STREAM))
          {
            ServletInputStream inputStream = request.getRequestInputStream();
            // The registered applyEdits routes are META and GRAPH. The final branch returns the
            // same error JSON for any other resource type.
            if (route.getResourceType() == ResourceType.META)
            {
              return knowledgeServiceResource.metaApplyEdits(PORTAL_TID, serviceName, inputStream);
            }
            else if (route.getResourceType() == ResourceType.GRAPH)
            {
              return knowledgeServiceResource.applyEdits(PORTAL_TID, serviceName, inputStream);
            }
            else
            {
              JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
              return jsonObject.toString().getBytes();
            }
          }
          else
          {
            JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
            return jsonObject.toString().getBytes();
          }
        }
        // Add, update and delete share one shape: an octet-stream body is handed to the matching
        // helper, which picks the schema call by resource type, and any other content type returns
        // the error JSON.
        case OperationNames.ADD:
        {
          if (contentType.equals(CONTENT_TYPE_STREAM))
          {
            return handleStreamAddOperations(request, serviceName, pathParams, route, portalUserInfo);
          }
          else
          {
            JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
            return jsonObject.toString().getBytes();
          }
        }
        case OperationNames.UPDATE:
        {
          if (contentType.equals(CONTENT_TYPE_STREAM))
          {
            return handleStreamUpdateOperations(request, serviceName, pathParams, route, portalUserInfo);
          }
          else
          {
            JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
            return jsonObject.toString().getBytes();
          }
        }
        case OperationNames.DELETE:
        {
          if (contentType.equals(CONTENT_TYPE_STREAM))
          {
            return handleStreamDeleteOperations(request, serviceName, pathParams, route, portalUserInfo);
          }
          else
          {
            JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
            return jsonObject.toString().getBytes();
          }
        }
        default:
          // The description is encoded explicitly as UTF-8.
          return knowledgeServiceResource.describe(PORTAL_TID, serviceName).toString().getBytes(StandardCharsets.UTF_8);
      }
    }
    catch (Exception e)
    {
      throw new HttpException(500, e.getLocalizedMessage(), e);
    }
  }

  /**
   * Handle the streams for the add based operations
   */
  private byte[] handleStreamAddOperations(AGSRequest request, String kgsName, PathParams pathParams, RouteEntry route, PortalUserInfo portalUserInfo) throws Exception
  {
    // Opens the request body and builds a resource for this user. Field and index additions need
    // the named type captured from the path, e.g. "namedTypes/Person/fields" gives namedTypeID
    // "Person", while domain and named-type additions need only the body.
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeServiceResource ksResource = new RestKnowledgeServiceResource(portalUserInfo, serviceFolder);
    switch (route.getResourceType())
    {
      case FIELDS:
        return ksResource.addField(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case INDEXES:
        return ksResource.addIndex(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case DOMAINS:
        return ksResource.addDomain(PORTAL_TID, kgsName, inputStream);
      case NAMEDTYPES:
        return ksResource.addNamedType(PORTAL_TID, kgsName, inputStream);
      default:
        throw new Exception("Invalid Operation.");
    }
  }

  /**
   * Handle the streams for the update based operations
   */
  private byte[] handleStreamUpdateOperations(AGSRequest request, String kgsName, PathParams pathParams, RouteEntry route, PortalUserInfo portalUserInfo) throws Exception
  {
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeServiceResource ksResource = new RestKnowledgeServiceResource(portalUserInfo, serviceFolder);
    // Only the five resource types below are handled. Any other, such as EDIT from the "edit"
    // route, reaches the throw and is reported as a 500 by the caller.
    switch (route.getResourceType())
    {
      case FIELDS:
        return ksResource.updateField(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case INDEXES:
        return ksResource.updateIndex(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case DOMAINS:
        // Domain updates and deletes take the identifier from the ":domainID" segment, e.g.
        // "domains/d1" gives "d1".
        return ksResource.updateDomain(PORTAL_TID, kgsName, pathParams.getString(DOMAIN_ID), inputStream);
      case NAMEDTYPES:
        return ksResource.updateNamedType(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case SEARCHINDEX:
        return ksResource.updateSearchIndex(PORTAL_TID, kgsName, inputStream);
      default:
        throw new Exception("Invalid Operation.");
    }
  }

  /**
   * Handle the streams for the delete based operations
   */
  private byte[] handleStreamDeleteOperations(AGSRequest request, String kgsName, PathParams pathParams, RouteEntry route, PortalUserInfo portalUserInfo) throws Exception
  {
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeServiceResource ksResource = new RestKnowledgeServiceResource(portalUserInfo, serviceFolder);
    switch (route.getResourceType())
    {
      case FIELDS:
        return ksResource.deleteField(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case INDEXES:
        return ksResource.deleteIndex(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID), inputStream);
      case DOMAINS:
        return ksResource.deleteDomain(PORTAL_TID, kgsName, pathParams.getString(DOMAIN_ID), inputStream);
      case NAMEDTYPES:
        // Named-type deletion is identified by the path alone, while the other deletes also pass
        // the body.
        return ksResource.deleteNamedType(PORTAL_TID, kgsName, pathParams.getString(NAMED_TYPE_ID));
      default:
        throw new Exception("Invalid Operation.");
    }
  }

  private PathParams pathParamsFor(AGSRequest request, RouteEntry route)
  {
    // The format is recorded for every request, even when the route has no placeholders.
    Map<String, String> pathParams = new HashMap<String, String>();
    pathParams.put(FORMAT, request.getOutputFormat());

    String[] thisPathParts = pathParts(route.getPath());
    String[] pathParts = pathParts(request.getResourceName());
    // Placeholders are captured only when the route and request paths have the same segment count,
    // which lookupRouteFor already guarantees for the chosen route. Example: route
    // "namedTypes/:namedTypeID/indexes" and path "/namedTypes/Person/indexes" yield {namedTypeID:
    // "Person"} plus format.
    if (thisPathParts.length == pathParts.length)
    {
      for (int i = 0; i < thisPathParts.length; i++)
      {
        // A request segment equal to the placeholder text itself, such as ":namedTypeID", is not
        // captured, so getString for that key returns null.
        if (!thisPathParts[i].equalsIgnoreCase(pathParts[i]) && thisPathParts[i].startsWith(":"))
        {
          pathParams.put(thisPathParts[i].substring(1), pathParts[i]);
        }
      }
    }
    return new PathParams(pathParams);
  }

  private RouteEntry lookupRouteFor(AGSRequest request)
  {
    // HashSet iteration order is unspecified, so the first match wins by hash order. Adding
    // overlapping patterns would make the chosen route unpredictable.
    for (RouteEntry route : routes)
    {
      if (route.matches(request.getOperationName(), request.getResourceName()))
      {
        return route;
      }
    }
    throw new RuntimeException("operation not implemented yet. \"" + request.getResourceName() + ": " + request.getOperationName() + "\"");
  }

  private static void addRoute(String operation, String path, ResourceType resource)
  {
    routes.add(new RouteEntry(operation, path, resource));
  }

  /**
   * Routes above use some constants' names, via toString(), as path segments, so renaming a
   * constant changes the path it matches.
   */
  private enum ResourceType
  {
    ROOT, GRAPH, DATAMODEL, EDIT, NAMEDTYPES, FIELDS, INDEXES, DOMAINS, ALGORITHM, SEARCHINDEX, META;
  }

  private static class OperationNames
  {
    final static String QUERY = "query";
    final static String RESERVEOBJECTIDS = "reserveObjectIds";
    final static String QUERYDATAMODEL = "queryDataModel";
    final static String APPLYEDITS = "applyEdits";
    final static String EDITDATAMODEL = "edit";
    final static String ADD = "add";
    final static String UPDATE = "update";
    final static String DELETE = "delete";
    final static String SEARCH = "search";
    final static String SYNC_DATA_MODEL = "syncDataModel";
  }

  private static class RouteEntry
  {
    private final String operation;
    private final String path;
    private final ResourceType resource; 

    public RouteEntry(String operation, String path, ResourceType resource)
    {
      this.operation = operation;
      this.path = path;
      this.resource = resource;
    }

    /**
     * An entry operation of "*" matches any operation name; otherwise names compare
     * case-insensitively, and the path is checked only after the name matches.
     */
    private boolean matches(String operation, String path)
    {
      boolean match = false;
      if (this.operation.equalsIgnoreCase("*") || this.operation.equalsIgnoreCase(operation))
      {
        match = matchPath(path);
      }
      return match;
    }

    /**
     * Segments must line up one to one, and each must equal the expected segment ignoring case
     * unless the expected one is a ":" placeholder, which accepts any value. Example:
     * "domains/:domainID" matches "/Domains/d7" but not "domains" or "domains/d7/x".
     */
    private boolean matchPath(String path)
    {
      String[] expectedPathParts = pathParts(this.path);
      String[] actualPathParts = pathParts(path);

      if (expectedPathParts.length == actualPathParts.length)
      {
        for (int i = 0; i < expectedPathParts.length; i++)
        {
          if (!expectedPathParts[i].equalsIgnoreCase(actualPathParts[i]) && !expectedPathParts[i].startsWith(":"))
          {
            return false;
          }
        }
      }
      else
      {
        return false;
      }
      return true;
    }

    public String getPath()
    {
      return path;
    }

    public ResourceType getResourceType()
    {
      return resource;
    }
  }

  /**
   * Drops one leading slash and splits on "/". String.split discards trailing empty strings, so
   * "/a/b/" gives ["a","b"], while "" and "/" both give a single empty segment, which is how the
   * root pattern matches.
   */
  private static String[] pathParts(String path)
  {
    String[] pathParts;
    if (path.startsWith("/"))
    {
      pathParts = path.substring(1).split("/");
    }
    else
    {
      pathParts = path.split("/");
    }
    return pathParts;
  }

  private static class PathParams
  {
    /**
     * Wraps the map built by pathParamsFor without copying it.
     */
    private final Map<String, String> params;

    public PathParams(Map<String, String> pathParams)
    {
      params = pathParams;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a missing key or a non-numeric value.
     */
    public int getInteger(String key)
    {
      return Integer.valueOf(params.get(key));
    }

    /**
     * Returns null for a key the route did not capture.
     */
    public String getString(String key)
    {
      return params.get(key);
    }
  }

}
