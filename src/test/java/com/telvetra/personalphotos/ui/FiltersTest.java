package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.settings.SettingsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The content filters drawer on the main screen: the filters it offers and the settings link. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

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

    @Test
    public void offersFiltersAndSettings() throws Exception {
        SyncedLibrary.sync(library);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView filters = (RecyclerView) main.findViewById(R.id.filters_recyclerview);
        assertTrue("filters", Screens.runUntil(() -> filters.getAdapter() != null && filters.getChildCount() > 0, 5000));
        // The drawer offers the library's source and types.
        StringBuilder drawer = new StringBuilder();
        for (int i = 0; i < filters.getChildCount(); i++) {
            android.view.View toggle = filters.getChildAt(i).findViewById(R.id.filter_toggle_button);
            drawer.append(toggle == null ? "" : "\"" + ((android.widget.TextView) toggle).getText() + "\"");
        }
        assertTrue(drawer.toString(), drawer.toString().contains("\"Camera Roll\"") && drawer.toString().contains("\"Videos\""));

        main.findViewById(R.id.settings_frame).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
