/*
 * Gson target for the configuration reply: it maps the serviceConfig, uiConfig, expiresIn and
 * version JSON keys onto read-only fields, which GetConfigurationRequest returns when its call
 * succeeds.
 */
package com.telvetra.personalphotos.service.api.personalphotos.config;

import com.telvetra.personalphotos.service.api.BaseApiResponse;
import com.telvetra.personalphotos.service.v3.model.ServiceConfig;
import com.telvetra.personalphotos.service.v3.model.UIConfig;
import com.google.gson.annotations.SerializedName;

public class AndroidConfigResponse extends BaseApiResponse {

    /**
     * Each string must match the server's JSON key exactly, or Gson leaves the matching field null
     * or zero.
     */
    private static final String SERVICE_CONFIG = "serviceConfig";
    private static final String UI_CONFIG = "uiConfig";
    private static final String EXPIRES_IN = "expiresIn";
    private static final String VERSION = "version";


    @SerializedName(value = SERVICE_CONFIG)
    private ServiceConfig serviceConfig;
    @SerializedName(value = UI_CONFIG)
    private UIConfig uiConfig;
    /**
     * A missing key leaves expiresIn at 0 and version at 0.0, so a real zero cannot be told apart
     * from an absent value.
     */
    @SerializedName(value = EXPIRES_IN)
    private int expiresIn;
    @SerializedName(value = VERSION)
    private double version;

    public int getExpiresIn() {
        return expiresIn;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public double getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Nested configs print through their own toString; a response built after a failed request
        // prints nulls and zeros here.
        return "AndroidConfigResponse{" +
                "serviceConfig=" + serviceConfig +
                ", uiConfig=" + uiConfig +
                ", expiresIn=" + expiresIn +
                ", version=" + version +
                '}';
    }
}
