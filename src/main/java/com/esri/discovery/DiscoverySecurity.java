package com.esri.discovery;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.AuthenticationMode;
import com.esri.arcgis.discovery.admin.security.PermissionManager;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.security.RequestParams;
import com.esri.arcgis.discovery.admin.security.Resource;
import com.esri.arcgis.discovery.admin.security.RoleStore;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.SiteSecurityManager;
import com.esri.arcgis.discovery.admin.security.Token;
import com.esri.arcgis.discovery.admin.security.TokenManager;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.security.UserStore;
import com.esri.arcgis.discovery.security.CryptoManager;
import com.esri.arcgis.discovery.util.RSACrypto;
import com.esri.client.UserRoles;
import com.esri.rf.util.RUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Security object for Discovery-based services. Provides encapsulation of cryptomgr
 * and admin package security objects and methods to perform common security tasks.
 */
public class DiscoverySecurity {

	private SecurityConfig securityConfig;
	private UserStore userStore;
	private RoleStore roleStore;
	private TokenManager tokenManager;
	private TokenManager adminTokenManager;
	private SiteSecurityManager adminSiteSecurityManager;
	private PermissionManager permissionManager;
	private CryptoManager cryptoManager = null;
	private RSACrypto rsaCrypto = null;
	private boolean federatedServer = false;

	private DiscoverySecurity() {
	}

	public SecurityConfig getSecurityConfig() {
		return securityConfig;
	}

	public UserStore getUserStore() {
		return userStore;
	}

	public RoleStore getRoleStore() {
		return roleStore;
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public TokenManager getAdminTokenManager() {
		return adminTokenManager;
	}

	public SiteSecurityManager getAdminSiteSecurityManager() {
		return adminSiteSecurityManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	public CryptoManager getCryptoManager() {
		return cryptoManager;
	}

	public RSACrypto getRSACrypto() {
		return rsaCrypto;
	}

	public boolean isFederatedServer() {
		return federatedServer;
	}

	/**
	 * Every setter writes directly into the single instance that build() returns, so values set
	 * before build() are the ones the caller receives.
	 */
	public static final class Builder {
		private final DiscoverySecurity instance;
		private boolean built = false;

		public Builder() {
			instance = new DiscoverySecurity();
		}

		public Builder setSecurityConfig(SecurityConfig securityConfig) {
			instance.securityConfig = securityConfig;
			return this;
		}

		public Builder setUserStore(UserStore userStore) {
			instance.userStore = userStore;
			return this;
		}

		public Builder setRoleStore(RoleStore roleStore) {
			instance.roleStore = roleStore;
			return this;
		}

		public Builder setTokenManager(TokenManager tokenManager) {
			instance.tokenManager = tokenManager;
			return this;
		}

		public Builder setAdminTokenManager(TokenManager adminTokenManager) {
			instance.adminTokenManager = adminTokenManager;
			return this;
		}

		public Builder setAdminSiteSecurityManager(SiteSecurityManager adminSiteSecurityManager) {
			instance.adminSiteSecurityManager = adminSiteSecurityManager;
			return this;
		}

		public Builder setPermissionManager(PermissionManager permissionManager) {
			instance.permissionManager = permissionManager;
			return this;
		}

		public Builder setCryptoManager(CryptoManager cryptoManager) {
			instance.cryptoManager = cryptoManager;
			return this;
		}

		public Builder setRSACrypto(RSACrypto rsaCrypto) {
			instance.rsaCrypto = rsaCrypto;
			return this;
		}

		public Builder setAsFederatedServer(boolean federatedServer) {
			instance.federatedServer = federatedServer;
			return this;
		}

		/**
		 * build() may be called only once; a second call on the same Builder throws
		 * IllegalStateException.
		 */
		public DiscoverySecurity build() {
			checkBuilt();

			built = true;
			return instance;
		}

		private void checkBuilt() {
			if (built) {
				throw new IllegalStateException("Cannot modify object after it has already been built.");
			}
		}
	}

	public AuthenticationMode getAuthMode() {
		return getSecurityConfig().getAuthMode();
	}

	/**
	 * Returns whether security has been enabled or not
	 *
	 * @return True if security has been enabled
	 */
	public boolean isSecurityEnabled() {
		// A missing configuration is reported as a DiscoveryException rather than being treated as
		// security disabled.
		if (securityConfig == null) {
			throw new DiscoveryException("Invalid Security Configuration.");
		}

		return securityConfig.isSecurityEnabled();
	}

	/**
	 * Gets a list of roles for a user
	 *
	 * @param userName User name
	 * @return Array of roles
	 */
	public String[] getUserRoles(String userName) {
		try {
			List<String> roles = new ArrayList<>();

			// Roles are appended into the supplied list, so a user with no roles yields an empty
			// array, not null.
			getRoleStore().getRolesForUser(userName, roles, null, -1);

			return roles.toArray(new String[0]);
		} catch (AGSSecurityException e) {
			final String msg = "Could not fetch a list of roles.";
			throw new DiscoveryException(msg, e);
		}
	}

	/**
	 * Authenticates a user based on an encrypted token.
	 *
	 * @param token             The token string
	 * @param requestParameters Parameters associated with the request that generated the token
	 * @return UserRoles object
	 */
	public UserRoles authenticate(String token, RequestParams requestParameters) {
		UserRoles userRoles = null;

		// Any failure, including the DiscoveryException from getUserRoles, is rewrapped here with
		// the message "Could not validate token."
		try {
			TokenParams tokenParams = getTokenManager().validateToken(token, requestParameters);

			userRoles = new UserRoles();
			userRoles.setUserName(tokenParams.getUsername())
					.setRoles(getUserRoles(tokenParams.getUsername()));

			return userRoles;
		} catch (Exception e) {
			final String msg = "Could not validate token.";
			throw new DiscoveryException(msg, e);
		}
	}

	/**
	 * Authenticates an administrator based on an encrypted token.
	 *
	 * @param token             The token string
	 * @param requestParameters Parameters associated with the request that generated the token
	 * @return UserRoles object
	 */
	public UserRoles authenticateAdmin(String token, RequestParams requestParameters) {
		UserRoles userRoles = null;

		try {
			// Admin tokens are checked by the admin token manager, so tokens from generateToken
			// are validated by authenticate, not by this method.
			TokenParams tokenParams = getAdminTokenManager().validateToken(token, requestParameters);

			Privilege privilege = getAdminSiteSecurityManager().computePrivilegeForLoggedInUser(tokenParams.getUsername());

			// Only ADMINISTER or PUBLISH pass; any other privilege, including null, is rejected.
			// The rejection is caught below and surfaces as its cause.
			if ((privilege == Privilege.ADMINISTER) || (privilege == Privilege.PUBLISH)) {
				userRoles = new UserRoles();
				// The admin result carries only the user name, with no roles set.
				userRoles.setUserName(tokenParams.getUsername());
			} else {
				throw new DiscoveryException("Insufficient privileges to access REST Admin.");
			}

			return userRoles;
		} catch (Exception e) {
			final String msg = "Could not validate token.";
			throw new DiscoveryException(msg, e);
		}
	}

	/**
	 * Checks if a user can access a folder
	 *
	 * @param userRoles  UserRoles object
	 * @param folderName Folder name
	 * @return True is user can access the folder
	 */
	public boolean authorizeFolder(UserRoles userRoles, String folderName) {
		// authorize treats a resource with no service type as a folder.
		Resource resource = new Resource(folderName);

		return authorize(userRoles, resource, null);
	}

	/**
	 * Checks if a user can access a service
	 *
	 * @param userRoles   UserRoles object
	 * @param folderName  Folder name
	 * @param serviceName Service name
	 * @param serviceType Service type
	 * @return True is user has access to a service
	 */
	public boolean authorizeService(UserRoles userRoles, String folderName, String serviceName, String serviceType) {
		Resource resource = new Resource(folderName, serviceName, serviceType);
		return authorize(userRoles, resource, null);
	}

	/**
	 * Authorization check for a user to a resource object
	 *
	 * @param userRoles     UserRoles object
	 * @param resource      Resource object
	 * @param operationName Name of the operation
	 * @return True if authorization is successful
	 */
	public boolean authorize(UserRoles userRoles, Resource resource, String operationName) {
		try {
			// For folders, a role also passes when the permission manager reports children with
			// opposing permissions, even if the folder check itself fails.
			boolean isFolderAccess = resource.getServiceType() == null;
			// A null userRoles is checked as exactly one role, the empty string.
			String[] roles = userRoles != null ? userRoles.getRoles() : new String[]{""};

			// One granting role is enough; an empty roles array returns false.
			for (String role : roles) {
				if (getPermissionManager().checkPermission(role, resource, operationName) ||
						(isFolderAccess && getPermissionManager().hasChildrenWithOpposingPermissions(role, resource, operationName))) {
					return true;
				}
			}

			return false;
		} catch (AGSSecurityException e) {
			final String msg = "Could not authorize user roles.";
			throw new DiscoveryException(msg, e);
		}
	}

	/**
	 * Validates a user's credentials with the admin site security manager
	 *
	 * @param userName User name
	 * @param password User password
	 * @param request  HttpServletRequest object
	 * @return True if the user was authenticated
	 */
	public boolean validateUser(String userName, String password, HttpServletRequest request) {
		try {
			// The User-Agent header is looked up case-insensitively and passed along with the
			// request.
			return getAdminSiteSecurityManager().validateUser(userName, password, request, RUtil.getHeaderIgnoreCase("User-Agent", request), false);
		} catch (AdminException e) {
			// The AdminException message is kept as the DiscoveryException message.
			throw new DiscoveryException(e.getMessage(), e);
		}
	}

	/**
	 * Generates a token
	 *
	 * @param tokenParams Token parameters
	 * @return An encrypted token in a string format
	 */
	public String generateToken(TokenParams tokenParams) {
		try {
			Token token = getTokenManager().generateToken(tokenParams);
			return token.getTokenString();
		} catch (AGSSecurityException e) {
			final String msg = "Could not generate token.";
			throw new DiscoveryException(msg, e);
		}
	}

	/**
	 * Generates an admin token
	 *
	 * @param tokenParams Token parameters
	 * @return An encrypted token in a string format
	 */
	public String generateAdminToken(TokenParams tokenParams) {
		try {
			Token token = getAdminTokenManager().generateToken(tokenParams);
			return token.getTokenString();
		} catch (AGSSecurityException e) {
			final String msg = "Could not generate token.";
			throw new DiscoveryException(msg, e);
		}
	}

}
