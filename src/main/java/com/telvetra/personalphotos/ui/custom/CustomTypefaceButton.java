/*
 * A Button whose typeface is always chosen by CustomTypefaceManager. The XML constructors read
 * android:textStyle and android:fontFamily from the attribute set and use them to request a
 * typeface at construction, while the no-argument-set constructor sets none. Both setTypeface
 * overrides send every later request through the manager.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class CustomTypefaceButton extends Button {

    public CustomTypefaceButton(Context context) {
        super(context);
    }

    public CustomTypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The raw attribute values are read from the android namespace: textStyle is 0
        // (Typeface.NORMAL) when absent, and fontFamily is -1 when it is absent or not a resource
        // reference.
        init(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0),
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "fontFamily", -1));
    }

    public CustomTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0),
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "fontFamily", -1));
    }

    /**
     * A fontFamily of -1 is replaced by the font_sofia_pro string resource. The resolved string
     * and style are sent to the manager, and the result passes through the override below.
     */
    private void init(int style, int fontFamily) {
        if(fontFamily == -1) {
            fontFamily = R.string.font_sofia_pro;
        }
        setTypeface(CustomTypefaceManager.getInstance(getContext()).
                getTypeface(getContext().getResources().getString(fontFamily), style), style);
    }

    @Override
    public void setTypeface(Typeface tf) {
        setTypeface(tf, Typeface.NORMAL);
    }

    /**
     * Whatever typeface is passed is replaced by the manager's typeface for the given style.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(CustomTypefaceManager.getInstance(getContext()).getTypeface(style));
    }
}
