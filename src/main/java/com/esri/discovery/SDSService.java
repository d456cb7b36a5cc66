/*
 * Adapts the AGSService interface to SDS feature requests. handleRequest copies the request ETag
 * and the compression flag from RequestContext into an SDSRequest, routes it through
 * SDSRestRouter, and turns the resulting SDSResponse into an AGSResponse. The response headers
 * travel as a JSON string. Around each request it sets the user and fully qualified service name
 * in LogContext and records received, response-time and success or failed statistics.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.LogContext;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.statistics.StatLogCode;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;
import com.esri.discovery.jul.DiscoveryRestJulLogHelper;
import com.esri.rf.RequestContext;
import com.esri.rf.util.RUtil;
import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

public class SDSService implements AGSService {

	private final String serviceName;
	/**
	 * Fully qualified FeatureServer name, used as the logger key and in every statistic.
	 */
	private final String fqsn;

	public SDSService(String serviceName) {
		
		// A name such as "folder/name" yields folder "folder" and service "name". A bare "name"
		// passes a null folder. Segments past the second are ignored.
		String[] split = serviceName.split("/");
		this.serviceName = serviceName;
		if (split.length == 1) {
			fqsn = ServiceNameBuilder.buildClassicFQServiceName(null, split[0], "FeatureServer");
		}
		else {
			fqsn = ServiceNameBuilder.buildClassicFQServiceName(split[0], split[1], "FeatureServer");
		}
	}

	public AGSResponse handleRequest(AGSRequest request) {
		Logger logger = LoggerFactory.getLogger(fqsn, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
				PathFinder.getDefaultStatsDir());
		try {
			LogContext.setUserName(DiscoveryRestJulLogHelper.getUserName(request));
			LogContext.setFQServiceName(fqsn);
			logger.stat(StatLogCode.REQUEST_RECEIVED, fqsn);
			// Timed after the received statistic is logged, so the response time covers only
			// routing and response building.
			long startTime = System.currentTimeMillis();
			SDSRestRouter sdsRestRouter = new SDSRestRouter();
			SDSRequest sdsRequest = new SDSRequest();
			String reqEtag = RequestContext.getRequestEtag();
			// A null or empty request ETag is not passed on, so the router sees no ETag at all.
			if (!RUtil.isEmptyString(reqEtag)) {
				sdsRequest.setEtag(reqEtag);
			}
			sdsRequest.setCompressResponse(RequestContext.isCompressedResponse());
			SDSResponse sdsResponse = sdsRestRouter.handle(serviceName, request, sdsRequest);
			AGSResponse agsResponse = null;
			JSONObject responseProperties = new JSONObject();
			// A length of -1 means the length is unknown, so no Content-Length is sent.
			if (sdsResponse.getContentLength() != -1) {
				responseProperties.put("Content-Length", sdsResponse.getContentLength());
			}
			if (sdsResponse.getContentType() != null) {
				responseProperties.put("Content-Type", sdsResponse.getContentType());
			}
			if (sdsResponse.isFeatureTile()) {
				responseProperties.put("x-esri-ftiles-cache", "true");
			}
			if (sdsResponse.isCacheHint()) {
				responseProperties.put("x-esri-cache-hint-features", true);
			}
			if (sdsResponse.isCompressed()) {
				responseProperties.put("x-esri-compressed", true);
			}
			if (sdsResponse.getEtag() != null) {
				responseProperties.put("ETag", sdsResponse.getEtag());
			}
			if (sdsResponse.getAttName() != null) {
				responseProperties.put("name", sdsResponse.getAttName());
			}
			byte[] resBytes = null;
			// An unmodified response carries no byte body even if bytes are present. resBytes then
			// stays null.
			if (sdsResponse.isModified() && sdsResponse.getResponseBytes() != null) {
				resBytes = sdsResponse.getResponseBytes();
			}
			agsResponse = AGSResponse.newInstance(resBytes, responseProperties.toString());
			// A stream body is attached after construction and is added alongside any bytes
			// already passed.
			if (sdsResponse.getResponseInputStream() != null) {
				agsResponse.setInputStream(sdsResponse.getResponseInputStream());
			}
			// Milliseconds are converted to seconds, for example 1250 ms becomes 1.25.
			logger.stat(StatLogCode.RESPONSE_TIME, fqsn, (System.currentTimeMillis() - startTime) / 1000.0);
			logger.stat(StatLogCode.SUCCESS, fqsn);
			return agsResponse;
		}
		catch (RuntimeException e) {
			logger.stat(StatLogCode.FAILED, fqsn);
			// The failure is counted and then rethrown unchanged to the caller.
			throw e;
		}
		finally {
			// Runs on success and failure alike, so the user and service name never outlive this
			// request.
			LogContext.clearUserName();
			LogContext.clearFQServiceName();
		}
	}

	public AGSSchemaResponse getSchema(AGSSchemaRequest schemaRequest) {
		return null;
	}
}
