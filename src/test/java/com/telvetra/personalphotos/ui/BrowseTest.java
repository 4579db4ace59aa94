/*
 * Checks the main screen and the album screens on a library that has been synced. The checks read
 * the text that Screens.describe produces. The album helper starts a ViewAlbumActivity with
 * whatever extras a page would send. The single test syncs, builds the main screen and checks its
 * description. It then opens a tag album and a near-duplicate album, and finally taps an event on
 * the fourth page and follows the intent that this starts.
 */
package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.adapters.model.EventItem;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen on a synced library (quick links, pages, timeline by day, all events) and the albums it opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServedLibrary {

    /**
     * The caller's intent keeps its extras, and setClass only points it at ViewAlbumActivity in
     * the test application. This lets one helper open tag, near-duplicate and event albums.
     */
    private static String album(Intent intent) {
        ViewAlbumActivity activity = Robolectric.buildActivity(ViewAlbumActivity.class, intent.setClass(app(), ViewAlbumActivity.class)).setup().get();
        // The condition is never true, so this spends the whole 2000 ms letting the album load
        // before it is described.
        Screens.runUntil(() -> false, 2000);
        return Screens.describe(activity);
    }

    @Test
    public void mainScreenShowsTheLibrary() throws Exception {
        sync(library);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same fixed wait, here 3000 ms, gives the main screen time to load its pages and
        // timeline before the single description below is matched.
        Screens.runUntil(() -> false, 3000);
        String screen = Screens.describe(main);
        // Quick links, the six pages, and the timeline's day sections, newest first, with the clip.
        assertTrue(screen, screen.matches("(?s).*list: 6 items.*\"My Stuff\".*pages: 6.*\"November 05\".*\"0:03\".*\"November 04\".*\"November 03\".*"));

        // Albums as the pages open them: a tag, the near-duplicates.
        assertTrue(album(new Intent().putExtra("arg_tag_id", (int) count("SELECT tid FROM Tags WHERE label = 'Beach'"))
                .putExtra("arg_tag_name", "Beach").putExtra("extra_filter_holder", new ContentFilterHolder())).contains("list: 2 items"));
        // The smallest near-duplicate group id is read from the database, so the check does not
        // depend on how ids were assigned. This album is expected to hold two items, like the tag
        // album above.
        assertTrue(album(new Intent().putExtra("nd_id", count("SELECT MIN(near_duplicate_id) FROM Near_Duplicate")).putExtra("internal_adapter_pos", 0)).contains("list: 2 items"));

        // All events (the Stories page) list the event; tapping it opens the event's album.
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        Screens.runUntil(() -> false, 2000);
        RecyclerView events = (RecyclerView) ((MainPagerFragment) main.getSupportFragmentManager().findFragmentByTag("main_pager"))
                .getCurrentContentFragment().getView().findViewById(R.id.recycler_view);
        int at = 0;
        // Walks the adapter from position 0 to the first EventItem, because the page mixes events
        // with other items. That position's view holder is the one that is tapped below.
        while (!(((MediaAdapter) events.getAdapter()).getItemAt(at) instanceof EventItem)) {
            at++;
        }
        events.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.iv_picture).performClick();
        // The tap starts an activity rather than swapping a fragment, so the event's screen is
        // reached only by following the next started intent.
        Activity event = Screens.followNextIntent(5000);
        Screens.runUntil(() -> false, 2000);
        assertTrue(Screens.describe(event), Screens.describe(event).matches("(?s).*\"November 2, 2026\".*list: 2 items.*"));
    }
}
