/*
 * Handles knowledge graph requests by routing them to an admin or a regular router built for the
 * service's folder. Query and search results come back as a stream, and every other operation
 * comes back as bytes. Each call logs REQUEST_RECEIVED and then SUCCESS or FAILED. The finally
 * block logs the response time and clears the user name and service name that were placed in
 * LogContext for the duration of the call.
 */
package com.esri.discovery;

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
import com.esri.discovery.kgs.KnowledgeAdminRestRouter;
import com.esri.discovery.kgs.KnowledgeRestRouter;
import com.esri.discovery.kgs.KnowledgeRestRouterBase;

import java.io.InputStream;

public class KnowledgeService implements AGSService {

	private static final String QUERY = "query";
	private static final String SEARCH = "search";

	private final String serviceName;
	private final String fqsn;
	private final String serviceFolder;

	public KnowledgeService(String serviceName) {
		// splitServiceName always returns two elements, and the first is null when the name has no
		// "/".
		String[] split = splitServiceName(serviceName);
		this.serviceName = serviceName;
		this.serviceFolder = split[0];

		if (split.length == 1) {
			this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(null, split[0], "KnowledgeGraphServer");
		} else {
			this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(split[0], split[1], "KnowledgeGraphServer");
		}
	}

	@Override
	public AGSResponse handleRequest(AGSRequest request) {
		Logger log = LoggerFactory.getLogger(fqsn, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
		log.stat(StatLogCode.REQUEST_RECEIVED, fqsn);
		long startTime = System.currentTimeMillis();
		try {
			LogContext.setUserName(DiscoveryRestJulLogHelper.getUserName(request));
			LogContext.setFQServiceName(fqsn);
			KnowledgeRestRouterBase kgsRestRouter;

			// Requests under the admin hierarchy go to the admin router; both routers are created
			// fresh for each call with the folder part of the name.
			if (request.isUnderAdminHierarchy()) {
				kgsRestRouter = new KnowledgeAdminRestRouter(serviceFolder);
			} else {
				kgsRestRouter = new KnowledgeRestRouter(serviceFolder);
			}

			String opName = request.getOperationName();
			AGSResponse agsResponse;
			// Operation names are compared without case, so "Query" and "SEARCH" also stream their
			// results.
			if (opName.equalsIgnoreCase(QUERY) || opName.equalsIgnoreCase(SEARCH)) {
				InputStream streamResponse = kgsRestRouter.handleStreamResponse(serviceName, request);
				agsResponse = AGSResponse.newInstance(streamResponse, "");
			} else {
				byte[] byteResponse = kgsRestRouter.handleByteResponse(serviceName, request);
				agsResponse = AGSResponse.newInstance(byteResponse, "");
			}
			log.stat(StatLogCode.SUCCESS, fqsn);
			return agsResponse;
		} catch (RuntimeException ex) {
			log.stat(StatLogCode.FAILED, fqsn);
			throw ex;
		} finally {
			// This runs on success and on failure, so every request logs a response time in
			// seconds and leaves no user or service name in LogContext.
			long stopTime = System.currentTimeMillis();
			log.stat(StatLogCode.RESPONSE_TIME, fqsn, (stopTime - startTime) / 1000.0);
			LogContext.clearUserName();
			LogContext.clearFQServiceName();
		}
	}

	@Override
	public AGSSchemaResponse getSchema(AGSSchemaRequest agsSchemaRequest) {
		return null;
	}

	private String[] splitServiceName(String serviceName) {
		// The split uses the last "/", so "a/b/graph" gives folder "a/b" and name "graph".
		int index = serviceName.lastIndexOf("/");
		if (index < 0) {
			return new String[] {null, serviceName};
		}
		return new String[] {serviceName.substring(0, index), serviceName.substring(index + 1)};
	}
}
