/*
 * Immutable event carrying an AndroidConfigResponse: the reference is set once in the constructor
 * and getConfig returns it unchanged.
 */
package com.telvetra.personalphotos.core.events.core;

import com.telvetra.personalphotos.service.api.personalphotos.config.AndroidConfigResponse;

/**
 * Event fired upon a configuration update
 */
public class ConfigUpdate {
    private final AndroidConfigResponse config;

    public ConfigUpdate(AndroidConfigResponse config) {
        this.config = config;
    }

    public AndroidConfigResponse getConfig(){
        return config;
    }
}
