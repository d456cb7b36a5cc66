/*
 * Turns client AGS requests and schema requests into discovery RestRequest and SchemaRequest
 * objects, sends them to the AppServer singleton for the folder, service and type parsed from the
 * lookup name, and converts the replies back into AGS responses. Both request paths follow the
 * same failure policy. A TimeoutException fails at once. An error whose cause chain holds a
 * RemoteException gets exactly one retry. Any other error fails. Each failure passes through
 * recordStatistics, and a successful REST request also logs its response time.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.RequestTarget;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.RestResponse;
import com.esri.arcgis.discovery.SchemaRequest;
import com.esri.arcgis.discovery.SchemaResponse;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.AGSUsageTimeoutException;
import com.esri.arcgis.discovery.statistics.StatLogCode;
import com.esri.arcgis.discovery.util.ExceptionUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;
import com.esri.client.UserRoles;
import com.esri.client.util.ClientUtil;
import com.esri.rf.util.RUtil;

import java.rmi.RemoteException;
import java.util.concurrent.TimeoutException;

/**
 * An implementation of AGSService that forwards requests to the AppServer.
 */
final class DiscoveryService implements AGSService {

	private String lookupName;
	/**
	 * Classic fully qualified service name built from the three lookup-name parts; it picks the
	 * logger whenever the request carries no original configuration name and type.
	 */
	private String fqsn;

	/**
	 * These three parts come from splitting lookupName in the constructor and are passed unchanged
	 * on every AppServer call, including retries.
	 */
	private String folderName;
	private String serviceName;
	private String serviceType;

	/**
	 * Creates new DiscoveryService for a given lookup name
	 *
	 * @param lookupName - A service lookup name holding the folder, service name and service type
	 */
	DiscoveryService(String lookupName) {
		this.lookupName = lookupName;

		// The code reads indexes 0 to 2, so the split must always yield at least three parts.
		String[] nameParts = ServiceNameBuilder.splitServiceLookupName(lookupName);

		this.folderName = nameParts[0];
		this.serviceName = nameParts[1];
		this.serviceType = nameParts[2];

		this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(nameParts[0], nameParts[1], nameParts[2]);
	}

	@Override
	public AGSResponse handleRequest(AGSRequest agsRequest) {
		String sName = null;

		Logger logger = null;

		// The logger follows the originally requested configuration only when both its name and
		// type are non-empty, e.g. name "Maps/World" and type "MapServer" give
		// "Maps/World.MapServer"; otherwise the logger falls back to this service's own fqsn.
		if (!RUtil.isEmptyString(agsRequest.getOrginalRequestCfgName()) && !RUtil.isEmptyString(agsRequest.getOrginalRequestCfgType())) {
			String classicFQSN = agsRequest.getOrginalRequestCfgName() + "." + agsRequest.getOrginalRequestCfgType();
			logger = LoggerFactory.getLogger(classicFQSN, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
			sName = classicFQSN;
		} else {
			logger = LoggerFactory.getLogger(fqsn, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
			sName = fqsn;
		}

		RestRequest restRequest = toRestRequest(agsRequest);

		RestResponse restResponse = null;

		try {

			logger.log(Level.STAT, StatLogCode.REQUEST_RECEIVED);

			// First attempt
			restResponse = AppServer.getInstance().handleRequest(folderName, serviceName, serviceType, restRequest);
		} catch (TimeoutException te) {

			// A timeout is not retried; it is recorded and reported with the service name chosen
			// above.
			recordStatistics(restRequest, logger, te);

			throw new DiscoveryException("Wait time of the request to the service '" + sName + "' has expired.", te);
		} catch (Exception e) {

			// ExceptionUtil.contains checks whether a RemoteException appears in e's cause chain;
			// only that case gets a second attempt with the same restRequest object.
			if (ExceptionUtil.contains(e, RemoteException.class)) {
				try {
					// retry once more
					restResponse = AppServer.getInstance().handleRequest(folderName, serviceName, serviceType, restRequest);
				} catch (Exception e2) {
					DiscoveryMessageCode logMsg = new DiscoveryMessageCode("9031$REQUESTED_HANDLING_SERVICE_REQ", null);
					recordStatistics(restRequest, logger, e2);
					throw new DiscoveryException(logMsg.message() + ExceptionUtil.stripExceptionString(e2), e2);
				}
			} else {
				DiscoveryMessageCode logMsg = new DiscoveryMessageCode("9031$REQUESTED_HANDLING_SERVICE_REQ", null);
				recordStatistics(restRequest, logger, e);
				throw new DiscoveryException(logMsg.message() + ExceptionUtil.stripExceptionString(e), e);
			}
		}

		// A start time of 0 skips the RESPONSE_TIME statistic; otherwise milliseconds become
		// seconds, e.g. 2500 ms elapsed logs 2.5.
		if (restRequest.getStartTime() != 0) {
			logger.log(Level.STAT, StatLogCode.RESPONSE_TIME, (System.currentTimeMillis() - restRequest.getStartTime()) / 1000.0);
		}

		return fromRestResponse(restResponse);
	}

	@Override
	public AGSSchemaResponse getSchema(AGSSchemaRequest agsSchemaRequest) {
		// Unlike handleRequest, the schema path always logs under this service's fqsn and never
		// under the request's original configuration name.
		Logger l = LoggerFactory.getLogger(fqsn, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

		SchemaRequest schemaReq = toSchemaRequest(agsSchemaRequest);

		SchemaResponse schemaResponse = null;

		try {
			// First attempt
			schemaResponse = AppServer.getInstance().handleRequest(folderName, serviceName, serviceType, schemaReq);
		} catch (TimeoutException te) {

			recordStatistics(schemaReq, l, te);

			throw new DiscoveryException("Wait time of the request to the service '" + fqsn + "' has expired.", te);

		} catch (Exception e) {
			if (ExceptionUtil.contains(e, RemoteException.class)) {
				try {
					// retry once more
					schemaResponse = AppServer.getInstance().handleRequest(folderName, serviceName, serviceType, schemaReq);
				} catch (Exception ex) {
					recordStatistics(schemaReq, l, ex);
					throw new DiscoveryException("Error handling schema request: " + ex.getLocalizedMessage(), ex);
				}
			} else {
				recordStatistics(schemaReq, l, e);
				throw new DiscoveryException("Error handling schema request: " + e.getLocalizedMessage(), e);
			}
		}
		return fromSchemaResponse(schemaResponse);
	}

	private void recordStatistics(Request restRequest, Logger l, Exception e) {
		// Usage timeouts are left out of the FAILED statistic; every other failure is counted.
		if (ExceptionUtil.contains(e, AGSUsageTimeoutException.class)) {
			return;
		}

		l.log(Level.STAT, StatLogCode.FAILED);
	}

	private static RestRequest toRestRequest(AGSRequest agsRequest) {
		String extension = agsRequest.getExtensionName();
		// An empty or null extension name targets the server object itself; any other value
		// targets the named server object extension.
		RestRequest restRequest = new RestRequest(ClientUtil.isEmptyString(extension) ? RequestTarget.SERVER_OBJECT : RequestTarget.SERVER_OBJECT_EXTENSION);

		// The logger's current request ID takes precedence, and the AGS request's ID is only the
		// fallback; a null or empty result sets neither the ID nor the RequestID env property.
		String requestID = Logger.getRequestID();

		//
		// No requestID. Try agsRequest.requestID
		//
		if (requestID == null) {
			requestID = agsRequest.getRequestId();
		}

		if (requestID != null && !requestID.isEmpty()) {
			restRequest.setRequestID(requestID);
			restRequest.setEnvProperty("RequestID", requestID);
		}

		restRequest.setExtension(extension);

		restRequest.setEnvProperty("RequestContextURL", agsRequest.getRequestContextUrl());
		restRequest.setEnvProperty("OriginalRequestURL", agsRequest.getOrginalRequestUrl());

		if (agsRequest.getEnvProperties() != null) {
			restRequest.setEnvProperty("requestProperties", agsRequest.getEnvProperties());
		}

		restRequest.setEnvProperty("RequestCfgName", agsRequest.getOrginalRequestCfgName());
		restRequest.setEnvProperty("RequestCfgType", agsRequest.getOrginalRequestCfgType());

		UserRoles userRoles = agsRequest.getUserRoles();
		if (userRoles != null) {
			SecurityCredential securityCredential = new SecurityCredential();
			securityCredential.setUsername(userRoles.getUserName());

			String[] roles = userRoles.getRoles();
			if (roles != null && roles.length > 0) {
				// Roles are joined with commas and no trailing separator, e.g. ["a","b","c"]
				// becomes "a,b,c"; a null or empty role array leaves the credential without roles.
				StringBuffer csvRoles = new StringBuffer();

				for (int i = 0; i < roles.length; i++) {
					csvRoles.append(roles[i]).append(i != roles.length - 1 ? "," : "");
				}

				securityCredential.setRoles(csvRoles.toString());
			}

			restRequest.setSecurityCredential(securityCredential);
		}

		// A non-null request ID on the AGS request overwrites the ID set earlier, but the
		// RequestID env property keeps the earlier value.
		String requestId = agsRequest.getRequestId();
		if (requestId != null) {
			restRequest.setRequestID(requestId);
		}

		JSONObject operationInput = agsRequest.getOperationInput();
		// operationInput is dereferenced here and below, so a request without operation input
		// fails before reaching the AppServer.
		String dmapssname = operationInput.optString("dmapssname", null);
		if (dmapssname != null && !dmapssname.isEmpty()) {
			restRequest.setEnvProperty("dmapssname", dmapssname);
		}

		restRequest.setRestRequest(agsRequest.getCapabilities(), agsRequest.getResourceName(), agsRequest.getOperationName(), operationInput.toString(),
				agsRequest.getOutputFormat(), agsRequest.getRequestProperties().toString());

		return restRequest;
	}

	private static SchemaRequest toSchemaRequest(AGSSchemaRequest agsRequest) {
		String extension = agsRequest.getExtensionName();
		SchemaRequest schemaReq = new SchemaRequest(ClientUtil.isEmptyString(extension) ? RequestTarget.SERVER_OBJECT : RequestTarget.SERVER_OBJECT_EXTENSION);

		// Only a non-null extension is copied, whereas toRestRequest copies the extension
		// unconditionally.
		if (extension != null) {
			schemaReq.setExtension(extension);
		}

		schemaReq.setEnvProperty("RequestCfgName", agsRequest.getOrginalRequestCfgName());
		schemaReq.setEnvProperty("RequestCfgType", agsRequest.getOrginalRequestCfgType());

		return schemaReq;
	}

	private static AGSResponse fromRestResponse(RestResponse restResponse) {
		return AGSResponse.newInstance(restResponse.getResponse(), restResponse.getResponseProperties());
	}

	private static AGSSchemaResponse fromSchemaResponse(SchemaResponse schemaResponse) {
		return AGSSchemaResponse.newInstance(schemaResponse.getResponse());
	}

}
