/*
 * An AutoCompleteTextView whose typeface always comes from CustomTypefaceManager according to
 * style; only the three-argument constructor applies the NORMAL typeface when the view is built.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class CustomTypefaceAutoCompleteTextView extends AutoCompleteTextView {

    public CustomTypefaceAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomTypefaceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTypefaceAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(CustomTypefaceManager.getInstance(getContext()).getTypeface(Typeface.NORMAL));
    }

    /**
     * A call without a style is treated as Typeface.NORMAL.
     */
    @Override
    public void setTypeface(Typeface tf) {
        setTypeface(tf, Typeface.NORMAL);
    }

    /**
     * The passed typeface is dropped, and the manager's typeface for the given style is set in its
     * place.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(CustomTypefaceManager.getInstance(getContext()).getTypeface(style));
    }
}
