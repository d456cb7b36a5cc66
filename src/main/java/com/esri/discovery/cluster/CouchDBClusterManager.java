/*
 * Keeps one static CouchDBCluster that every caller reads through getCouchDBCluster. A Timer runs
 * UpdateCouchDBUrlsCacheTask, which replaces that cluster with a fresh one. getDataItemInfo finds
 * the managed NOSQL data item whose dsFeature is tileCache. getCouchDBUrls turns that item's info
 * into node URLs, falling back to the local default whenever the info is missing or incomplete.
 */
package com.esri.discovery.cluster;

import com.esri.arcgis.discovery.admin.dataspace.DataItem;
import com.esri.arcgis.discovery.admin.dataspace.DataItemFilter;
import com.esri.arcgis.discovery.admin.dataspace.DataItemType;
import com.esri.arcgis.discovery.admin.dataspace.DataspaceManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.util.ClientUtil;
import com.esri.rf.util.RUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class does the initialization and management of CouchDB cluster.
 */
public class CouchDBClusterManager {

	private static Timer clusterPollTimer = new Timer();
	/**
	 * 600000 ms is 10 × 60 × 1000, that is, ten minutes between refreshes.
	 */
	private static int refreshInterval = 600000; // 10 mins in ms
	/**
	 * Replaced as a whole by the refresh task rather than edited in place.
	 */
	public static CouchDBCluster couchDBCluster = new CouchDBCluster();
	private static final Logger LOGGER = Logger.getLogger(CouchDBClusterManager.class.getName());	
	private static final String DEFAULT_HOST_URL = "http://localhost:29080/";
	private static JSONObject EMPTY_JSON_OBJECT = new JSONObject();

	/**
	 * The constructor. This is where the initialization happens.
	 */
	public CouchDBClusterManager() {
		initialize();
	}

	/**
	 * Initialize is done by starting up the Timer Task for Cluster Initialization and then scheduling it.
	 */
	public void initialize() {
		UpdateCouchDBUrlsCacheTask task = new UpdateCouchDBUrlsCacheTask();
		task.run();
		clusterPollTimer.schedule(task, 0, refreshInterval);
	}

	/**
	 * This method will shut down the timer when the timer is not needed anymore.
	 */
	public void shutdown() {
		if (clusterPollTimer != null) {
			try {
				clusterPollTimer.cancel();
				clusterPollTimer.purge();
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING,  e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Returns the info of the first NOSQL item whose info has isManaged true and a dsFeature equal
	 * to "tileCache" in any case. It returns null when no such item exists or when the lookup
	 * fails.
	 */
	public static JSONObject getDataItemInfo(final DataspaceManager dataspaceManager) {
		
		JSONObject info = null;
		try {
			final String nosqlDataStoreCacheKey = "/nosqlDatabases/tileCache";
			// The search runs through ClientUtil.passThruCache under this fixed key.
			info = (JSONObject)ClientUtil.passThruCache(nosqlDataStoreCacheKey, new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					
					try{
						Collection<DataItem> items = dataspaceManager.findItems(DataItemFilter.newTypesOnlyFilter(Arrays.asList(new DataItemType[]{DataItemType.NOSQL})));
						if (!items.isEmpty()) {
							Iterator<DataItem> it = items.iterator();
							while (it.hasNext()) {
								DataItem item = it.next();
								JSONObject tempInfoJSON = item.getInfo();
								if (tempInfoJSON != null && tempInfoJSON.has("isManaged") && tempInfoJSON.getBoolean("isManaged")) {
									String dsFeature = null;
									if (tempInfoJSON.has("dsFeature")) {
										dsFeature = tempInfoJSON.getString("dsFeature");
										if (dsFeature.equalsIgnoreCase("tileCache")) {
											return item.getInfo();
										}
									}
								}
							}
						}
					} catch(Exception ex) {
						// Lookup errors are only logged at FINEST, and the callable then returns
						// null.
						ClientUtil.logger().log(Level.FINEST, "Exception in getting DataItem " + ex.getMessage());
					}
					return null;
				}
			});
		}
		catch (Exception e) {
			ClientUtil.logger().log(Level.FINEST, "Unable to find couchDb for scene server", e);
		}	   
		if (info == null) {
			ClientUtil.logger().log(Level.FINEST, "Unable to find couchDb for scene server");
		}
		ClientUtil.logger().log(Level.FINEST, "DataItem info " + (info != null ? info.toString() : "null"));
		return info;
	}

	public static String[] getCouchDBUrls(JSONObject info) {
		

		String[] couchDBUrls = null;
		if (info == null) {
			couchDBUrls = new String[1];
			couchDBUrls[0] = DEFAULT_HOST_URL;
			return couchDBUrls;
		}

		if (!info.has("isManaged") || !info.getBoolean("isManaged")) {
			couchDBUrls = new String[1];
			couchDBUrls[0] = DEFAULT_HOST_URL;
			return couchDBUrls;
		}

		String protocolKey = "protocol";
		String portKey = "port";
		if (info.has("useSSLForData") && info.getBoolean("useSSLForData")) {
			protocolKey = "secureProtocol";
			portKey = "securePort";
		}
		String protocol = "http";
		int port = 29080;
		String cDbUrl = null;
		if (info.has(protocolKey) && info.has(portKey)) {
			protocol = info.getString(protocolKey);
			port = info.getInt(portKey);
		}

		if (info.has("machines")) {
			JSONArray machinesInfo = info.optJSONArray("machines");
			// An empty machines array falls through to the hostname check.
			if (machinesInfo.length() >= 1) {
				couchDBUrls = new String[machinesInfo.length()];
				int mLen = machinesInfo.length();
				for (int i = 0; i < mLen; i++) {
					JSONObject mInfo = machinesInfo.optJSONObject(i);
					if (mInfo == null) {
						continue;
					}
					if (!mInfo.has("name") || RUtil.isEmptyString(mInfo.getString("name"))) {
						continue;
					}
					cDbUrl = protocol + "://" + mInfo.getString("name") + ":" + port + "/";
					couchDBUrls[i] = cDbUrl;
				}
				return couchDBUrls;
			}
		}
		if (info.has("hostname")) {
			cDbUrl = protocol + "://" + info.getString("hostname") + ":" + port + "/";
		}

		if (cDbUrl != null) {
			couchDBUrls = new String[1];
			couchDBUrls[0] = cDbUrl;
		} else {
			couchDBUrls = new String[1];
			couchDBUrls[0] = DEFAULT_HOST_URL;
		}

		return couchDBUrls;
	}

	/**
	 * This method returns the CouchDBCluster object for rest of the world.
	 * @return the current cluster
	 */
	public static CouchDBCluster getCouchDBCluster() {
		// Each call returns whichever cluster the refresh task last published.
		return couchDBCluster;
	}
}
