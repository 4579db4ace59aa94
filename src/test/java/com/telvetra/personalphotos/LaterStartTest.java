package com.telvetra.personalphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once the intro is done, a start leads from the splash to the main screen: the pager with a page
 * for each quick link, over the photos the intro indexed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest extends ServedLibrary {

    @Test
    public void laterStartReachesTheMainScreen() {
        library.putOnDevice(DeviceMedia.install());
        // The first launch lands on the intro, and finishing it indexes the photos, so the next
        // launch goes past the intro.
        Screens.finishIntro(Screens.launch());

        Activity main = Screens.launch();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        RecyclerView quickLinks = (RecyclerView) main.findViewById(R.id.quicklinks_recycler_view);
        assertTrue(pager.getAdapter().getCount() >= 4);
        // There is one quick link for each pager page, so the two counts must match.
        assertEquals(pager.getAdapter().getCount(), quickLinks.getAdapter().getItemCount());
    }
}
