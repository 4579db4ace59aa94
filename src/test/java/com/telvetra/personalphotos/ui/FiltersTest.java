package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.settings.SettingsActivity;
import com.telvetra.personalphotos.ui.fragments.main.ContentFiltersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** The content filters drawer on the main screen: the filters it offers, filtering a page, select/deselect all, the settings link. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends ServedLibrary {

    /** The drawer's toggles, with "+" after each one that is on. */
    private static String drawer(RecyclerView filters) {
        // Rows without a toggle add nothing. For example, WhatsApp on gives "\"Camera Roll\"
        // \"WhatsApp\"+ \"Videos\" ".
        StringBuilder drawer = new StringBuilder();
        // Only laid-out children are read, so a toggle scrolled out of the drawer is missing from
        // the string.
        for (int i = 0; i < filters.getChildCount(); i++) {
            View toggle = filters.getChildAt(i).findViewById(R.id.filter_toggle_button);
            drawer.append(toggle == null ? "" : "\"" + ((CompoundButton) toggle).getText() + "\"" + (((CompoundButton) toggle).isChecked() ? "+ " : " "));
        }
        return drawer.toString();
    }

    private static void tap(RecyclerView filters, String name) {
        for (int i = 0; i < filters.getChildCount(); i++) {
            View toggle = filters.getChildAt(i).findViewById(R.id.filter_toggle_button);
            // Taps each laid-out toggle with this text; nothing happens if none is shown.
            if (toggle != null && ((CompoundButton) toggle).getText().toString().equals(name)) {
                toggle.performClick();
            }
        }
    }

    /** Whether the filters of the page shown are in: they are fetched on the on-device queue and cached by quick link. */
    private static boolean pageFiltersFetched(MainActivity main) {
        try {
            Object drawer = main.getSupportFragmentManager().findFragmentById(R.id.filters_drawer_container);
            // Private fields read by reflection; renaming either one turns into an AssertionError
            // here.
            Field cache = ContentFiltersFragment.class.getDeclaredField("quickLinkToFilterMap"), link = ContentFiltersFragment.class.getDeclaredField("currentQuickLink");
            cache.setAccessible(true);
            link.setAccessible(true);
            return ((Map<?, ?>) cache.get(drawer)).containsKey(link.get(drawer));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until polling is over and the drawer has not been rebuilt for two seconds: each saved
     * poll rebuilds it with the filters it began with, which would undo a tap made meanwhile.
     */
    private static void awaitSettled(RecyclerView filters) throws InterruptedException {
        await("polling over", () -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("poll_complete", false));
        // The last adapter seen and when it appeared, in an array so that the lambda can update
        // both.
        Object[] last = {filters.getAdapter(), System.currentTimeMillis()};
        await("drawer settled", () -> {
            // A new adapter instance means the drawer was rebuilt, which starts the two-second
            // wait over.
            if (filters.getAdapter() != last[0]) {
                last[0] = filters.getAdapter();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - (long) last[1] > 2000;
        });
    }

    /** Waits, with the clock running so that the lists lay out again, until the timeline and the drawer show what is expected. */
    private static void assertShows(MainActivity main, String timeline, RecyclerView filters, String drawer) throws InterruptedException {
        // The expected drawer doubles as the await message, so a failure names the toggles that
        // were wanted.
        await(drawer, () -> Screens.describe(main).matches("(?s).*\"Timeline\".*" + timeline + ".*") && drawer(filters).equals(drawer));
    }

    @Test
    public void filtersThePagesAndLinksSettings() throws Exception {
        sync(library);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView filters = (RecyclerView) main.findViewById(R.id.filters_recyclerview);
        // The drawer fills in later; it needs an adapter and at least one laid-out row.
        assertTrue("filters", Screens.runUntil(() -> filters.getAdapter() != null && filters.getChildCount() > 0, 5000));
        // The drawer offers the library's sources (the camera roll, the WhatsApp download) and types.
        assertEquals("\"Camera Roll\" \"WhatsApp\" \"Videos\" ", drawer(filters));

        // My Stuff is still the onboarding page (the drawer is locked there until the person
        // dismisses it), so the person filters the timeline: media from a chosen source or of a
        // chosen type, the receipt and the clip.
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The taps must come after this page's filters are in the cache, which can take up to ten
        // seconds.
        assertTrue("page filters", Screens.runUntil(() -> pageFiltersFetched(main), 10000));
        awaitSettled(filters);
        tap(filters, "WhatsApp");
        tap(filters, "Videos");
        // WhatsApp and Videos on: the receipt's day and the clip's day are left on the timeline.
        assertShows(main, "list: 4 items\\s+\"November 05\"\\s+\"0:03\"\\s+\"November 04\"\\s+list",
                filters, "\"Camera Roll\" \"WhatsApp\"+ \"Videos\"+ ");

        // All chosen is no filter; so is none.
        main.findViewById(R.id.select_unselect_all_textview).performClick();
        assertShows(main, "list: 8 items", filters, "\"Camera Roll\"+ \"WhatsApp\"+ \"Videos\"+ ");
        // The second click clears every toggle. With none chosen, all 8 items show again.
        main.findViewById(R.id.select_unselect_all_textview).performClick();
        assertShows(main, "list: 8 items", filters, "\"Camera Roll\" \"WhatsApp\" \"Videos\" ");

        main.findViewById(R.id.settings_frame).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
