/*
 * Gives access to a service config and a UI config.
 */
package com.telvetra.personalphotos.core;

import com.telvetra.personalphotos.model.ServiceConfig;
import com.telvetra.personalphotos.model.UIConfig;

public interface ICoreConfig {
    ServiceConfig getServiceConfig();
    UIConfig getUIConfig();
}
