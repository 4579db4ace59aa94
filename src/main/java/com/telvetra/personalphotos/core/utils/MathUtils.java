/*
 * Single static helper that returns the int sum of two values, wrapping on overflow.
 */
package com.telvetra.personalphotos.core.utils;

public class MathUtils {

    public static int addition(int a, int b){
        return a+b;
    }
}
