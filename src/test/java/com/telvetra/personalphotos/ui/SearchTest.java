package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ui.activities.home.SearchActivity;
import com.telvetra.personalphotos.ui.adapters.search.SearchShowRecentsAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchSuggestionsAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search screen: suggestions while typing, a stored tag opening its album, recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static SampleLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        library = SampleLibrary.create();
        library.startServer();
    }

    @AfterClass
    public static void stopServer() {
        library.server.stop();
    }

    private static boolean shows(RecyclerView list, Class<?> adapter) {
        return adapter.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() > 0;
    }

    private static void search(SearchActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.search_edit_text);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void suggestsOpensTagsAndKeepsRecents() throws Exception {
        SyncedLibrary.sync(library);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.search_list);

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("Be");
        assertTrue("suggestions", Screens.runUntil(() -> shows(list, SearchSuggestionsAdapter.class), 5000));
        assertEquals(1, list.getAdapter().getItemCount());

        // A stored tag opens its album.
        search(activity, "Beach");
        assertTrue(Screens.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("Beach", album.getStringExtra("arg_tag_name"));

        // Other words are saved too; back on the empty search, both are recent, newest first.
        search(activity, "dog pets");
        Screens.runUntil(() -> false, 1000);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("");
        assertTrue("recents", Screens.runUntil(() -> shows(list, SearchShowRecentsAdapter.class) && list.getAdapter().getItemCount() >= 2, 5000));
        String screen = Screens.describe(activity);
        assertTrue(screen, screen.matches("(?s).*dog pets.*Beach.*"));
    }
}
