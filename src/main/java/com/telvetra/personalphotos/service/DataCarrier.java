package com.telvetra.personalphotos.service;

/**
 * Type of data carrier.
 */
public enum DataCarrier {
    WiFi,
    THREE_G,
    WiMax,
    ETHERNET,
    NONE
}
