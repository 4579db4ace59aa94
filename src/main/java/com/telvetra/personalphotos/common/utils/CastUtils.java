/*
 * Returns the list itself if it is already an ArrayList, so edits reach the caller's list;
 * otherwise returns a new copy. Null input throws.
 */
package com.telvetra.personalphotos.common.utils;

import java.util.ArrayList;
import java.util.List;

public class CastUtils {

    public static <E>  ArrayList<E> safeListToArrayListCast(List<E> list){
        ArrayList<E> arrayList;

        if (list instanceof ArrayList) {
            arrayList = (ArrayList<E>) list;
        } else {
            arrayList = new ArrayList<E>();
            arrayList.addAll(list);
        }

        return arrayList;
    }

}
