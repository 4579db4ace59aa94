/*
 * Network failure kinds passed to APICallback.onNetworkFailure.
 */
package com.telvetra.personalphotos.service.api;

public enum NetworkError {
    UNKNOWN,
    UNAVAILABLE,
    WRONG_BEARER
}
