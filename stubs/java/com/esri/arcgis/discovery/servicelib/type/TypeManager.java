package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's type manager: provider infos, the service types of a provider key
 * (e.g. "ArcObjects") and extension type infos, from the site's "typeManager".
 */
public class TypeManager {

    private final String provider;

    private TypeManager(String provider) {
        this.provider = provider;
    }

    public static TypeManager getTypeManager() {
        return new TypeManager(null);
    }

    public static TypeManager getTypeManager(String provider) {
        return new TypeManager(provider);
    }

    /** The extension type info of that name for the service type (or any service type the entry doesn't name). */
    public ExtensionTypeInfo getExtensionTypeInfo(String serviceType, String extensionType) {
        JSONArray infos = Site.object("typeManager").optJSONArray("extensionTypes");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            if (info.optString("name").equalsIgnoreCase(extensionType)
                    && (!info.has("serviceType") || info.optString("serviceType").equalsIgnoreCase(serviceType))) {
                return new ExtensionTypeInfo(info);
            }
        }
        return null;
    }

    public ProviderInfo getProviderInfo(String provider) {
        JSONArray infos = Site.object("typeManager").optJSONArray("providers");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            if (infos.getJSONObject(i).optString("name").equalsIgnoreCase(provider)) {
                return new ProviderInfo(infos.getJSONObject(i));
            }
        }
        return null;
    }

    /** The service types registered under this type manager's provider key. */
    public ServiceTypeInfo[] getServiceTypeInfos() {
        JSONObject serviceTypes = Site.object("typeManager").optJSONObject("serviceTypes");
        JSONArray names = serviceTypes == null || provider == null ? null : serviceTypes.optJSONArray(provider);
        ServiceTypeInfo[] infos = new ServiceTypeInfo[names == null ? 0 : names.length()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ServiceTypeInfo(names.getString(i));
        }
        return infos;
    }
}
