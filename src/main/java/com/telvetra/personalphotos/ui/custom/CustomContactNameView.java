/*
 * Shows a contact name as a fixed "name as" string followed by the user name in a fixed color,
 * inside a FrameLayout that inflates its own layout. Every constructor runs init, so the text view
 * is always found before setUserName can be called.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvetra.personalphotos.R;

public class CustomContactNameView extends FrameLayout {

    /**
     * Kept so that setUserName can load the prefix string resource.
     */
    private Context context;
    private TextView contactNameTextView;
    private String userName;

    public CustomContactNameView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public CustomContactNameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CustomContactNameView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Inflating with this view as root adds the layout as a child, and contact_name_text_view is
     * looked up inside it.
     */
    private void init(@NonNull Context context) {
        inflate(context, R.layout.layout_custom_contact_name, this);
        contactNameTextView = (TextView) findViewById(R.id.contact_name_text_view);
        this.context = context;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * setText resets the text view to the prefix before the name is appended, so repeated calls
     * show only the latest name instead of stacking names.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        SpannableString spannableSubstring = new SpannableString(context.getString(R.string.name_as));
        contactNameTextView.setText(spannableSubstring);
        Spannable spannableString = new SpannableString(userName);
        //TODO define color
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7a8fac")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactNameTextView.append(spannableString);
    }
}
