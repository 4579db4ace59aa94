/*
 * Shows a waiting message whose three dots pulse: every 200 ms one dot is drawn at 30 px, moving
 * to the next dot in turn. onCreate prepares the text, the dot positions and the repeating
 * Runnable, setUpFragmentUI supplies the TextView, onStart starts the loop and onStop cancels it.
 */
package com.telvetra.personalphotos.ui.fragments.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;

public class HangTightFragment extends BaseFragment {

    private int currentBigDot;
    private String hangTightText;

    private TextView hangTightTextView;

    private int[] dotsIndexes = new int[3];

    private Runnable setNextDotSpanRunnable;
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hang_tight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Starting at -1 makes the first increment select dot 0.
        currentBigDot = -1;
        hangTightText = getString(R.string.hang_tight);
        // The dots are taken to be the first '.' in the string and the two characters right after
        // it.
        dotsIndexes[0] = hangTightText.indexOf('.');
        dotsIndexes[1] = dotsIndexes[0] + 1;
        dotsIndexes[2] = dotsIndexes[1] + 1;
        setNextDotSpanRunnable = new Runnable() {
            @Override
            public void run() {
                if (hangTightTextView != null) {
                    currentBigDot++;
                    // Cycles through 0, 1, 2, 0, … across the three dot positions.
                    currentBigDot = currentBigDot % dotsIndexes.length;
                    // A fresh builder on each tick means only the current dot carries the size
                    // span.
                    SpannableStringBuilder hangTightSpannableString = new SpannableStringBuilder();
                    hangTightSpannableString.append(hangTightText);
                    hangTightSpannableString.setSpan(new AbsoluteSizeSpan(30), dotsIndexes[currentBigDot], dotsIndexes[currentBigDot] + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    hangTightTextView.setText(hangTightSpannableString);
                    // Reposts itself only while the TextView exists; with no view the loop ends.
                    handler.postDelayed(this, 200);
                }
            }
        };
    }

    @Override
    protected void setUpFragmentUI(View v) {
        hangTightTextView = (TextView) v.findViewById(R.id.hang_tight_textview);
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(setNextDotSpanRunnable);
    }

    @Override
    public void onStop() {
        // Removing the pending tick stops the loop while stopped; onStart reposts it and
        // currentBigDot carries on from where it was.
        handler.removeCallbacks(setNextDotSpanRunnable);
        super.onStop();
    }

    @Override
    protected void assignCallback(Activity activity) {

    }
}
