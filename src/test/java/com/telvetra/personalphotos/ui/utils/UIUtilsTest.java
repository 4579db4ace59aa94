/*
 * Converts on an xhdpi screen: dpToPx of 16 gives 32 because the density is 2, and pxToDp of 32
 * goes back to 16.
 */
package com.telvetra.personalphotos.ui.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sizes on a screen of density 2: dp to pixels doubles, pixels to dp halves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class UIUtilsTest {

    @Test
    public void dpAndPixelsConvertByTheScreenDensity() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(32, UIUtils.dpToPx(16, res));
        assertEquals(16, UIUtils.pxToDp(32, res));
    }
}
