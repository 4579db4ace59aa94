/*
 * Marker event carrying no data; its arrival alone is the signal.
 */
package com.telvetra.personalphotos.common.events;

public class FaceClusterUpdate  {}
