/*
 * Build environments that AppUtils.getDeploymentMode chooses from and caches.
 */
package com.telvetra.personalphotos.common.utils;

public enum DeploymentMode {
    DEV, STAGING, PRODUCTION

}
