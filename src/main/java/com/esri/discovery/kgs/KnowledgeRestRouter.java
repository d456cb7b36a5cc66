/*
 * Routes REST requests for a knowledge graph service to RestKnowledgeServiceResource and
 * RestKnowledgeServiceJobResource calls. The static block registers operation, path-template and
 * resource-type triples with the base router, where a segment starting with ':' is a placeholder.
 * Each request handler looks up the matching route, captures placeholder values with
 * pathParamsFor, and builds a fresh resource from the caller's portal user info and the service
 * folder. It then switches on the route's operation, and often on its resource type, to pick the
 * call. Unsupported combinations raise HttpException 404, and other failures are rewrapped as 500.
 */
package com.esri.discovery.kgs;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.kgs.common.exception.IllegalMethodException;
import com.esri.kgs.core.exception.KnowledgeServiceException;
import com.esri.kgs.core.rest.request.RestAsyncJobRequestParameters;
import com.esri.kgs.core.rest.request.RestRequestParameters;
import com.esri.kgs.core.rest.resources.PortalUserInfo;
import com.esri.kgs.core.rest.resources.RestKnowledgeServiceJobResource;
import com.esri.kgs.core.rest.resources.RestKnowledgeServiceResource;
import com.esri.rf.HttpException;

import jakarta.servlet.ServletInputStream;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Two entry points share the route table: handleStreamResponse serves query and search as streams,
 * and handleByteResponse serves every other operation as a byte array.
 */
public class KnowledgeRestRouter extends KnowledgeRestRouterBase {
  /**
   * Lower-case method names; the comparisons below ignore case.
   */
  public static final String POST = "post";
  public static final String GET = "get";
  /**
   * Placeholder names used after ':' in route templates, and also the keys pathParamsFor stores
   * captured segments under; if a template and a lookup disagree, getString returns null.
   */
  public static final String NAMED_TYPE_ID = "namedTypeID";
  public static final String DOMAIN_ID = "domainID";
  /**
   * Key that pathParamsFor always seeds with the request's output format; handlers read it back to
   * build request parameters.
   */
  public static final String FORMAT = "format";

  /**
   * Keys read from the operation input by the reserveObjectIds branch; requestedCount is read with
   * getInt.
   */
  public static final String TYPE_NAME = "typeName";
  public static final String REQUESTED_COUNT = "requestedCount";
  /**
   * Sent back as an ordinary response body, not thrown, when applyEdits or a JSON-input edit
   * arrives in a form those branches do not accept.
   */
  public static final String PBF_REQUEST_INPUT_ERROR_JSON = "{\"message\":\"Input request must be pbf stream.\"}";

  /**
   * Suffixes appended after the namedTypeID placeholder, so a named type's fields and indexes get
   * their own routes.
   */
  private static final String FIELDS = "/fields";
  private static final String INDEXES = "/indexes";
  /**
   * Placeholder names for the job and replica routes; the job handlers and the synchronize and
   * replica-definition branches read them back from PathParams.
   */
  private static final String JOB_ID = "jobId";
  private static final String REPLICA_ID = "replicaId";
  /**
   * MessageFormat pattern whose {0} receives the route's operation, so an unsupported export
   * yields the text Operation: export not supported.
   */
  private static final String OPERATION_ERR_MSG = "Operation: {0} not supported.";

  static {
    // Empty operation and path register the service root; in handleByteResponse no case matches an
    // empty operation, so handleDefaultOperations returns the describe output.
    addRoute("", "", ResourceType.ROOT);
    addRoute(OperationNames.QUERY, ResourceType.GRAPH.getResourcePath(), ResourceType.GRAPH);
    // reserveObjectIds is registered on an empty path; the type name and count come from the
    // operation input, not from path segments.
    addRoute(OperationNames.RESERVE_OBJECTIDS, "", ResourceType.GRAPH);
    addRoute(OperationNames.APPLY_EDITS, ResourceType.GRAPH.getResourcePath(), ResourceType.GRAPH);

    // Both data model operations sit on the empty path; syncDataModel runs through
    // handleAsyncOperations with the request body.
    addRoute(OperationNames.QUERY_DATAMODEL, "", ResourceType.DATA_MODEL);

    addRoute(OperationNames.SYNC_DATA_MODEL, "", ResourceType.DATA_MODEL);

    // Add targets the named type collection, while update and delete need the namedTypeID segment
    // so the handlers can pass the captured id.
    addRoute("add", ResourceType.NAMED_TYPES.getResourcePath(), ResourceType.NAMED_TYPES);
    addRoute("update", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID, ResourceType.NAMED_TYPES);
    addRoute("delete", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID, ResourceType.NAMED_TYPES);

    // The same path serves add, update and delete; the route's operation picks the stream handler
    // and the FIELDS resource type picks the field method inside it.
    addRoute("add", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + FIELDS, ResourceType.FIELDS);
    addRoute("update", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + FIELDS, ResourceType.FIELDS);
    addRoute("delete", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + FIELDS, ResourceType.FIELDS);

    // Same three operations as for fields, sent to the index methods by the INDEXES resource type.
    addRoute("add", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + INDEXES, ResourceType.INDEXES);
    addRoute("update", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + INDEXES, ResourceType.INDEXES);
    addRoute("delete", ResourceType.NAMED_TYPES.getResourcePath() + "/:" + NAMED_TYPE_ID + INDEXES, ResourceType.INDEXES);

    // Domains follow the named type pattern: add uses the collection, update and delete capture
    // domainID.
    addRoute("add", ResourceType.DOMAINS.getResourcePath(), ResourceType.DOMAINS);
    addRoute("update", ResourceType.DOMAINS.getResourcePath() + "/:" + DOMAIN_ID, ResourceType.DOMAINS);
    addRoute("delete", ResourceType.DOMAINS.getResourcePath() + "/:" + DOMAIN_ID, ResourceType.DOMAINS);

    addRoute("update", ResourceType.EDIT.getResourcePath(), ResourceType.EDIT);

    // Search shares the graph path with query; a body stream or the converted operation input
    // reaches the search call in handleStreamResponse.
    addRoute(OperationNames.SEARCH, ResourceType.GRAPH.getResourcePath(), ResourceType.GRAPH);
    // Search index update only works with an octet-stream body, through the SEARCH_INDEX case of
    // handleStreamUpdateOperations.
    addRoute("update", ResourceType.SEARCH_INDEX.getResourcePath(), ResourceType.SEARCH_INDEX);

    // Async Job Endpoints
    addRoute(OperationNames.STATUS, ResourceType.JOBS + "/:" + JOB_ID + "/status", ResourceType.JOBS);
    // Results and cancel capture the job id from the jobId segment; each job handler answers 404
    // when the route's resource type is not JOBS.
    addRoute(OperationNames.RESULTS, ResourceType.JOBS.getResourcePath() + "/:" + JOB_ID + "/results", ResourceType.JOBS);
    addRoute(OperationNames.CANCEL, ResourceType.JOBS.getResourcePath() + "/:" + JOB_ID + "/cancel", ResourceType.JOBS);

    // The empty operation lists client data keys in handleDefaultOperations; upsert, delete and
    // fetch need an octet-stream body to reach the CLIENT_DATA cases.
    addRoute("", ResourceType.CLIENT_DATA.getResourcePath(), ResourceType.CLIENT_DATA);
    addRoute("upsert", ResourceType.CLIENT_DATA.getResourcePath(), ResourceType.CLIENT_DATA);
    addRoute("delete", ResourceType.CLIENT_DATA.getResourcePath(), ResourceType.CLIENT_DATA);
    addRoute("fetch", ResourceType.CLIENT_DATA.getResourcePath(), ResourceType.CLIENT_DATA);

    // Create, unregister and trimChangeLog act on the replica collection, while synchronize needs
    // the replicaId segment to name one replica.
    addRoute(OperationNames.CREATE, ResourceType.REPLICAS.getResourcePath(), ResourceType.REPLICAS);
    addRoute(OperationNames.UNREGISTER, ResourceType.REPLICAS.getResourcePath(), ResourceType.REPLICAS);
    addRoute(OperationNames.TRIM_CHANGE_LOG, ResourceType.REPLICAS.getResourcePath(), ResourceType.REPLICAS);
    addRoute(OperationNames.SYNCHRONIZE, ResourceType.REPLICAS.getResourcePath() + "/:" + REPLICA_ID, ResourceType.REPLICAS);
    // Empty operation with a replica id returns that replica's definition; the route below, with
    // no id, lists all replicas, and both accept GET only.
    addRoute("", ResourceType.REPLICAS.getResourcePath() + "/:" + REPLICA_ID, ResourceType.REPLICAS);
    addRoute("", ResourceType.REPLICAS.getResourcePath(), ResourceType.REPLICAS);

    // The empty operation falls through to describe; export goes to the async handler for binary
    // bodies or to handleJSONParamOperations otherwise.
    addRoute("", ResourceType.DATA_TRANSFER.getResourcePath(), ResourceType.DATA_TRANSFER);
    addRoute(OperationNames.EXPORT, ResourceType.DATA_TRANSFER.getResourcePath(), ResourceType.DATA_TRANSFER);
  }

  /**
   * The folder is handed to the base constructor; the handlers pass this.serviceFolder to each
   * resource they create.
   */
  public KnowledgeRestRouter(String serviceFolder) {
    super(serviceFolder);
  }

  @Override
  public InputStream handleStreamResponse(String serviceName, AGSRequest request) {
    RouteEntry route = this.lookupRouteFor(request);
    PathParams pathParams = this.pathParamsFor(request, route);

    try {
      JSONObject params = request.getOperationInput();
      String contentType = request.getRequestContentType();
      PortalUserInfo portalUserInfo = KGSConnectionInfo.createPortalUserInfo(request);
      RestKnowledgeServiceResource knowledgeServiceResource = new RestKnowledgeServiceResource(
          portalUserInfo, this.serviceFolder);
      String requestMethod = request.getRequestMethod();
      // The request method serves as the regular expression and "post" as the text, so with the
      // (?i) flag this is true for POST in any letter case and false for GET.
      boolean shouldStreamResults = (POST.matches("(?i)" + requestMethod));

      // The binary branch needs both an octet-stream content type and a method other than GET; a
      // GET marked octet-stream uses the parameter branch.
      if ((contentType.equals("application/octet-stream")) && !(GET.matches("(?i)" + requestMethod))) {
        ServletInputStream inputStream = request.getRequestInputStream();

        // Only query and search accept a raw body here; any other operation routed to this method
        // becomes a 404.
        switch (route.operation) {
          case OperationNames.QUERY:
            return handleQueryPostResponse(knowledgeServiceResource, serviceName, inputStream,
                shouldStreamResults);
          case OperationNames.SEARCH:
            return handleSearchPostResponse(knowledgeServiceResource, serviceName, inputStream,
                shouldStreamResults);
          default:
            throw new HttpException(404,
                MessageFormat.format(OPERATION_ERR_MSG, route.operation));
        }
      } else {
        switch (route.operation) {
          case OperationNames.QUERY:
            return handleQueryGetResponse(knowledgeServiceResource, pathParams,
                serviceName, params, shouldStreamResults);
          case OperationNames.SEARCH:
            // The operation input is re-parsed from its string form into an org.json object, the
            // type the search call takes.
            return handleSearchGetResponse(knowledgeServiceResource, serviceName,
                new org.json.JSONObject(params.toString()), shouldStreamResults);
          default:
            throw new HttpException(404,
                MessageFormat.format(OPERATION_ERR_MSG, route.operation));
        }
      }
    } catch (HttpException e) {
      // Rethrown unchanged so the 404s above keep their status; without this clause the broader
      // catch below would turn them into 500s.
      throw e;
    } catch (Exception e) {
      // Every other failure, including exceptions from the resource calls, becomes a 500 carrying
      // the exception's localized message.
      throw new HttpException(500, e.getLocalizedMessage(), e);
    }
  }

  /**
   * Passes the parameters straight through; the stream flag decides how the resource returns
   * results.
   */
  private InputStream handleSearchGetResponse(RestKnowledgeServiceResource knowledgeServiceResource, String serviceName,
                                              org.json.JSONObject jsonObject, boolean shouldStreamResults) throws KnowledgeServiceException {
    return knowledgeServiceResource.search("PORTAL_TID", serviceName, jsonObject, shouldStreamResults);
  }

  private InputStream handleSearchPostResponse(RestKnowledgeServiceResource knowledgeServiceResource,
                                               String serviceName, ServletInputStream inputStream, boolean shouldStreamResults) {
    return knowledgeServiceResource.search("PORTAL_TID", serviceName, inputStream, shouldStreamResults);
  }

  /**
   * The body stream goes to the resource unread, so decoding it is left to queryGraph.
   */
  private InputStream handleQueryPostResponse(RestKnowledgeServiceResource ksr, String serviceName,
                                              ServletInputStream inputStream, boolean shouldStreamResults) {
    return ksr.queryGraph("PORTAL_TID", serviceName, inputStream, shouldStreamResults);
  }

  /**
   * Format comes from PathParams, which holds the request's output format unless a route
   * placeholder named format replaced it, and the parameters are converted to org.json before the
   * call.
   */
  private InputStream handleQueryGetResponse(
      RestKnowledgeServiceResource ksr,
      PathParams pathParams,
      String serviceName,
      JSONObject params, boolean shouldStreamResults) throws Exception {
    String format = pathParams.getString(FORMAT);
    org.json.JSONObject jsonParams = new org.json.JSONObject(params.toString());
    return ksr.queryGraph("PORTAL_TID", serviceName, jsonParams, format,
        shouldStreamResults);
  }

  @Override
  public byte[] handleByteResponse(String serviceName, AGSRequest request) {
    RouteEntry route = this.lookupRouteFor(request);
    PathParams pathParams = this.pathParamsFor(request, route);
    try {
      String format = pathParams.getString(FORMAT);
      String contentType = request.getRequestContentType();
      PortalUserInfo portalUserInfo = KGSConnectionInfo.createPortalUserInfo(request);
      RestKnowledgeServiceResource knowledgeServiceResource = new RestKnowledgeServiceResource(
          portalUserInfo, this.serviceFolder);

      switch (route.operation) {
        case OperationNames.QUERY_DATAMODEL:
          return knowledgeServiceResource.queryDataModel("PORTAL_TID",
              serviceName, format);
        case OperationNames.RESERVE_OBJECTIDS:
          JSONObject params = request.getOperationInput();
          // collectionName is the string form of the typeName value; a missing key or a
          // non-integer count throws inside the try and surfaces as a 500.
          String collectionName = params.get(TYPE_NAME).toString();
          Integer requestedCount = params.getInt(REQUESTED_COUNT);
          return knowledgeServiceResource.reserveObjectIDs("PORTAL_TID", serviceName, collectionName, requestedCount);
        // Goes to the async handler whatever the content type, passing the body stream on.
        case OperationNames.SYNC_DATA_MODEL:
          return handleAsyncOperations(request, serviceName, route, pathParams,
              knowledgeServiceResource);
        case OperationNames.APPLY_EDITS:
          // applyEdits runs only for an octet-stream body on a GRAPH route; every other case drops
          // through to the error body below.
          if (contentType.equals("application/octet-stream")) {
            ServletInputStream inputStream = request.getRequestInputStream();
            if (route.getResourceType() == ResourceType.GRAPH) {
              return knowledgeServiceResource.applyEdits("PORTAL_TID", serviceName, inputStream);
            }
          }

          JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
          return jsonObject.toString().getBytes();
        // For these edit and replica operations the content type picks the handler: octet-stream
        // bodies go to the PBF handler, anything else to the JSON handler.
        case "add":
        case "update":
        case "delete":
        case "upsert":
        case "fetch":
        case OperationNames.CREATE:
        case OperationNames.UNREGISTER:
        case OperationNames.TRIM_CHANGE_LOG:
        case OperationNames.SYNCHRONIZE:
        case OperationNames.EXPORT:
          if (contentType.equals("application/octet-stream")) {
            return this.handlePBFInputOperations(request, serviceName, pathParams,
                route, knowledgeServiceResource);
          } else {
            return this.handleJSONParamOperations(request, serviceName, pathParams,
                route, knowledgeServiceResource);
          }
        // Job operations use the portal user info directly because they build their own job
        // resource instead of using knowledgeServiceResource.
        case OperationNames.STATUS:
          return this.handleJobStatusOperation(request, serviceName, pathParams, route, portalUserInfo, format);
        case OperationNames.RESULTS:
          return this.handleJobResultsOperation(pathParams, route, portalUserInfo, format);
        case OperationNames.CANCEL:
          return this.handleJobCancelOperation(pathParams, route, portalUserInfo, format);
        default:
          // Any operation without a case, including the empty operation of root, client data,
          // replica and data transfer routes, ends here.
          return this.handleDefaultOperations(request, serviceName, pathParams, route,
              knowledgeServiceResource, format);
      }

    } catch (HttpException e) {
      throw e;
    } catch (Exception e) {
      throw new HttpException(500, e.getLocalizedMessage(), e);
    }
  }

  /**
   * Sends binary-body edits on to per-resource handlers; create, trimChangeLog, synchronize and
   * export share the async path, while unregister calls the resource directly.
   */
  private byte[] handlePBFInputOperations(
      AGSRequest request,
      String serviceName,
      PathParams pathParams,
      RouteEntry route,
      RestKnowledgeServiceResource ksResource) throws IllegalMethodException {
    switch (route.operation) {
      case "add":
        return this.handleStreamAddOperations(request, serviceName, pathParams, route,
            ksResource);
      case "update":
        return this.handleStreamUpdateOperations(request, serviceName, pathParams,
            route, ksResource);
      case "delete":
        return this.handleStreamDeleteOperations(request, serviceName, pathParams,
            route, ksResource);
      case "upsert":
        return this.handleStreamUpsertOperations(request, serviceName, route,
            ksResource);
      case "fetch":
        return this.handleStreamFetchOperations(request, serviceName, route,
            ksResource);
      case OperationNames.UNREGISTER:
        return ksResource.unregisterReplica("PORTAL_TID", serviceName,
            request.getRequestInputStream());
      case OperationNames.CREATE:
      case OperationNames.TRIM_CHANGE_LOG:
      case OperationNames.SYNCHRONIZE:
      case OperationNames.EXPORT:
        return this.handleAsyncOperations(request, serviceName, route, pathParams,
            ksResource);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Only create and export accept JSON input, converted to org.json; every other operation gets
   * the error JSON body as a normal response, so a JSON add does not reach any add method.
   */
  private byte[] handleJSONParamOperations(
      AGSRequest request,
      String serviceName,
      PathParams pathParams,
      RouteEntry route,
      RestKnowledgeServiceResource ksResource) throws IllegalMethodException {
    String format = pathParams.getString(FORMAT);
    RestRequestParameters restRequestParams = RestRequestParameters
        .newBuilder()
        .withRequestContextUrl(request.getRequestContextUrl())
        .withServiceType(request.getOrginalRequestCfgType())
        .withServiceName(serviceName)
        .withFormat(format)
        .build();
    switch (route.operation) {
      case OperationNames.CREATE:
        return ksResource.createReplica("PORTAL_TID", restRequestParams,
            new org.json.JSONObject(request.getOperationInput().toString()));
      case OperationNames.EXPORT:
        return ksResource.export("PORTAL_TID",
            restRequestParams, new org.json.JSONObject(request.getOperationInput().toString()));
      default:
        return new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON).toString().getBytes();
    }
  }

  /**
   * Status builds full request parameters, with context URL, service type, name and format, while
   * results and cancel below set only the format.
   */
  private byte[] handleJobStatusOperation(AGSRequest request, String folderAndServiceName, PathParams pathParams,
                                          RouteEntry route, PortalUserInfo portalUserInfo, String format) throws Exception {
    RestRequestParameters restRequestParameters = RestRequestParameters.newBuilder()
        .withRequestContextUrl(request.getRequestContextUrl())
        .withServiceType(request.getOrginalRequestCfgType())
        .withServiceName(folderAndServiceName)
        .withFormat(format)
        .build();

    // The job id comes from the jobId segment; if the template did not match the request's part
    // count, the lookup returns null.
    RestAsyncJobRequestParameters restAsyncJobRequestParameters = RestAsyncJobRequestParameters.newBuilder()
        .withJobId(pathParams.getString(JOB_ID))
        .withRestRequestParameters(restRequestParameters)
        .build();

    RestKnowledgeServiceJobResource knowledgeServiceJobResource = new RestKnowledgeServiceJobResource(portalUserInfo, this.serviceFolder);
    if (route.getResourceType().equals(ResourceType.JOBS)) {
      return knowledgeServiceJobResource.getJobStatus(restAsyncJobRequestParameters);
    }
    throw new HttpException(404, "Status Operation on unsupported resource type");
  }

  /**
   * Same shape as the status handler but with format-only parameters; the resource type check runs
   * after the parameters are built, so a non-JOBS route still ends in 404.
   */
  private byte[] handleJobResultsOperation(PathParams pathParams, RouteEntry route, PortalUserInfo portalUserInfo, String format) throws Exception {
    RestKnowledgeServiceJobResource knowledgeServiceJobResource = new RestKnowledgeServiceJobResource(portalUserInfo, this.serviceFolder);

    RestRequestParameters restRequestParameters = RestRequestParameters.newBuilder()
        .withFormat(format)
        .build();
    RestAsyncJobRequestParameters restAsyncJobRequestParameters = RestAsyncJobRequestParameters.newBuilder()
        .withJobId(pathParams.getString(JOB_ID))
        .withRestRequestParameters(restRequestParameters)
        .build();
    if (route.getResourceType().equals(ResourceType.JOBS)) {
      return knowledgeServiceJobResource.getJobResults(restAsyncJobRequestParameters);
    }
    throw new HttpException(404, "Results Operation on unsupported resource type");
  }

  /**
   * Cancel mirrors the results handler and differs only in the resource call it makes.
   */
  private byte[] handleJobCancelOperation(PathParams pathParams, RouteEntry route, PortalUserInfo portalUserInfo, String format) throws Exception {
    RestKnowledgeServiceJobResource knowledgeServiceJobResource = new RestKnowledgeServiceJobResource(portalUserInfo, this.serviceFolder);
    RestRequestParameters restRequestParameters = RestRequestParameters.newBuilder()
        .withFormat(format)
        .build();
    RestAsyncJobRequestParameters restAsyncJobRequestParameters = RestAsyncJobRequestParameters.newBuilder()
        .withJobId(pathParams.getString(JOB_ID))
        .withRestRequestParameters(restRequestParameters)
        .build();
    if (route.getResourceType().equals(ResourceType.JOBS)) {
      return knowledgeServiceJobResource.cancelJob(restAsyncJobRequestParameters);
    }
    throw new HttpException(404, "Cancel Operation on unsupported resource type");
  }

  /**
   * FIELDS and INDEXES need the captured namedTypeID, while DOMAINS and NAMED_TYPES add from the
   * body alone; other resource types give 404.
   */
  private byte[] handleStreamAddOperations(AGSRequest request,
                                           String serviceName, PathParams pathParams, RouteEntry route,
                                           RestKnowledgeServiceResource ksResource) {
    // different behaviors based on the resource type
    ServletInputStream inputStream = request.getRequestInputStream();
    switch (route.getResourceType()) {
      case FIELDS:
        return ksResource.addField("PORTAL_TID", serviceName,
            pathParams.getString(NAMED_TYPE_ID), inputStream);
      case INDEXES:
        return ksResource.addIndex("PORTAL_TID", serviceName,
            pathParams.getString(NAMED_TYPE_ID), inputStream);
      case DOMAINS:
        return ksResource.addDomain("PORTAL_TID", serviceName,
            inputStream);
      case NAMED_TYPES:
        return ksResource.addNamedType("PORTAL_TID", serviceName,
            inputStream);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Besides the four schema resources, SEARCH_INDEX is updated here from the body; the id argument
   * is namedTypeID for fields, indexes and named types and domainID for domains.
   */
  private byte[] handleStreamUpdateOperations(AGSRequest request,
                                              String serviceName, PathParams pathParams, RouteEntry route,
                                              RestKnowledgeServiceResource ksResource) {
    // different behaviors based on the resource type
    ServletInputStream inputStream = request.getRequestInputStream();
    switch (route.getResourceType()) {
      case FIELDS:
        return ksResource.updateField("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID),
            inputStream);
      case INDEXES:
        return ksResource.updateIndex("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID),
            inputStream);
      case DOMAINS:
        return ksResource.updateDomain("PORTAL_TID", serviceName,
            pathParams.getString(DOMAIN_ID), inputStream);
      case NAMED_TYPES:
        return ksResource.updateNamedType("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID),
            inputStream);
      case SEARCH_INDEX:
        return ksResource.updateSearchIndex("PORTAL_TID",
            serviceName, inputStream);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * CLIENT_DATA deletes also land here, because the delete route on the client data path has that
   * resource type.
   */
  private byte[] handleStreamDeleteOperations(AGSRequest request,
                                              String serviceName, PathParams pathParams, RouteEntry route,
                                              RestKnowledgeServiceResource ksResource) {
    // different behaviors based on the resource type
    ServletInputStream inputStream = request.getRequestInputStream();
    switch (route.getResourceType()) {
      case FIELDS:
        return ksResource.deleteField("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID),
            inputStream);
      case INDEXES:
        return ksResource.deleteIndex("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID),
            inputStream);
      case DOMAINS:
        return ksResource.deleteDomain("PORTAL_TID", serviceName,
            pathParams.getString(DOMAIN_ID), inputStream);
      // Deleting a named type uses only the id from the path; the stream fetched above is not
      // passed on.
      case NAMED_TYPES:
        return ksResource.deleteNamedType("PORTAL_TID",
            serviceName, pathParams.getString(NAMED_TYPE_ID));
      case CLIENT_DATA:
        return ksResource.deleteClientData("PORTAL_TID",
            serviceName, inputStream);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Only CLIENT_DATA supports upsert; any other resource type yields 404.
   */
  private byte[] handleStreamUpsertOperations(AGSRequest request,
                                              String serviceName, RouteEntry route,
                                              RestKnowledgeServiceResource ksResource) {
    // different behaviors based on the resource type
    ServletInputStream inputStream = request.getRequestInputStream();
    switch (route.getResourceType()) {
      case CLIENT_DATA:
        return ksResource.upsertClientData("PORTAL_TID",
            serviceName, inputStream);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Only CLIENT_DATA supports fetch; any other resource type yields 404.
   */
  private byte[] handleStreamFetchOperations(AGSRequest request,
                                             String serviceName, RouteEntry route,
                                             RestKnowledgeServiceResource ksResource) {
    // different behaviors based on the resource type
    ServletInputStream inputStream = request.getRequestInputStream();
    switch (route.getResourceType()) {
      case CLIENT_DATA:
        return ksResource.fetchClientData("PORTAL_TID",
            serviceName, inputStream);
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Each async operation gets the same request parameters built from the context URL, service
   * type, name and format, plus the raw body stream.
   */
  private byte[] handleAsyncOperations(AGSRequest request,
                                       String serviceName,
                                       RouteEntry route,
                                       PathParams pathParams,
                                       RestKnowledgeServiceResource ksResource) throws IllegalMethodException {
    String format = pathParams.getString(FORMAT);
    RestRequestParameters restRequestParams = RestRequestParameters
        .newBuilder()
        .withRequestContextUrl(request.getRequestContextUrl())
        .withServiceType(request.getOrginalRequestCfgType())
        .withServiceName(serviceName)
        .withFormat(format)
        .build();
    switch (route.operation) {
      case OperationNames.SYNC_DATA_MODEL:
        return ksResource.syncDataModel("PORTAL_TID",
            restRequestParams, request.getRequestInputStream());
      case OperationNames.CREATE:
        return ksResource.createReplica("PORTAL_TID",
            restRequestParams, request.getRequestInputStream());
      case OperationNames.TRIM_CHANGE_LOG:
        return ksResource.trimChangeLog("PORTAL_TID",
            restRequestParams, request.getRequestInputStream());
      // Synchronize is the only async call that also needs a path value, the replica id captured
      // from the route.
      case OperationNames.SYNCHRONIZE:
        return ksResource.synchronizeReplica("PORTAL_TID",
            restRequestParams, pathParams.getString(REPLICA_ID),
            request.getRequestInputStream());
      case OperationNames.EXPORT:
        return ksResource.export("PORTAL_TID",
            restRequestParams, request.getRequestInputStream());
      default:
        throw new HttpException(404,
            MessageFormat.format(OPERATION_ERR_MSG, route.operation));
    }
  }

  /**
   * Resource type decides the read: client data keys, one replica or the replica list, and
   * otherwise the service description.
   */
  private byte[] handleDefaultOperations(AGSRequest request,
                                         String serviceName, PathParams pathParams, RouteEntry route,
                                         RestKnowledgeServiceResource ksResource, String format) throws Exception {
    // different behaviors based on the resource type
    // assumes regular get operations
    if (route.getResourceType().equals(ResourceType.CLIENT_DATA) && route.operation.equalsIgnoreCase("")) {
      // need to perform the keys operation
      return ksResource.getClientDataKeys("PORTAL_TID",
          serviceName, format);
    }

    // Replica reads are GET-only; any other method is refused with 501 before the resource is
    // touched.
    if (route.getResourceType().equals(ResourceType.REPLICAS)) {
      enforceGETOnly(request);
      // A non-null id means the route held the replicaId placeholder and the request had the same
      // number of parts.
      if (null != pathParams.getString(REPLICA_ID)) {
        return ksResource.replicaDefinition("PORTAL_TID", serviceName,
            pathParams.getString(REPLICA_ID));
      } else {
        enforceGETOnly(request);
        return ksResource.replicas("PORTAL_TID", serviceName);
      }
    }

    // The description is serialized and encoded as UTF-8 bytes.
    return ksResource.describe("PORTAL_TID", serviceName).toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Case-insensitive check, so get, GET and Get all pass; any other method gives 501.
   */
  private void enforceGETOnly(AGSRequest request) {
    if (!request.getRequestMethod().equalsIgnoreCase("get")) {
      throw new HttpException(501, "Operation only supports GET.");
    }
  }

  /**
   * Builds the parameter map by pairing route template parts with request parts; placeholder
   * values are captured only when both have the same number of parts, otherwise just the format is
   * present.
   */
  private PathParams pathParamsFor(AGSRequest request, RouteEntry route) {
    Map<String, String> pathParams = new HashMap<>();
    // Seeded first, so a template placeholder named format would overwrite it.
    pathParams.put("format", request.getOutputFormat());

    // assume no wild cards..... therefore full path should be 1-1 mapping
    String[] thisPathParts = KnowledgeRestRouterBase.pathParts(route.getPath());
    String[] pathParts = KnowledgeRestRouterBase.pathParts(request
        .getResourceName());

    // With parts [types, :namedTypeID, fields] against [types, Person, fields], the loop stores
    // namedTypeID=Person; with a different part count nothing is stored.
    if (thisPathParts.length == pathParts.length) {
      // see if there are any path parts
      for (int i = 0; i < thisPathParts.length; i++) {
        // Literal parts that differ are ignored rather than rejected, and a request part that
        // equals its placeholder text ignoring case is not captured.
        if (!thisPathParts[i].equalsIgnoreCase(pathParts[i])) {
          // do we have a path part to process
          if (thisPathParts[i].startsWith(":")) {
            // keep the value from pathParts
            pathParams.put(thisPathParts[i].substring(1), pathParts[i]);
          }
        }
      }
    }
    return new PathParams(pathParams);
  }

  /**
   * Read-only view over the map built by pathParamsFor; it keeps the given map rather than copying
   * it.
   */
  private static class PathParams {
    private final Map<String, String> params;

    public PathParams(Map<String, String> pathParams) {
      this.params = pathParams;
    }

    /**
     * Returns null for a key the route never captured, which handleDefaultOperations uses to tell
     * a single replica from the list.
     */
    public String getString(String key) {
      return params.get(key);
    }
  }

  /**
   * Operation names registered in the static block and matched in the switch statements; they stay
   * compile-time constants so they can serve as case labels.
   */
  private static class OperationNames extends CommonOperationNames {
    static final String QUERY = "query";
    static final String RESERVE_OBJECTIDS = "reserveObjectIds";
    static final String QUERY_DATAMODEL = "queryDataModel";
    static final String APPLY_EDITS = "applyEdits";
    static final String SEARCH = "search";
    static final String SYNC_DATA_MODEL = "syncDataModel";
    static final String STATUS = "status";
    static final String RESULTS = "results";
    static final String CANCEL = "cancel";

    static final String CREATE = "create";
    static final String UNREGISTER = "unregister";
    static final String TRIM_CHANGE_LOG = "trimChangeLog";
    static final String SYNCHRONIZE = "synchronize";
    static final String EXPORT = "export";
  }
}
