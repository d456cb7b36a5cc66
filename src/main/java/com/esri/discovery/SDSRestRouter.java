/*
 * Routes feature-service REST requests to handlers by matching the request's operation name and
 * resource path against a static table of routes. handle finds the route, turns the path's
 * placeholder segments into PathParams, builds a ServerConnectionInfo for the caller and runs that
 * route's SDSAction, mapping exceptions from the action to HTTP 404 or 500. The table is filled
 * once by the static initializer, and after that handle only reads it. Most handlers either call a
 * resource with individual arguments and return the result's text as UTF-8 bytes, or copy the
 * input into an org.json object with the caller's identity added and pass it through the
 * SDSRequest. Service and layer descriptions go through updateCurrentVersion so that
 * currentVersion keeps a fraction digit.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.discovery.sds.ServerConnectionInfo;
import com.esri.rf.HttpException;
import com.esri.sds.core.RestAttachmentResource;
import com.esri.sds.core.RestFeatureLayerResource;
import com.esri.sds.core.RestFeatureResource;
import com.esri.sds.core.RestFeatureServiceJobResource;
import com.esri.sds.core.RestFeatureServiceReplicaResource;
import com.esri.sds.core.RestFeatureServiceResource;
import com.esri.sds.core.RestLODResource;
import com.esri.sds.core.UnsupportedUriException;
import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONString;

/**
 * Instances hold no state of their own; every route, the capture rules and the version formatting
 * live in static members, so any instance routes the same way.
 */
class SDSRestRouter {
	/**
	 * These names serve both as placeholder names in route patterns and as keys in PathParams; for
	 * example "layers/:" + LAYER_ID becomes "layers/:layerId", and the value is captured under
	 * "layerId". REPLICA_ID is also read as a key of the operation input by unregisterReplica.
	 */
	private static final String LAYER_ID = "layerId";
	private static final String FEATURE_ID = "featureId";
	private static final String JOB_ID = "jobId";
	private static final String ATTACHMENT_ID = "attachmentId";
	private static final String REPLICA_ID = "replicaID";

	/**
	 * RouteEntry does not override equals or hashCode, so each addRoute call adds a separate
	 * entry, even for a repeated pattern. HashSet iteration order is unspecified, so when two
	 * patterns can match one request, registration order does not decide which wins; keep patterns
	 * apart by operation, segment count or a literal segment.
	 */
	private static Set<RouteEntry> routes = new HashSet<RouteEntry>();

	/**
	 * Passed to each handler's resource call, either as an argument or under the "tid" key of the
	 * request properties.
	 */
	public static final String PORTAL_TID = "PORTAL_TID";

	/**
	 * A charset name for String.getBytes(String), which declares the checked
	 * UnsupportedEncodingException; the handlers' throws Exception covers it.
	 */
	private static final String UTF_8 = "UTF-8";

    /**
     * Dispatches one request: looks up the route by operation and resource name, extracts path
     * parameters, then runs the route's action with the operation input. The action's SDSResponse
     * is returned unchanged.
     */
    public SDSResponse handle(String serviceName, AGSRequest request, SDSRequest sdsRequest) {

		// These two calls sit outside the try, so a request with no matching route surfaces as the
		// plain RuntimeException from lookupRouteFor and is not converted to an HttpException.
		RouteEntry route = lookupRouteFor(request);
		PathParams pathParams = pathParamsFor(request, route);
		try {
			// A new connection info is built for every request from the incoming request and the
			// fixed sync-tools GP server path. Because it is built inside the try, a failure here
			// becomes a 500.
			ServerConnectionInfo serverConnectionInfo = new ServerConnectionInfo(request, "/System/SyncTools/GPServer");
		    return route.getAction().handleRequest(serviceName, pathParams, request.getOperationInput(), serverConnectionInfo, sdsRequest);
		} catch (UnsupportedUriException e) {
			// Only UnsupportedUriException becomes a 404. Any other exception becomes a 500,
			// including a NumberFormatException from a non-numeric id such as "layers/abc".
			throw new HttpException(404, e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new HttpException(500, e.getLocalizedMessage(), e);
		}
    }

	/**
	 * Pairs each ':' segment of the route's pattern with the request segment at the same position.
	 * For example, route "layers/:layerId/features/:featureId", resource "/layers/2/features/17"
	 * and output format "json" give {format=json, layerId=2, featureId=17}. All values stay
	 * strings until PathParams converts them.
	 */
	private PathParams pathParamsFor(AGSRequest request, RouteEntry route) {
		Map<String, String> pathParams = new HashMap<String, String>();

		// "format" is stored before the captured values, so a placeholder named ":format" would
		// replace it.
		pathParams.put("format", request.getOutputFormat());

		String[] thisPathParts = pathParts(route.getPath());
		String[] pathParts = pathParts(request.getResourceName());

		// The route came from lookupRouteFor for this same resource name, and matching there
		// already required equal segment counts, so this check holds for such routes. Without it,
		// a mismatched route would index past the shorter array.
		if (thisPathParts.length == pathParts.length) {
    		for (int i = 0; i < thisPathParts.length; i++) {
    			// A segment is captured only when it differs from the pattern text. A request
    			// segment that literally reads ":layerId" is therefore not stored, getString
    			// returns null and getInteger throws.
    			if (!thisPathParts[i].equalsIgnoreCase(pathParts[i]) && thisPathParts[i].startsWith(":")) {
    				pathParams.put(thisPathParts[i].substring(1), pathParts[i]);
    			}
    		}
		}

		return new PathParams(pathParams);
	}

	/**
	 * Returns the first entry in set iteration order whose operation and path both match. For
	 * example, operation "" with resource "replicas" selects the ("", "replicas") entry, while
	 * operation "query" with resource "" selects the service-level query.
	 */
	private RouteEntry lookupRouteFor(AGSRequest request) {
		for (RouteEntry route : routes) {
		    if (route.matches(request.getOperationName(), request.getResourceName())) {
		    	return route;
		    }
		}

		// The message gives both the resource name and the operation name, so the caller can see
		// which pair had no route.
		throw new RuntimeException("operation not implemented yet. \"" + request.getResourceName() + ": " + request.getOperationName() + "\"");
	}

	/**
	 * Called only from the static initializer. The set is not synchronized, so adding routes
	 * later, while requests are being handled, would mean concurrent modification of a HashSet.
	 */
	private static void addRoute(String operation, String path, SDSAction sdsAction) {
		routes.add(new RouteEntry(operation, path, sdsAction));
	}

	/**
	 * One row of the table: an operation name, or "*", plus a path pattern and the action to run.
	 * Fields are final, so an entry never changes after registration.
	 */
	private static class RouteEntry {
		private final SDSAction action;
		private final String operation;
		private final String path;

		public RouteEntry(String operation, String path, SDSAction action) {
			this.operation = operation;
			this.path = path;
			this.action = action;
		}

		/**
		 * A pattern operation of "*" matches any operation name, including the empty one used for
		 * plain resource reads. Otherwise the names must be equal ignoring case, so "QUERY"
		 * matches "query". The path is checked only after the operation matches.
		 */
		private boolean matches(String operation, String path) {
			boolean match = false;

			if (this.operation.equalsIgnoreCase("*") || this.operation.equalsIgnoreCase(operation)) {
	            match = matchPath(path);
			}

			return match;
		}

		/**
		 * Both paths are split the same way and must have the same number of segments. For
		 * example, pattern "layers/:layerId/lod" matches "layers/4/LOD" because literals compare
		 * ignoring case, but does not match "layers/4", whose count differs.
		 */
		private boolean matchPath(String path) {
			String[] expectedPathParts = pathParts(this.path);
			String[] actualPathParts = pathParts(path);
			if (expectedPathParts.length != actualPathParts.length) {
				return false;
			}

			for (int i = 0; i < expectedPathParts.length; i++) {
				if (!expectedPathParts[i].equalsIgnoreCase(actualPathParts[i])) {
					// A placeholder segment accepts any value, including the empty segment
					// produced by a double slash such as "layers//lod".
					if (!expectedPathParts[i].startsWith(":")) {
						return false;
					}
				}
			}

			return true;
		}

		public SDSAction getAction() {
			return this.action;
		}

		public String getPath() {
			return this.path;
		}
	}

	/**
	 * Removes one leading slash and splits on "/". String.split drops trailing empty strings, so
	 * "layers/3/" gives ["layers", "3"]. Both "" and "/" give [""], a single empty segment, which
	 * is how routes registered with an empty path match requests on the service root.
	 */
	private static String[] pathParts(String path) {
		String[] pathParts;
		if (path.startsWith("/")) {
			pathParts = path.substring(1).split("/");
		} else {
			pathParts = path.split("/");
		}

		return pathParts;
	}


	/**
	 * Each route supplies one anonymous subclass. params is the operation input; sdsRequest is
	 * either passed through untouched or used by the handler to carry request properties to the
	 * resource.
	 */
	static private abstract class SDSAction {
		public abstract SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception;
	}

	/**
	 * Wraps the map built by pathParamsFor without copying it. Values are the raw path segments,
	 * plus "format".
	 */
	static private class PathParams {
		private final Map<String, String> params;

		public PathParams(Map<String, String> pathParams) {
			this.params = pathParams;
		}

		/**
		 * Integer.valueOf is unboxed to int. An absent key passes null and throws
		 * NumberFormatException, as does a value such as "abc"; inside an action, handle turns
		 * either into a 500.
		 */
		public int getInteger(String key) {
			return Integer.valueOf(this.params.get(key));
		}

		/**
		 * Returns null when the key was not captured; callers pass the result on without checking
		 * it.
		 */
		public String getString(String key) {
			return this.params.get(key);
		}
	}

	/**
	 * A null array is ignored because optJSONArray returns null when "layers" or "tables" is
	 * missing. getJSONObject throws JSONException if an element is not an object.
	 */
	private static void updateCurrentVersion(JSONArray ja) {
		if (ja == null) {
			return;
		}
		for (int i=0; i < ja.length(); i++) {
			org.json.JSONObject jo = ja.getJSONObject(i);
			updateCurrentVersion(jo);
		}
	}

	/**
	 * optDouble returns NaN for a missing or non-numeric currentVersion, and NaN > 0.0 is false,
	 * so such objects are left as they are, and so are zero and negative versions.
	 */
	private static void updateCurrentVersion(org.json.JSONObject jo) {
		if (jo == null) {
			return;
		}
		
		double d = jo.optDouble("currentVersion");
		if (d > 0.0) {
			// English locale fixes '.' as the decimal separator whatever the JVM's default locale
			// is. With at least one fraction digit, 11 becomes "11.0" and 10.91 stays "10.91"; the
			// number instance keeps at most three fraction digits.
			NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
			f.setMinimumFractionDigits(1);
			// org.json writes a JSONString's text as-is, without quotes, so the value stays a JSON
			// number; a plain double 11.0 would be printed by org.json as 11. d and f are
			// effectively final locals captured by the anonymous class.
			jo.put("currentVersion", new JSONString() {
			
			

				@Override
				public String toJSONString() {
					return f.format(d);
				}
			});
		}
	}
	
	
	

	static {
		/*
		 * Each route maps an operation name and a resource path to an action.
		 * Path segments starting with ':' are captured as path parameters; the operation "*" matches any operation.
		 * The request's output format is always available as the "format" path parameter.
         */
		addRoute("query", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        // Service-level query across layers: returnGeometry defaults to true and the other
		        // flags to false. The returned object's text is sent as UTF-8.
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceResource.query(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(),
		        		params.optString("layerDefs"), params.optString("geometry"), params.optString("geometryType"), params.optString("inSR"), params.optString("spatialRel"), params.optString("time"), 
		        		params.optString("outSR"), params.optString("gdbVersion"), params.optBoolean("returnGeometry", true), params.optString("maxAllowableOffset"), params.optBoolean("returnIdsOnly"), 
		        		params.optBoolean("returnUniqueIdsOnly"), params.optBoolean("returnCountOnly"), params.optBoolean("returnZ"), params.optBoolean("returnM"), params.optString("geometryPrecision")).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));
		        return sdsResponse;
			}
		});

		// Service-level applyEdits returns the resource's SDSResponse directly. rollbackOnFailure
		// and returnEditResults default to true, and useGlobalIds, useUniqueIds and async to
		// false.
		addRoute("applyEdits", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        return featureServiceResource.applyEdits(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(),
		        		serverConnectionInfo.getBaseUrl(), params.optString("edits"), params.optString("editsUploadId"), params.optString("editsUploadFormat"), 
		        		params.optBoolean("rollbackOnFailure", true), params.optBoolean("useGlobalIds"), params.optBoolean("useUniqueIds"), 
		        		params.optBoolean("async"), params.optBoolean("returnEditResults", true));
			}
		});

		// The replica call also gets the GP server URL, referer and token from the connection
		// info, because replica work goes through the GP server path set in handle.
		addRoute("createReplica", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceResource.createReplica(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(),
		        		serverConnectionInfo.getGpServerUrl(), serverConnectionInfo.getReferer(), serverConnectionInfo.getToken(), null, null, null, serverConnectionInfo.getBaseUrl(),
		        		serverConnectionInfo.isPortal(), params.optString("replicaName"), params.optString("layers"), params.optString("layerQueries"), params.optString("geometry"), 
		        		params.optString("geometryType"), params.optString("inSR"), params.optString("replicaSR"), 
		        		params.optString("transportType"), params.optBoolean("returnAttachments"), params.optBoolean("returnAttachmentDataByURL"), 
		        		params.optBoolean("async"), params.optString("syncModel"), params.optString("dataFormat"), params.optString("replicaOptions"), params.optString("targetType"),
		        		params.optString("attachmentsSyncDirection"), params.optString("syncDirection")).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));      
		        return sdsResponse;
			}
		});

		// The upload id is read as "editsUploadId" first; when that gives an empty string, the
		// "editsUploadID" spelling is used instead. rollbackOnFailure defaults to false here,
		// whereas service applyEdits defaults it to true.
		addRoute("synchronizeReplica", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceResource.synchronizeReplica(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
		        		serverConnectionInfo.getGpServerUrl(), serverConnectionInfo.getReferer(), serverConnectionInfo.getToken(), null, null, null, 
		        		serverConnectionInfo.getBaseUrl(), serverConnectionInfo.getPrivileges(), serverConnectionInfo.isPortal(), params.optString("replicaID"),
		        		params.optString("replicaServerGen"), params.optString("replicaServerSibGen"), params.optString("transportType"), params.optBoolean("closeReplica"), 
		        		params.optBoolean("returnIdsForAdds"), params.optString("edits"), params.optBoolean("returnAttachmentDataByURL"), params.optBoolean("async"), 
		        		params.optString("syncDirection"), params.optString("syncLayers"), params.optString("editsUploadId").isEmpty() ? 
                        params.optString("editsUploadID"): params.optString("editsUploadId"), 
                        params.optString("editsUploadFormat"), params.optString("dataFormat"),
                        params.optBoolean("rollbackOnFailure", false)).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));            
		        return sdsResponse;
			}
		});

		// Matches only an empty operation name on the exact resource "replicas"; a replica id in
		// the path instead selects the "replicas/:replicaID" route.
		addRoute("", "replicas", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource restFeatureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = restFeatureServiceResource.listReplicas(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getGpServerUrl(),
		        		serverConnectionInfo.getReferer(), serverConnectionInfo.getToken(), null, null, null, serverConnectionInfo.getBaseUrl(), serverConnectionInfo.isPortal()).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));
		        return sdsResponse;
			}
		});

		// Both the "layers" and "tables" arrays go through updateCurrentVersion before
		// serialisation, so each entry's version keeps its fraction digit; a missing array is
		// skipped.
		addRoute("", "layers", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceResource restFeatureServiceResource = new RestFeatureServiceResource();
				SDSResponse sdsResponse = new SDSResponse();
				org.json.JSONObject jsonResponse = restFeatureServiceResource.layers(PORTAL_TID, serviceName);
				updateCurrentVersion(jsonResponse.optJSONArray("layers"));
				updateCurrentVersion(jsonResponse.optJSONArray("tables"));
				sdsResponse.setResponseBytes(jsonResponse.toString().getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The service-level views and sources routes take the same arguments, with the base URL
		// passed before the service name.
		addRoute("", "views", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureServiceResource.views(PORTAL_TID, serverConnectionInfo.getBaseUrl(), serviceName, serverConnectionInfo.getUserName(), 
						serverConnectionInfo.isAdminOrOwner()).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		addRoute("", "sources", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureServiceResource.sources(PORTAL_TID, serverConnectionInfo.getBaseUrl(), serviceName, serverConnectionInfo.getUserName(), 
						serverConnectionInfo.isAdminOrOwner()).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The replica id comes from the operation input under "replicaID", not from the path;
		// getString is used instead of optString for that key.
		addRoute("unregisterReplica", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceReplicaResource restFeatureServiceReplicaResource = new RestFeatureServiceReplicaResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = restFeatureServiceReplicaResource.unregister(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
						serverConnectionInfo.getGpServerUrl(), serverConnectionInfo.getReferer(), serverConnectionInfo.getToken(), null, null, null, serverConnectionInfo.getBaseUrl(), 
						serverConnectionInfo.isPortal(), params.getString(REPLICA_ID)).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Same resource class as unregisterReplica, but the id is taken from the path segment
		// after "replicas".
		addRoute("", "replicas/:" + REPLICA_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceReplicaResource restFeatureServiceReplicaResource = new RestFeatureServiceReplicaResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = restFeatureServiceReplicaResource.describe(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
						serverConnectionInfo.getGpServerUrl(), serverConnectionInfo.getReferer(), serverConnectionInfo.getToken(), null, null, null, serverConnectionInfo.getBaseUrl(),
						serverConnectionInfo.isPortal(), pathParams.getString(REPLICA_ID)).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The "*" operation lets any operation name on a jobs path, including the empty one, reach
		// jobStatus; the job id is the captured path segment.
		addRoute("*", "jobs/:" + JOB_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceJobResource featureServiceJobsResource = new RestFeatureServiceJobResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceJobsResource.jobStatus(PORTAL_TID, serviceName, serverConnectionInfo.getBaseUrl(), serverConnectionInfo.getGpServerUrl(), serverConnectionInfo.getReferer(), 
		        		serverConnectionInfo.getBaseUrl(), serverConnectionInfo.getToken(), null, null, null, pathParams.getString(JOB_ID)).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));      
				return sdsResponse;
			}
		});

		// A layer description with no operation name. returnUpdates defaults to false, and
		// currentVersion on the returned object is normalised.
		addRoute("", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				org.json.JSONObject jsonResponse = featureLayerResource.describe(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), params.optBoolean("returnUpdates"));
				updateCurrentVersion(jsonResponse);
				sdsResponse.setResponseBytes(jsonResponse.toString().getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Property-bag handler: the esri input object is serialised and reparsed as an org.json
		// object, and the server-side values are then added. put replaces any same-named keys from
		// the client, so userName or tid in the input is overwritten. layerId is stored as an int,
		// and the bag must be set on sdsRequest before query reads it.
		addRoute("query", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.query(sdsRequest);
		    }	
		});

		// Same property bag as layer query, with baseUrl added.
		addRoute("queryDateBins", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("baseUrl", serverConnectionInfo.getBaseUrl())
		        		.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryDateBins(sdsRequest);
			}
		});

		// Identical bag to queryDateBins, including baseUrl; only the resource method differs.
		addRoute("queryBins", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("baseUrl", serverConnectionInfo.getBaseUrl())
		        		.put("format", pathParams.getString("format"));		        		
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryBins(sdsRequest);
			}
		});

		// Service-level property bag: no layerId, but baseUrl is included.
		addRoute("extractChanges", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("baseUrl", serverConnectionInfo.getBaseUrl())
		        		.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        		
		        return featureServiceResource.extractChanges(sdsRequest);
			}
		});

		// Layer-level edits: rollbackOnFailure and returnEditResults default to true, and
		// useUniqueIds and async to false.
		addRoute("applyEdits", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.applyEdits(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
						serverConnectionInfo.getPrivileges(), serverConnectionInfo.getBaseUrl(), params.optString("adds"), params.optString("updates"), params.optString("deletes"), 
						params.optString("attachments"), params.optString("editsUploadId"), params.optString("editsUploadFormat"), params.optBoolean("rollbackOnFailure", true), params.optBoolean("useGlobalIds"), 
						params.optBoolean("useUniqueIds", false), params.optBoolean("async"), params.optBoolean("returnEditResults", true));
			}
		});

		// Same bag as layer query, without baseUrl.
		addRoute("queryRelatedRecords", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("format", pathParams.getString("format"));        		
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryRelatedRecords(sdsRequest);
			}
		});

		// Same bag as layer query plus baseUrl.
		addRoute("queryAnalytic", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("baseUrl", serverConnectionInfo.getBaseUrl())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
 		        		.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryAnalytic(sdsRequest);
			}
		});

		// Layer-level estimates need only the service, user and layer id; the operation input is
		// not read.
		addRoute("getEstimates", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.getEstimates(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), pathParams.getInteger(LAYER_ID));
			}
		});

		// Service-level estimates take an optional "layers" string instead of a path layer id.
		addRoute("getEstimates", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
				return featureServiceResource.getEstimates(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), params.optString("layers"));
			}
		});

		// async defaults to false, and the renderer definition is passed as raw text in
		// "classificationDef".
		addRoute("generateRenderer", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureLayerResource.generateRenderer(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
						params.optString("classificationDef"), params.optString("gdbVersion"), params.optString("where"), serverConnectionInfo.getBaseUrl(), params.optBoolean("async", false)).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Unlike most layer calls, the base URL is passed first; rollbackOnFailure defaults to
		// true.
		addRoute("addFeatures", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.addFeatures(serverConnectionInfo.getBaseUrl(), PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
						serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), params.optString("features"), params.optBoolean("rollbackOnFailure", true));
			}
		});

		// Features can be selected by objectIds, uniqueIds, where or geometry. rollbackOnFailure
		// and returnDeleteResults default to true, and async and useUniqueIds to false.
		addRoute("deleteFeatures", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.deleteFeatures(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
						serverConnectionInfo.getPrivileges(), serverConnectionInfo.getBaseUrl(), params.optString("objectIds"), params.optString("uniqueIds"), params.optString("where"), 
						params.optString("geometry"), params.optString("inSR"), params.optString("spatialRel"), params.optBoolean("rollbackOnFailure", true), 
						params.optBoolean("returnDeleteResults", true), params.optBoolean("async", false), params.optBoolean("useUniqueIds", false));
			}
		});

		// Base URL first, as in addFeatures; useUniqueIds defaults to false and rollbackOnFailure
		// to true.
		addRoute("updateFeatures", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.updateFeatures(serverConnectionInfo.getBaseUrl(), PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
						serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), params.optString("features"), params.optBoolean("useUniqueIds", false), params.optBoolean("rollbackOnFailure", true));
			}
		});

		// calcExpression and where are passed through unparsed, and async defaults to false.
		addRoute("calculate", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				return featureLayerResource.calculate(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
						serverConnectionInfo.getPrivileges(), serverConnectionInfo.getBaseUrl(), params.optString("calcExpression"), params.optString("where"), params.optBoolean("async", false));
			}
		});

		// "sql" and "sqlType" are read with getString, not optString, so they are treated as
		// required keys.
		addRoute("validateSQL", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureLayerResource.validate(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), params.getString("sql"), params.getString("sqlType")).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The format here is read from the operation input's "format" key, not from the "format"
		// path parameter that pathParamsFor fills from the output format.
		addRoute("", "layers/:" + LAYER_ID + "/lod", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestLODResource lodResource = new RestLODResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = lodResource.describe(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), params.optString("format")).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Layer views; the layer id is the only path value used.
		addRoute("", "layers/:" + LAYER_ID + "/views", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureLayerResource.views(PORTAL_TID, serverConnectionInfo.getBaseUrl(), serviceName, pathParams.getInteger(LAYER_ID), 
						serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner()).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Mirrors the layer views route, calling sources with the same arguments.
		addRoute("", "layers/:" + LAYER_ID + "/sources", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureLayerResource.sources(PORTAL_TID, serverConnectionInfo.getBaseUrl(), serviceName, pathParams.getInteger(LAYER_ID), 
						serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner()).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The feature id stays a string, while the layer id is parsed to an int. The format
		// argument is fixed to "json" whatever the request's output format is.
		addRoute("", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureResource.describeFeature(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString(FEATURE_ID), 
						serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), "json").toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// Makes the same call with the same arguments as the plain feature route, so a htmlPopup
		// request gets the feature's JSON description.
		addRoute("", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID + "/htmlPopup", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureResource.describeFeature(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString(FEATURE_ID), 
						serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), "json").toString();				
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// returnMetadata defaults to false; the attachment list's text is sent as UTF-8.
		addRoute("", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID + "/attachments", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				SDSResponse sdsResponse = new SDSResponse();
				String response = featureResource.listAttachments(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString(FEATURE_ID), 
						serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), params.optBoolean("returnMetadata", false)).toString();				
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// When the input has an "attachment" object, its uploadedFilePath is opened as a stream
		// and its contentType and clientFileName are passed along. Without it, all three arguments
		// are null and only uploadId and keywords come from the input.
		addRoute("addAttachment", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				InputStream attachment = null;
				JSONObject attachmentInfo = null;
				try {
					if (params.has("attachment")) {
				        attachmentInfo = params.getJSONObject("attachment");
						// FileInputStream throws FileNotFoundException if the path cannot be
						// opened, which handle reports as a 500.
						attachment = new FileInputStream(attachmentInfo.getString("uploadedFilePath"));
					}
					return featureResource.addAttachment(serverConnectionInfo.getBaseUrl(), PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
							serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), pathParams.getString(FEATURE_ID), attachmentInfo != null ? attachmentInfo.optString("contentType") : null, 
							attachmentInfo != null ? attachmentInfo.optString("clientFileName") : null, attachment, params.optString("uploadId"), params.optString("keywords"));
				} finally {
					// The stream is closed here after addAttachment returns or throws, so the
					// resource must finish reading it inside that call.
					if (attachment != null) {
						attachment.close();
					}
				}
			}
		});

		// Same stream handling as addAttachment. The attachment id to replace comes from the
		// operation input via optInt, not from the path.
		addRoute("updateAttachment", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				InputStream attachment = null;
				JSONObject attachmentInfo = null;
				try {
					if (params.has("attachment")) {
						attachmentInfo = params.optJSONObject("attachment");
						attachment = new FileInputStream(attachmentInfo.getString("uploadedFilePath"));
					}
					return featureResource.updateAttachment(serverConnectionInfo.getBaseUrl(), PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
							serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), pathParams.getString(FEATURE_ID), params.optInt(ATTACHMENT_ID), 
							attachmentInfo != null ? attachmentInfo.optString("contentType") : null, attachmentInfo != null ? attachmentInfo.optString("clientFileName") : null, 
							attachment, params.optString("uploadId"), params.optString("keywords"));
				} finally {
					if (attachment != null) {
						attachment.close();
					}
				}
			}
		});

		// attachmentIds is passed as the raw input string, and rollbackOnFailure defaults to true.
		addRoute("deleteAttachments", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureResource featureResource = new RestFeatureResource();
				return featureResource.deleteAttachments(serverConnectionInfo.getBaseUrl(), PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), 
						serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(), pathParams.getString(FEATURE_ID), params.optString("attachmentIds"), params.optBoolean("rollbackOnFailure", true));
			}
		});

		// The "w" argument is null when the input has no "w" key, or that key's int when present.
		// Format comes from the path parameters, that is, from the request's output format.
		addRoute("", "layers/:" + LAYER_ID + "/features/:" + FEATURE_ID + "/attachments/:" + ATTACHMENT_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestAttachmentResource restAttachmentResource = new RestAttachmentResource();
		        return restAttachmentResource.describe(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString(FEATURE_ID), 
		        		pathParams.getInteger(ATTACHMENT_ID), serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), params.has("w") ? params.optInt("w") : null, pathParams.getString("format"));
			}
		});

		// Service-level append: upsert, useGlobalIds and rollbackOnFailure default to false.
		addRoute("append", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceResource.append(PORTAL_TID, serviceName, serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), serverConnectionInfo.getPrivileges(),
		        		serverConnectionInfo.getBaseUrl(), params.optString("layers"), params.optString("layerMappings"), params.optString("appendSourceFilter"), params.optString("edits"), 
		        		params.optBoolean("upsert", false), params.optBoolean("useGlobalIds", false), params.optString("appendUploadId"), params.optString("appendItemId"), params.optString("portalItemUrl"), 
		        		params.optString("portalToken"), params.optString("serverKey"), params.optString("appendUploadFormat"), params.optBoolean("rollbackOnFailure", false)).toString();				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
		        return sdsResponse;
			}
		});

		// Layer-level append: updateGeometry defaults to true, and every other boolean flag here
		// defaults to false.
		addRoute("append", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureLayerResource.append(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), serverConnectionInfo.getUserName(), serverConnectionInfo.isAdminOrOwner(), 
		        		serverConnectionInfo.getPrivileges(), serverConnectionInfo.getBaseUrl(), params.optString("sourceTableName"), params.optString("fieldMappings"), 
		        		params.optString("edits"), params.optString("appendSourceInfo"), params.optBoolean("upsert", false), params.optBoolean("skipInserts", false), params.optBoolean("skipUpdates", false), 
		        		params.optBoolean("skipDeletes", false), params.optBoolean("useGlobalIds", false), params.optBoolean("updateGeometry", true), params.optBoolean("truncateExisting", false), 
		        		params.optString("layerMappings"), params.optString("appendSourceFilter"), params.optString("appendFields"), params.optString("upsertMatchingField"), 
		        		params.optString("appendUploadId"), params.optString("appendItemId"), params.optString("portalItemUrl"), params.optString("portalToken"), params.optString("serverKey"), 
		        		params.optString("appendUploadFormat"), params.optString("appendAttachmentsInfo"), params.optBoolean("rollbackOnFailure", false)).toString();
				sdsResponse.setResponseBytes(response.getBytes(UTF_8));
		        return sdsResponse;
			}
		});

		// Same bag as layer query, without baseUrl.
		addRoute("queryTopFeatures", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryTopFeatures(sdsRequest);
			}
		});

		// Same bag as layer query, with baseUrl added.
		addRoute("queryAttachments", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
		        org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put(LAYER_ID, pathParams.getInteger(LAYER_ID))
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("baseUrl", serverConnectionInfo.getBaseUrl())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("format", pathParams.getString("format"));        		
		        sdsRequest.setRequestProperties(jsonObj);
		        return featureLayerResource.queryAttachments(sdsRequest);
		    }	
		});

		// Uses a static resource method; a null result sets null response bytes instead of failing
		// on getBytes.
		addRoute("metadata", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				String response = RestFeatureLayerResource.getLayerMetadata(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID));
				SDSResponse sdsResponse = new SDSResponse();
				sdsResponse.setResponseBytes(response == null ? null : response.getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// async defaults to true here, unlike the other layer operations, where it defaults to
		// false.
		addRoute("updateLayerMetadata", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureLayerResource featureLayerResource = new RestFeatureLayerResource();
				SDSResponse sdsResponse = new SDSResponse();
				org.json.JSONObject response = featureLayerResource.updateLayerMetadata(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID),
						serverConnectionInfo.getBaseUrl(), params.optString("metadata"), params.optBoolean("async", true));
				sdsResponse.setResponseBytes(response.toString().getBytes(UTF_8));
				return sdsResponse;
			}
		});

		// The serverGen resource gets a service-level property bag with no layerId and no baseUrl.
		addRoute("", "serverGen", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				// Compression is turned off on the request before the resource builds its response
				// from that same request.
				sdsRequest.setCompressResponse(false);
				RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
				org.json.JSONObject jsonObj = new org.json.JSONObject(params.toString());
				jsonObj.put("tid", PORTAL_TID);
		        jsonObj.put("featureServiceName", serviceName);
		        jsonObj.put("userName", serverConnectionInfo.getUserName());
		        jsonObj.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner());
		        jsonObj.put("portalPrivileges", serverConnectionInfo.getPrivileges());
		        jsonObj.put("format", pathParams.getString("format"));
		        sdsRequest.setRequestProperties(jsonObj);
		        SDSResponse sdsResponse = featureServiceResource.serverGen(sdsRequest);
		        return sdsResponse;
			}
		});

		// Only the output format is passed; the operation input is not read.
		addRoute("", "relationships", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
		        RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        SDSResponse sdsResponse = new SDSResponse();
		        String response = featureServiceResource.relationships(PORTAL_TID, serviceName, pathParams.getString("format")).toString();
		        sdsResponse.setResponseBytes(response.getBytes(UTF_8));      
		        return sdsResponse;					
			}
		});

		// Service-level contingent values use a property bag set inline on sdsRequest, with no
		// layerId.
		addRoute("queryContingentValues", "", new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				RestFeatureServiceResource featureServiceResource = new RestFeatureServiceResource();
		        sdsRequest.setRequestProperties(new org.json.JSONObject(params.toString())
		        		.put("tid", PORTAL_TID)
		        		.put("featureServiceName", serviceName)
		        		.put("userName", serverConnectionInfo.getUserName())
		        		.put("adminOrOwner", serverConnectionInfo.isAdminOrOwner())
		        		.put("portalPrivileges", serverConnectionInfo.getPrivileges())
		        		.put("format", pathParams.getString("format")));
		        return featureServiceResource.queryContingentValues(sdsRequest);
			}
		});		

		// Returns the resource's SDSResponse directly, using only the layer id and the output
		// format.
		addRoute("contingentValues", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				return new RestFeatureLayerResource().contingentValues(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString("format"));
			}
		});		

		// Same shape as contingentValues, calling fieldGroups instead.
		addRoute("fieldGroups", "layers/:" + LAYER_ID, new SDSAction(){
			@Override
			public SDSResponse handleRequest(String serviceName, PathParams pathParams, JSONObject params, ServerConnectionInfo serverConnectionInfo, SDSRequest sdsRequest) throws Exception {
				return new RestFeatureLayerResource().fieldGroups(PORTAL_TID, serviceName, pathParams.getInteger(LAYER_ID), pathParams.getString("format"));
			}
		});		
		
		

	}



}
