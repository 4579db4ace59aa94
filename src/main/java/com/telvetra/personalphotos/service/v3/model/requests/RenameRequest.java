/*
 * Builds a JSON body that gives a new label for an item, sending the label under "label" and the
 * id under the mixed-case key "tId".
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RenameRequest {

    @SerializedName("label") private String label;
    @SerializedName("tId") private String tId;

    public void setLabel(String label) {
        this.label = label;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}
