/*
 * Default core configuration holding a fresh ServiceConfig and UIConfig, with the UI album
 * threshold set to 3 and untagged photos hidden. CoreManager uses it until a server config update
 * overwrites the threshold.
 */
package com.telvetra.personalphotos.core;

import com.telvetra.personalphotos.model.ServiceConfig;
import com.telvetra.personalphotos.model.UIConfig;

class DefaultCoreConfig implements ICoreConfig {

    ServiceConfig serviceConfig = new ServiceConfig();
    UIConfig uiConfig = new UIConfig();

    public DefaultCoreConfig(){
        // default values here
        uiConfig.setAlbumThreshold(3);
        uiConfig.setShowUntagged(false);
    }

    @Override
    public ServiceConfig getServiceConfig() {
        return this.serviceConfig;
    }

    @Override
    public UIConfig getUIConfig() {
        return this.uiConfig;
    }
}
