/*
 * A RecyclerView view holder that only wraps the view it is given, adding no fields or behaviour.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingObject extends RecyclerView.ViewHolder {

    public LoadingObject(View v) {
        super(v);
    }
}
