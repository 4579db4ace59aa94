/*
 * Holds the header row between grid sections and shows the section's text. The typeface comes from
 * CustomTypefaceManager, looked up with the text view's own context.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class SectionHolder extends RecyclerView.ViewHolder{

    TextView mText;
    public SectionHolder(View itemView) {
        super(itemView);
        mText = (TextView)itemView.findViewById(R.id.section_text);
    }

    /**
     * The semi-bold font is reapplied on every bind.
     */
    public void bind(Section section){
        mText.setTypeface(CustomTypefaceManager.getInstance(mText.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD));
        mText.setText(section.getText());
    }
}
