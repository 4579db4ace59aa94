/*
 * Declares one callback that receives an activity's re-entry result code and Intent.
 */
package com.telvetra.personalphotos.ui.fragments.interfaces;

import android.content.Intent;

public interface ActivityTransitionsCallback {

    void onActivityReenter(int resultCode, Intent data);
}
