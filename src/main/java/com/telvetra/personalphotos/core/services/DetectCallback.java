/*
 * A single callback that a detection job invokes, with a context, after it stores at least one new
 * face.
 */
package com.telvetra.personalphotos.core.services;

import android.content.Context;

public interface DetectCallback {
    void onDetect(Context context);
}
