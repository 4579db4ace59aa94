/*
 * Static helpers that report the deployment mode, check the SDK level, locate the on-device log
 * file and supply a logger.
 */
package com.telvetra.personalphotos.common.utils;

import android.os.Build;
import android.os.Environment;

import com.telvetra.personalphotos.common.logger.AdbLogger;
import com.telvetra.personalphotos.common.logger.ILogger;
import com.telvetra.personalphotos.common.logger.Logger;

import java.io.File;

public class AppUtils {

    private static DeploymentMode mode;
    public static final boolean SHOW_FAB = false;

    /**
     * Computed once and cached in mode; the compared build type is the literal "release", so the
     * chain always ends in PRODUCTION.
     */
    public static DeploymentMode getDeploymentMode() {
        if (mode == null) {
            synchronized (DeploymentMode.class) {
                    Logger.d("BuildTypeFlow", "buildType: " + "release");
                    if ("release".equalsIgnoreCase("production")) {
                        mode = DeploymentMode.PRODUCTION;
                    } else if ("release".equalsIgnoreCase("staging")) {
                        mode = DeploymentMode.STAGING;
                    } else if ("release".equalsIgnoreCase("debug")) {
                        mode = DeploymentMode.DEV;
                    } else if ("release".equalsIgnoreCase("release")) {
                        mode = DeploymentMode.PRODUCTION;
                    } else {
                        mode = DeploymentMode.PRODUCTION;
                    }
            }
        }
        return mode;
    }


    public static String getDirectory() {
        // A path under external storage that ends in a slash, so file names can be appended.
        return Environment.getExternalStorageDirectory() + "/telvetra/logs/";
    }


    public static boolean isLollipopOrGreater() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static File getLogFile() {
        return new File(getDirectory(), "log.csv");
    }

    public static ILogger getLogger() {
        // Returns a new AdbLogger on each call rather than a shared one.
        return new AdbLogger();
    }
}
