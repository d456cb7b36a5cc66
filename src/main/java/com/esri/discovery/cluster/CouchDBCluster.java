package com.esri.discovery.cluster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * Round-robin list of CouchDB host URLs, each with an available flag.
 */
public class CouchDBCluster {

	private List<String> couchDbHostUrls = new ArrayList<String>();
	private HashMap<String, Boolean> hostStatus = new HashMap<String, Boolean>();
	private Integer serverIndex = 0;
	private static final Logger LOGGER = Logger.getLogger(CouchDBCluster.class.getName());

	/**
	 * Get the list of nodes.
	 * 
	 * @return A list of nodes.
	 */
	public List<String> getNodeList() {
		// Returns the internal list itself, not a copy.
		return couchDbHostUrls;
	}

	/**
	 * Add a node to the cluster.
	 * 
	 * @param couchDbHostUrl The node to be added.
	 */
	public synchronized void addNode(String couchDbHostUrl) {
		// New nodes start as available.
		couchDbHostUrls.add(couchDbHostUrl);
		hostStatus.put(couchDbHostUrl, Boolean.TRUE);
	}

	/**
	 * Remove a node from the cluster.
	 * 
	 * @param couchDbHostUrl The node to be removed.
	 */
	public synchronized void removeNode(String couchDbHostUrl) {
		// Only the first matching entry is removed.
		int rIndex = -1;
		for (int i = 0; i < couchDbHostUrls.size(); i++) {
			if (couchDbHostUrls.get(i).equals(couchDbHostUrl)) {
				rIndex = i;
				break;
			}
		}
		if (rIndex > -1) {
			couchDbHostUrls.remove(rIndex);
			hostStatus.remove(couchDbHostUrl);
		}
	}

	/**
	 * Returns the next available node from cluster for a request to be processed.
	 * @throws HostNotAvailableException if no node is available
	 */
	public synchronized String getNextNode() throws HostNotAvailableException {
		// Each node is tried at most once per call, starting at serverIndex and wrapping.
		// serverIndex persists, so calls rotate. With 3 nodes and index 2, the order tried is 2,
		// 0, 1.
		for (int i = 0; i < couchDbHostUrls.size(); i++) {
			if (serverIndex >= couchDbHostUrls.size()) {
				serverIndex = 0;
			}

			String couchDbHostUrl = couchDbHostUrls.get(serverIndex++);
			if (hostStatus.get(couchDbHostUrl)) {
				return couchDbHostUrl;
			}
		}
		LOGGER.warning("None of the couchDB host " + getNodeListString() + " "
				+ "are available to process the request");
		// When every node is down, all flags are reset so the next call tries them again, but this
		// call still throws. An empty list throws at once.
		resetNodeStatus();
		throw new HostNotAvailableException("None of the couchDB host "
				+ getNodeListString() + " are available to process the request");
	}

	/**
	 * Set node status
	 *
	 * @param status Set the status of the node.
	 */
	public synchronized void setNodeStatus(String couchDbHostUrl, boolean status) {
		// A node set to false is skipped by getNextNode until all nodes are down and the flags are
		// reset.
		hostStatus.put(couchDbHostUrl, status);
	}

	/** 
	 * Reset the node status to true.
	 * 
	 */
	private synchronized void resetNodeStatus() {
		for (int i = 0; i < couchDbHostUrls.size(); i++) {
			hostStatus.put(couchDbHostUrls.get(i), true);
		}
	}

	/**
	 * Get nodeList as String.
	 * @return nodeListString
	 */
	public String getNodeListString() {
		// Every URL, including the last, is followed by ", ".
		StringBuffer sb = new StringBuffer();
		for (String couchDbHostUrl: couchDbHostUrls) {
			sb.append(couchDbHostUrl + ", ");
		}
		return sb.toString();
	}
}
