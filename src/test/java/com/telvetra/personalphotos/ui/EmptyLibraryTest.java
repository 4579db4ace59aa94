package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen on a device without photos: while the first poll runs, the page says the photos
 * are being organized; once polling completed with no tags, My Stuff and a tags page ask for more
 * photos and their button opens the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyLibraryTest extends ServedLibrary {

    /**
     * The view with this id on the pager's current page, or null while it is not shown, so await
     * can poll on it.
     */
    private static View shown(Activity main, int id) {
        MainPagerFragment pager = (MainPagerFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("main_pager");
        View view = pager.getCurrentContentFragment().getView().findViewById(id);
        return view.isShown() ? view : null;
    }

    private static void assertOpensTheCamera(Activity main) throws InterruptedException {
        // Waits for the prompt before tapping, because shown returns null until it appears.
        await("camera prompt", () -> shown(main, R.id.not_enough_photos) != null);
        shown(main, R.id.open_camera).performClick();
        // Only the intent is checked; Robolectric records the started activity and does not open a
        // camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void pagesWaitForThePollThenOfferTheCamera() throws Exception {
        DeviceMedia.install();
        Activity first = Screens.finishIntro(Screens.launch());
        // The upload service's first poll goes out 10 s after it started.
        await("waiting message", () -> shown(first, R.id.no_pictures_textview) != null);
        assertEquals("Your photos are being organized. Hang tight!", ((TextView) shown(first, R.id.no_pictures_textview)).getText().toString());
        // The empty-library pages depend on this flag, so the next launch must come after it is
        // set.
        await("poll complete", () -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("poll_complete", false));

        // A fresh main screen, built after polling has finished.
        Activity main = Screens.launch();
        assertOpensTheCamera(main);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        assertOpensTheCamera(main);
    }
}
