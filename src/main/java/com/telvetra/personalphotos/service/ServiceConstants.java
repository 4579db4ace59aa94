package com.telvetra.personalphotos.service;

import com.telvetra.personalphotos.common.utils.AppUtils;
import com.telvetra.personalphotos.common.utils.DeploymentMode;

/**
 * Service specific constants.
 */
public class ServiceConstants {

    /**
     * Placeholder key that is sent as the apiKey header.
     */
    public static final String API_KEY = "YOUR_API_KEY";

    public static final String API_KEY_V3 = "YOUR_API_KEY_V3";

    public static final String DEV_URL = "https://dev.api.example/FrontEnd";

    public static final String STAGING_URL = "https://staging.api.example/FrontEnd";

    public static final String PROD_URL = "https://prod.api.example/FrontEnd";

    public static final String V3_SUFFIX = "/V3/";

    public static final String V2_SUFFIX = "/V2/";

    public static final int DEFAULT_ENGINE_COLOR_DEPTH = 10;

    public static final int DEFAULT_SMALLEST_SIDE = 256;

    public static final int DEFAULT_COMPRESSION = 90;

    public static final int DEFAULT_MIN_FILE_SIZE = 100 * 1024; // 100Kb

    /**
     * Fixed once at class load from the deployment mode: 256 in DEV, otherwise 1024.
     */
    public static final int DEFAULT_SAMPLE_SIZE = AppUtils.getDeploymentMode() == DeploymentMode.DEV ? 256 : 1024;

    public static final boolean FORCE_REUPLOAD = true;

    public static final int TOTAL_PICS_POLL_BEFORE = 10;

    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;

    /**
     * builds the endpoint for the current deployment mode with the V2 suffix
     */
    public static String getURL() {
        return getURL(false);
    }

    /**
     * compile url
     * @param includeSharder true for the V3 suffix, false for the V2 suffix
     */
    public static String getURL(boolean includeSharder) {
        // Unknown modes fall back to the production URL.
        DeploymentMode deploymentMode = AppUtils.getDeploymentMode();
        String url;
        switch (deploymentMode) {
            case PRODUCTION:
                url = PROD_URL;
                break;
            case DEV:
                url = DEV_URL;
                break;
            case STAGING:
                url = STAGING_URL;
                break;
            default:
                url = PROD_URL;
                break;
        }

        // Runs and tests set personalphotos.server (e.g. http://127.0.0.1:8080) to use the local server stand-in.
        url = System.getProperty("personalphotos.server", url);
        // e.g. PRODUCTION with true gives PROD_URL + "/V3/".
        return includeSharder ?  (url + V3_SUFFIX) : (url + V2_SUFFIX);
    }


}
