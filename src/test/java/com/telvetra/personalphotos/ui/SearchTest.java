/*
 * Drives the search screen with typed text and IME search actions. The type of adapter on the
 * search list tells suggestions, recents and results apart. The steps run in order on one
 * activity: suggestions, a stored tag opening its album, a server search that offers related
 * albums, recents, and a result album opened inside the screen. The recents step depends on the
 * two earlier searches having been saved. shows passes only when the list holds the given adapter
 * type with at least one item.
 */
package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.ui.activities.home.SearchActivity;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.adapters.model.ImageItem;
import com.telvetra.personalphotos.ui.adapters.search.SearchResultGridAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchShowRecentsAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchSuggestionsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search screen: suggestions while typing, a stored tag opening its album, results and related albums from the service, recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServedLibrary {

    /**
     * isInstance is false for a null adapter, so a list that has no adapter yet shows nothing and
     * fails the check instead of throwing.
     */
    private static boolean shows(RecyclerView list, Class<?> adapter) {
        return adapter.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() > 0;
    }

    /**
     * Sets the text and then fires the search action the way the keyboard's search key would.
     * Every search in the test goes through this editor-action path.
     */
    private static void search(SearchActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.search_edit_text);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void suggestsOpensTagsAndKeepsRecents() throws Exception {
        sync(library);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.search_list);

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("Be");
        assertTrue("suggestions", Screens.runUntil(() -> shows(list, SearchSuggestionsAdapter.class), 5000));
        assertEquals(1, list.getAdapter().getItemCount());

        // A stored tag opens its album.
        search(activity, "Beach");
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // reads that same intent.
        assertTrue(Screens.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("Beach", album.getStringExtra("arg_tag_name"));

        // Other words go to the service: a word that no album holds finds nothing, and the albums
        // related to the other words are offered.
        search(activity, "dog zebra");
        // The screen's description is passed as the failure message. The wait is 10000 ms because
        // the answer comes from the service.
        assertTrue(Screens.describe(activity), Screens.runUntil(() -> Screens.describe(activity).matches("(?s).*\"No results found. Related albums:\".*list: 1 items\\s+\"Pets\".*"), 10000));

        // They are saved too; back on the empty search, both are recent, newest first. Searching
        // nothing does nothing.
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("");
        // The check is at least two recents rather than exactly two: the two searches made above
        // must be there, and more are allowed.
        assertTrue("recents", Screens.runUntil(() -> shows(list, SearchShowRecentsAdapter.class) && list.getAdapter().getItemCount() >= 2, 5000));
        search(activity, "");
        // An empty search gets 500 ms to do whatever it would do. After that the list must still
        // hold recents, with the newer search listed before the older one.
        Screens.runUntil(() -> false, 500);
        String screen = Screens.describe(activity);
        assertTrue(screen, shows(list, SearchShowRecentsAdapter.class) && screen.matches("(?s).*dog zebra.*Beach.*"));

        // Words that albums hold: one result per album, each opening its pictures.
        search(activity, "dog pets");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.search_grid);
        // Results appear in a separate grid, search_grid, not in the search list.
        assertTrue("results", Screens.runUntil(() -> shows(grid, SearchResultGridAdapter.class), 10000));
        // After the grid first holds items, 500 ms more lets it lay out every result before the
        // description is matched.
        Screens.runUntil(() -> false, 500);
        assertTrue(Screens.describe(activity), Screens.describe(activity).matches("(?s).*list: 2 items\\s+\"Dog\"\\s+\"Pets\".*"));
        // Position 1 is the second result, which is "Pets" in the order matched just above.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The album's pictures open inside the same activity, so the test waits for a
        // recycler_view that has an adapter instead of following an intent.
        assertTrue("pictures", Screens.runUntil(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null, 5000));
        RecyclerView pictures = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("Pets", activity.getSupportActionBar().getTitle().toString());
        // The first picture must be dog.jpg, the photo that the Pets result holds.
        assertTrue(((ImageItem) ((MediaAdapter) pictures.getAdapter()).getItemAt(0)).getPicture().getDisplayableUri().endsWith("dog.jpg"));
    }
}
