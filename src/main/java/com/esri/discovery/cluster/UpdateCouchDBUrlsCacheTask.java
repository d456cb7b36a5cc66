package com.esri.discovery.cluster;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.dataspace.DataspaceManager;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.util.ClientUtil;

import java.util.TimerTask;
import java.util.logging.Level;

/**
 * This is a simple Timer Task that will run after specific intervals and updates the couchDB URLs cache.
 */
public class UpdateCouchDBUrlsCacheTask extends TimerTask {

	/**
	 * In the run method, just call the update cache method for this task.
	 */
	@Override
	public void run() {
		
		updateCouchDBUrlsCache();
	}

	/**
	 * Looks up the couchDB data item and rebuilds the cluster from its URLs.
	 */
	private void updateCouchDBUrlsCache() {
		
		JSONObject info = null;
		try {
			// Skip the update until the site is ready.
			if (!SiteManager.getInstance().isSiteReady()) {
				return;
			}
			DataspaceManager dataspaceManager = SiteManager.getInstance().getDataspaceManager();
			info = CouchDBClusterManager.getDataItemInfo(dataspaceManager);
		} catch (Exception e) {
			ClientUtil.logger().log(Level.FINEST, "Error getting dataspace manager for scene service", e);
		}

		String[] couchDbHostUrls = CouchDBClusterManager.getCouchDBUrls(info);
		if (couchDbHostUrls != null) {
			// A fresh cluster is published on every run, so availability flags and rotation start
			// over. It is published once all its nodes are added.
			CouchDBCluster couchDBCluster = new CouchDBCluster();
			for (String couchDbHostUrl : couchDbHostUrls) {
				couchDBCluster.addNode(couchDbHostUrl);
			}
			CouchDBClusterManager.couchDBCluster = couchDBCluster;
		}
	}
}
