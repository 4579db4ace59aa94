/*
 * Joins list elements into comma-separated text, with or without single quotes around each
 * element.
 */
package com.telvetra.personalphotos.common.utils;

import java.util.List;

public class CommonUtils {


    /**
     * Convert list to comma separated string
     */
    public static String listToStringedList(List<?> list) {
        // Null or empty lists give an empty string; elements go through String.valueOf, so [1,
        // null, 3] gives "1,null,3".
        String s = "";
        if (list != null && list.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.valueOf(list.get(0)));
            // The separator is written before each element after the first, so there is no
            // trailing comma.
            for (int i = 1; i < list.size(); i++) {
                builder.append(",");
                builder.append(String.valueOf(list.get(i)));
            }
            s = builder.toString();
        }
        return s;
    }

    /**
     * Convert list to comma separated string of strings
     */
    public static String stringListToStringedList(List<?> list) {
        // Same joining, but each element is wrapped in single quotes: ["a", "b"] gives "'a','b'".
        String s = "";
        if (list != null && list.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("'" + String.valueOf(list.get(0)) + "'");
            for (int i = 1; i < list.size(); i++) {
                builder.append(",");
                builder.append("'" + String.valueOf(list.get(i)) + "'");
            }
            s = builder.toString();
        }
        return s;
    }


}
