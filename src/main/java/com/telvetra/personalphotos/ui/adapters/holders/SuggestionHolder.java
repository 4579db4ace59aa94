/*
 * Base view holder for suggestion rows; it keeps only the item view.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SuggestionHolder extends RecyclerView.ViewHolder {
    public SuggestionHolder(View itemView) {
        super(itemView);
    }
}
