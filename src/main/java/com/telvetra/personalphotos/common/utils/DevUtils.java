/*
 * Global mutable switch, false by default, that any code can read or set.
 */
package com.telvetra.personalphotos.common.utils;

public class DevUtils {

    public static boolean DEV_MODE = false;
}
