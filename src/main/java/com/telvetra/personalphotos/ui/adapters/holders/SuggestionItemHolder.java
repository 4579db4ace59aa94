/*
 * Holds a suggestion entry with an image and a text label. Unlike the grid holders, parent is the
 * item view itself rather than a child found by id.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetra.personalphotos.R;

public class SuggestionItemHolder extends SuggestionHolder {
    public View parent;
    public ImageView image;
    public TextView text;
    public SuggestionItemHolder(View itemView) {
        super(itemView);
        this.parent = itemView;
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
    }

}
