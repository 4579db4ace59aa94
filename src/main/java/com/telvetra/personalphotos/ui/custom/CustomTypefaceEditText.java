/*
 * An EditText whose typeface always comes from CustomTypefaceManager; all three constructors apply
 * the NORMAL typeface when the view is built.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class CustomTypefaceEditText extends EditText {

    private static Typeface mFont;

    public CustomTypefaceEditText(Context context) {
        super(context);
        init();
    }

    public CustomTypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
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
     * The passed typeface is ignored, and the manager chooses one for the given style alone.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(CustomTypefaceManager.getInstance(getContext()).getTypeface(style));
    }

}
