package com.esri.client;

/**
 * Stand-in for the host's request user: a user name and its roles.
 */
public class UserRoles {

    private String userName;
    private String[] roles;

    public UserRoles() {
    }

    public String[] getRoles() {
        return roles;
    }

    public String getUserName() {
        return userName;
    }

    public UserRoles setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public UserRoles setRoles(String[] roles) {
        this.roles = roles;
        return this;
    }
}
