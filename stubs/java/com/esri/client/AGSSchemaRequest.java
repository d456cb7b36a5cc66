package com.esri.client;

/**
 * Stand-in for the host's schema request: the extension and the service config it names.
 */
public class AGSSchemaRequest {

    private String extensionName;
    private String orginalRequestCfgName;
    private String orginalRequestCfgType;

    public AGSSchemaRequest(String extensionName, String cfgName, String cfgType) {
        this.extensionName = extensionName;
        this.orginalRequestCfgName = cfgName;
        this.orginalRequestCfgType = cfgType;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public String getOrginalRequestCfgName() {
        return orginalRequestCfgName;
    }

    public String getOrginalRequestCfgType() {
        return orginalRequestCfgType;
    }
}
