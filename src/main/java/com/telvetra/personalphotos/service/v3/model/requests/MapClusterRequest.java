/*
 * Builds a JSON body that pairs two long cluster ids, written under the short keys "tid" and
 * "mapTid".
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MapClusterRequest {

    /**
     * These key strings are inline literals with no named constants, so the annotation itself is
     * the only place to change a wire name.
     */
    @SerializedName("tid")
    private long clusterId;

    @SerializedName("mapTid")
    private long mapClusterId;

    public void setClusterId(long clusterId) {
        this.clusterId = clusterId;
    }

    public void setMapClusterId(long mapClusterId) {
        this.mapClusterId = mapClusterId;
    }
}
