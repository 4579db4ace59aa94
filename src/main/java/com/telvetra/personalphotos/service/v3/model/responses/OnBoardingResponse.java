/*
 * Parses an onboarding reply into a list of OnBoardingImage entries read from the "onboarding"
 * key.
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.telvetra.personalphotos.service.api.model.Response;
import com.telvetra.personalphotos.service.v3.model.OnBoardingImage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class OnBoardingResponse extends Response {

    public static final String ONBOARDING = "onboarding";
    @SerializedName(ONBOARDING) private List<OnBoardingImage> onBoardingImageList;

    public List<OnBoardingImage> getOnBoardingImageList() {
        return onBoardingImageList;
    }

    // Returns true whatever was parsed, so a reply with no "onboarding" key still passes, and the
    // getter then returns null.
    @Override
    protected boolean isValidResponse() {
        return true;
    }
}
