/*
 * Routes feature-service REST requests to custom-data service and layer resources. handle joins
 * the request's resource and operation into a path, takes the first registered route whose regex
 * matches that whole path, reads the layer id from the resource, and calls that route's action.
 * Routes are registered once in the static block. Each action is a single shared instance that
 * keeps the current user and service name in thread-locals. Edit actions authenticate the caller
 * before checking privileges. Exceptions from actions become HttpException, with the status taken
 * from the original exception, from a JSON error body in the message, or set to 500.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.GISServiceTypes;
import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;
import com.esri.arcgis.discovery.plugins.customdata.service.CdfFeatureLayerResource;
import com.esri.arcgis.discovery.plugins.customdata.service.CdfFeatureServiceResource;
import com.esri.arcgis.discovery.plugins.customdata.utils.StringUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.discovery.app.logging.SimpleLogCode;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.client.AGSRequest;
import com.esri.rf.HttpException;
import com.esri.rf.util.RUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CustomdataRestRouter {

    /**
     * Filled only by the static block. Matching covers the whole path and the five patterns never
     * match the same path, so the HashSet's iteration order does not change which route is chosen.
     */
    private static final Set<RouteEntry> routes = new HashSet<>();

    /**
     * Service type string handed to every resource the actions construct.
     */
    private static final String SERVICE_TYPE = GISServiceTypes.FeatureServer.toString();

    /**
     * Service-level "layers" route. It describes the service's layers with no authentication step.
     */
    private static final CustomdataAction layersRequestHandler = new CustomdataAction() {

        @Override
        public CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception {
            CdfFeatureServiceResource cdfService = new CdfFeatureServiceResource(serviceName, SERVICE_TYPE, configProps, connectionProps, headers, httpMethod);
            return cdfService.layers(operationParams, serviceCapabilities);
        }
    };

    /**
     * authorizeEdit runs before the resource is built, so a missing token (499) or missing edit
     * privilege (403) stops the request before any edit is attempted.
     */
    private static final CustomdataAction serviceApplyEditsRequestHandler = new CustomdataAction() {

        @Override
        public CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception {
            authorizeEdit(token, referrer, securityProvider);
            CdfFeatureServiceResource cdfService = new CdfFeatureServiceResource(serviceName, SERVICE_TYPE, configProps, connectionProps, headers, httpMethod);
            return cdfService.applyEdits(operationParams);
        }
    };

    /**
     * Route with an empty operation, so a path such as "layers/3" describes layer "3".
     */
    private static final CustomdataAction layerRequestHandler = new CustomdataAction() {

        @Override
        public CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception {
            CdfFeatureLayerResource cdfLayer = new CdfFeatureLayerResource(serviceName, SERVICE_TYPE, configProps, connectionProps, headers, resourceId, httpMethod);
            return cdfLayer.describe(operationParams, serviceCapabilities);
        }
    };

    /**
     * Runs the layer's "query" operation with the request parameters, which include "f".
     */
    private static final CustomdataAction queryRequestHandler = new CustomdataAction() {

        @Override
        public CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception {
            CdfFeatureLayerResource featureLayerResource = new CdfFeatureLayerResource(serviceName, SERVICE_TYPE, configProps, connectionProps, headers, resourceId, httpMethod);
            return featureLayerResource.operation("query", operationParams);
        }
    };

    private static final CustomdataAction layerApplyEditsRequestHandler = new CustomdataAction() {

        @Override
        public CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception {
            // Same authorization as the service-level applyEdits, applied per layer.
            authorizeEdit(token, referrer, securityProvider);

            CdfFeatureLayerResource featureLayerResource = new CdfFeatureLayerResource(serviceName, SERVICE_TYPE, configProps, connectionProps, headers, resourceId, httpMethod);
            return featureLayerResource.operation("applyEdits", operationParams);
        }
    };

    static {
        // An empty resource regex is stored as null, so these service-level routes match bare
        // paths such as "layers" and give a null resource id.
        addRoute("", "layers", layersRequestHandler);
        addRoute("", "applyEdits", serviceApplyEditsRequestHandler);

        // getResourceId reads the named group layerId. Only decimal ids match, so "layers/abc"
        // finds no route.
        String layerResourceRegex = "layers/(?<layerId>[0-9]+)";
        addRoute(layerResourceRegex, "", layerRequestHandler);
        addRoute(layerResourceRegex, "query", queryRequestHandler);
        addRoute(layerResourceRegex, "applyEdits", layerApplyEditsRequestHandler);
    }

    /**
     * Example: resource "/layers/2" with operation "query" builds the path "layers/2/query". That
     * path selects queryRequestHandler, and "2" is passed as resourceId.
     */
    public CustomdataResponse handle(final String servicePath, final AGSRequest request, final JSONObject config, final JSONObject conn, final Map<String, String> headers) {
        String serviceName = getServiceName(servicePath);
        String operation = request.getOperationName();
        String resource = request.getResourceName();
        String capabilities = request.getCapabilities();

        // Runs before route lookup. An applyEdits request in any letter case is refused with 400
        // unless the capabilities contain "editing".
        if (!hasEditingCapability(capabilities) && operation.equalsIgnoreCase("applyedits")) {
            throw new HttpException(400, "This operation is not supported.");
        }

        String httpMethod = request.getRequestMethod();
        // Each of these is null when the request carries no env properties.
        String token = getEnvParam(request, "token");
        String referer = getEnvParam(request, "referer");
        String securityProvider = getEnvParam(request, "securityProvider");
        JSONObject restParams = getRestParams(request);
        String requestPath = buildRequestPath(resource, operation);

        // Called outside the try block, so an unmatched path surfaces as a plain RuntimeException,
        // not an HttpException. Route patterns are matched case-sensitively.
        RouteEntry route = lookupRouteForRequest(requestPath);
        // Uses the unstripped resource string; find() tolerates the leading slash.
        String resourceId = route.getResourceId(resource);
        CustomdataAction handler = route.getRequestHandler();

        try {
            // The handler instance is shared, so the service name and the user are kept per thread:
            // this service name stays set on this thread until its next request sets it again.
            handler.setServiceName(serviceName);
            CustomdataResponse response = handler.handleRequest(serviceName, config, conn, headers, resourceId, httpMethod, capabilities, restParams, token, referer, securityProvider);
            return response;
        } catch (Exception e) {
            if (e instanceof HttpException) {
                // Rebuilds the exception with the same status and message and keeps the original
                // as its cause.
                throw new HttpException(((HttpException) e).getErrorCode(), e.getLocalizedMessage(), e);
            } else if (isCdfGeoServicesError(e)) {
                // A message shaped like {"error":{"code":404,"message":"..."}} becomes an
                // HttpException with status 404.
                throw transformToHttpException(e);
            } else {
                throw new HttpException(500, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * The env properties JSON is parsed again for each key requested.
     */
    private String getEnvParam(AGSRequest request, String key) {
        String envPropertiesString = request.getEnvProperties();
        if (envPropertiesString == null) {
            return null;
        }
        JSONObject json = new JSONObject(request.getEnvProperties());
        return json.optString(key);
    }

    /**
     * Adds the output format under "f" to the operation input, alongside the other REST
     * parameters.
     */
    private JSONObject getRestParams(AGSRequest request) {
        JSONObject arcgisRestParams = request.getOperationInput();
        arcgisRestParams.put("f", request.getOutputFormat());
        return arcgisRestParams;
    }

    private static String getServiceName(String servicePath) {
        // Element 1 of the returned array is the service name passed to the actions.
        String[] folderService = RUtil.splitServiceName(servicePath);
        return folderService[1];
    }

    /**
     * Joins the parts the same way RouteEntry joins its regexes, so paths and patterns line up.
     * Examples: (null, "layers") gives "layers", ("/layers/0", "") gives "layers/0", and both
     * empty gives "".
     */
    private String buildRequestPath(String requestResource, String requestOperation) {
        String resource = getResource(requestResource);
        String operation = StringUtil.isEmpty(requestOperation) ? null : requestOperation;

        if (resource == null && operation == null) {
            return "";
        } else if (resource != null && operation != null) {
            return resource + "/" + operation;
        } else if (operation == null) {
            return resource;
        } else {
            return operation;
        }
    }

    /**
     * Removes only one leading slash; an empty or null resource gives null.
     */
    private String getResource(String requestResource) {
        if (StringUtil.isEmpty(requestResource)) {
            return null;
        } else if (requestResource.charAt(0) == '/') {
            return requestResource.substring(1);
        } else {
            return requestResource;
        }
    }

    /**
     * Any parse failure, including plain-text messages, yields false, so those exceptions fall
     * through to the 500 branch.
     */
    private boolean isCdfGeoServicesError(Exception ex) {
        String message = ex.getMessage();
        try {
            JSONObject json = new JSONObject(message);
            return json.has("error");
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasEditingCapability(String capabilities) {
        // Case-insensitive substring test, so "Query,Editing" passes.
        return capabilities.toLowerCase().contains("editing");
    }

    private HttpException transformToHttpException(Exception ex) {
        String exMessage = ex.getMessage();
        // Relies on the shape that isCdfGeoServicesError has already confirmed: an "error" object
        // holding an integer "code".
        JSONObject error = new JSONObject(exMessage).getJSONObject("error");
        String message = getMessage(error);
        return new HttpException(error.getInt("code"), message);
    }

    /**
     * Falls back to the first "details" entry when "message" is empty, then to "". Example:
     * {"message":"","details":["Invalid field"]} gives "Invalid field".
     */
    private String getMessage(JSONObject json) {
        String message = json.getString("message");
        if (!message.isEmpty()) return message;
        String details = getDetails(json);
        return details != null ? details : "";
    }

    private String getDetails(JSONObject json) {
        JSONArray details = json.optJSONArray("details");
        if (details != null && details.length() != 0) return details.get(0).toString();
        return null;
    }

    private static void addRoute(String resourceRegex, String operation, CustomdataAction action) {
        routes.add(new RouteEntry(resourceRegex, operation, action));
    }

    /**
     * Returns the first entry whose full-path regex matches.
     */
    private RouteEntry lookupRouteForRequest(String requestPath) {
        for (RouteEntry route : routes) {
            if (route.routeMatchesRequest(requestPath)) {
                return route;
            }
        }
        throw new RuntimeException("route not found. \"" + requestPath);
    }

    /**
     * Pairs a route's resource regex, used to extract the layer id, with the regex that must match
     * the whole request path.
     */
    private static class RouteEntry {

        private final CustomdataAction requestHandler;
        private final String resourceRegex;
        private final String pathRegex;

        public RouteEntry(String resourceRegex, String operation, CustomdataAction action) {
            this.resourceRegex = StringUtil.isEmpty(resourceRegex) ? null : resourceRegex;
            // The "$" is used only when there is no resource part. Because Pattern.matches needs
            // the whole string to match, both forms behave alike.
            String operationRegex = StringUtil.isEmpty(operation) ? null : operation + "$";
            this.requestHandler = action;

            if (this.resourceRegex == null && operationRegex == null) {
                this.pathRegex = "";
            } else if (this.resourceRegex != null && operationRegex != null) {
                // Example: ("layers/(?<layerId>[0-9]+)", "query") gives
                // "layers/(?<layerId>[0-9]+)/query".
                this.pathRegex = resourceRegex + "/" + operation;
            } else if (operationRegex == null) {
                this.pathRegex = resourceRegex;
            } else {
                this.pathRegex = operationRegex;
            }
        }

        private boolean routeMatchesRequest(String requestPath) {
            // Compiles the pattern on every call and requires a match of the entire path.
            return Pattern.matches(pathRegex, requestPath);
        }

        public CustomdataAction getRequestHandler() {
            return requestHandler;
        }

        /**
         * Returns null for service-level routes. Otherwise it returns the layerId group of the
         * first match, so "/layers/12" gives "12". Every resource regex registered here declares
         * that group.
         */
        public String getResourceId(String requestResource) {
            if (resourceRegex == null) {
                return null;
            }
            Pattern r = Pattern.compile(resourceRegex);
            Matcher m = r.matcher(requestResource);
            return m.find() ? m.group("layerId") : null;
        }
    }

    /**
     * Each subclass has one instance shared by all threads, so per-request state lives in the two
     * ThreadLocals. The security config is loaded once, in the constructor.
     */
    private static abstract class CustomdataAction {

        private final ThreadLocal<JSONObject> user = new ThreadLocal<>();
        private SecurityConfig securityConfig;
        private final ThreadLocal<String> serviceName = new ThreadLocal<>();

        public void setServiceName(String serviceName) {
            this.serviceName.set(serviceName);
        }

        public CustomdataAction() {
            try {
                // Runs during the router's static initialization. If the config store raises
                // AdminException, securityConfig is left null.
                securityConfig = SiteManager.getInstance().getSecurityManager().getConfigStore().getSecurityConfig();
            } catch (AdminException e) {
                securityConfig = null;
            }
        }

        public abstract CustomdataResponse handleRequest(String serviceName, JSONObject configProps, JSONObject connectionProps, Map<String, String> headers, String resourceId, String httpMethod, String serviceCapabilities, JSONObject operationParams, String token, String referrer, String securityProvider) throws Exception;

        /**
         * Providers named "standalone" skip authentication. All other providers need a non-empty
         * token, and the user looked up with it is stored for this thread.
         */
        public void authenticateRequest(String token, String referrer, String securityProvider) {
            if (Objects.equals(securityProvider, "standalone")) {
                return;
            }
            validateAuthenticatedRequest(token);
            this.user.set(getRequestUser(token, referrer));
        }

        /**
         * Always returns an object. If the lookup throws, a warning is logged and the object holds
         * only the fields set before the failure. When no portal client exists, every field is
         * given null.
         */
        private JSONObject getRequestUser(String token, String referrer) {
            JSONObject user = new JSONObject();
            try {
                JSONObject userInfo = getRequestUserInfo(token, referrer);
                user.put("username", userInfo == null ? null : userInfo.opt("username"));
                user.put("groups", userInfo == null ? null : getRequestUserGroups(userInfo));
                user.put("privileges", userInfo == null ? null : userInfo.getJSONArray("privileges"));
                user.put("org", userInfo == null ? null : userInfo.opt("org"));
                user.put("role", userInfo == null ? null : userInfo.opt("role"));
            } catch (Exception e) {
                // The logger is keyed by the service name that handle set on this thread.
                Logger logger = LoggerFactory.getLogger(serviceName.get(), PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
                logger.log(Level.WARNING, new SimpleLogCode(e.getLocalizedMessage()), new String[0]);
            }
            return user;
        }

        private JSONObject getRequestUserInfo(String token, String referrer) throws AGSSecurityException {
            ArcGISPortal portalClient = ArcGISPortal.getArcGISPortal(securityConfig);
            if (portalClient == null) {
                return null;
            } else {
                return portalClient.getUserInfo(token, referrer);
            }
        }

        /**
         * Reduces each group to its id, its title and the memberType from its userMembership.
         */
        private JSONArray getRequestUserGroups(JSONObject userInfo) {
            JSONArray groups = userInfo.getJSONArray("groups");
            JSONArray userGroups = new JSONArray();

            for (int i = 0; i < groups.length(); i++) {
                org.json.JSONObject reducedGroup = new org.json.JSONObject();
                JSONObject group = groups.getJSONObject(i);
                reducedGroup.put("id", group.getString("id"))
                        .put("title", group.getString("title"))
                        .put("memberType", group.getJSONObject("userMembership").getString("memberType"));
                userGroups.put(reducedGroup);
            }

            return userGroups;
        }

        /**
         * Authentication must come first because it sets the thread's user that the privilege
         * check reads.
         */
        public void authorizeEdit(String token, String referrer, String securityProvider) {
            authenticateRequest(token, referrer, securityProvider);

            if (Objects.equals(securityProvider, "standalone")) {
                return;
            }
            if (user.get() == null) {
                throw new HttpException(403, "User does not have permissions to edit.");
            }
            // A user without a privileges array, for example one resolved without a portal, is
            // refused with 403.
            validateEditPrivileges();
        }

        private void validateEditPrivileges() {
            JSONArray privileges = user.get().optJSONArray("privileges");
            if (privileges != null) {
                boolean editPrivilegeFound = false;

                for (int i = 0; i < privileges.length(); i++) {
                    // Exact, case-sensitive comparison; the loop stops at the first hit.
                    if (privileges.getString(i).equals("features:user:edit")) {
                        editPrivilegeFound = true;
                        break;
                    }
                }

                if (editPrivilegeFound) {
                    return;
                }
            }

            throw new HttpException(403, "User does not have permissions to edit.");
        }

        private void validateAuthenticatedRequest(String token) {
            // Status 499 is returned for both null and empty tokens.
            if (token == null || StringUtil.isEmpty(token)) {
                throw new HttpException(499, "Token Required");
            }
        }
    }
}
