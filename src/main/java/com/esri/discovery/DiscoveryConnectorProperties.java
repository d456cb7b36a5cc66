/*
 * Holds a numeric current version and an optional full version string, filled only through the
 * nested Builder.
 */
package com.esri.discovery;

public class DiscoveryConnectorProperties {

	private double currentVersion;

	private String currentFullVersion;

	public double getCurrentVersion() {
		return currentVersion;
	}

	public String getCurrentFullVersion() {
		return currentFullVersion;
	}

	private DiscoveryConnectorProperties() {
	}

	/**
	 * The Builder writes directly into one instance. It requires currentVersion before build, and
	 * after build it rejects every setter and any second build, so each Builder hands out one
	 * object. currentFullVersion may stay unset, leaving it null.
	 */
	public static final class Builder {
		private DiscoveryConnectorProperties instance = new DiscoveryConnectorProperties();
		private boolean currentVersionSet = false;
		private boolean built = false;

		public Builder() {

		}

		public Builder currentVersion(double currentVersion) {
			checkBuilt();
			instance.currentVersion = currentVersion;
			currentVersionSet = true;
			return this;
		}


		public Builder currentFullVersion(String currentFullVersion) {
			checkBuilt();
			instance.currentFullVersion = currentFullVersion;
			return this;
		}

		private void checkBuilt() {
			if(built) {
				throw new IllegalStateException("Cannot modify object after it has already been built.");
			}
		}

		public DiscoveryConnectorProperties build() {
			checkBuilt();
			if(!currentVersionSet) {
				throw new IllegalStateException("Current version must be set");
			}
			built = true;
			return instance;
		}
	}
}
