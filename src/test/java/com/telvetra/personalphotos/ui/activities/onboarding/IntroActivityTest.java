/*
 * Drives the intro's first page: it taps each terms link and checks that it yields a view intent
 * for its page, then presses next, denies the storage permission request and checks that the
 * screen holds its place. The hold is checked three ways: the next button stays disabled, a
 * right-to-left swipe leaves the pager on page 0, and no started service has a class name ending
 * in MediaIndexerService.
 */
package com.telvetra.personalphotos.ui.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The intro's first page: its terms links open their pages in the browser; a person who denies
 * the storage permission stays on a locked tutorial and nothing is indexed.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends ServedLibrary {

    /**
     * Calls the ClickableSpan under the first character of the link text directly, so the tap
     * needs no layout or touch. It then returns the activity that the tap started. The link text
     * must lie under a span, because an empty span array makes the [0] index throw.
     */
    private static Intent tapLink(Activity intro, String link) {
        TextView terms = (TextView) intro.findViewById(R.id.t_n_c);
        int at = terms.getText().toString().indexOf(link);
        ((Spannable) terms.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void termsLinksOpenTheBrowserAndADeniedPermissionKeepsTheTutorialLocked() {
        Activity intro = Screens.launch();
        assertTrue(intro instanceof IntroActivity);

        Intent eula = tapLink(intro, "End User License Agreement");
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("https://example.com/terms", eula.getDataString());
        // Each getNextStartedActivity call takes the next recorded start, so the two taps are read
        // back one at a time and in order.
        assertEquals("https://example.com/privacy", tapLink(intro, "Privacy Policy").getDataString());

        Screens.click(intro, R.id.next_button);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Passing false answers the storage request as denied.
        Screens.answerPermissions(intro, false);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertFalse(intro.isFinishing());
        assertFalse(intro.findViewById(R.id.next_button).isEnabled());
        // A swipe to the next page is consumed.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            // The arguments are downTime, eventTime, action, x, y and meta state, so x runs from
            // 400 down to 0 at a y of 100.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 100, 0));
        }
        assertEquals(0, pager.getCurrentItem());
        // Nothing is indexed.
        Intent service;
        // Drains the queue of started services until it returns null, checking each one on the
        // way.
        while ((service = shadowOf(intro.getApplication()).getNextStartedService()) != null) {
            assertFalse(service.getComponent().getClassName().endsWith("MediaIndexerService"));
        }
    }
}
