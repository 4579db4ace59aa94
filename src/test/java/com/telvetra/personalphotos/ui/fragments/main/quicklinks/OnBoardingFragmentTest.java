/*
 * Registers every sample photo on the device with a date two years before its dateTaken, runs
 * through the intro, and checks what the main pager shows. The current content must be an
 * OnBoardingFragment that shows its empty-image text but not its headline.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device whose camera photos are all older than a year: the onboarding view has none to show. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingFragmentTest extends ServedLibrary {

    @Test
    public void onlyOldPhotosShowTheEmptyOnboarding() throws Exception {
        DeviceMedia media = DeviceMedia.install();
        for (SampleLibrary.Photo photo : library.photos) {
            // Multiplying 2 by 365 days moves each photo 730 days back, well past the one-year
            // limit.
            media.addImage(photo.file, photo.dateTaken - 2 * 365 * SampleLibrary.DAY, 64, 48);
        }
        AppCompatActivity main = (AppCompatActivity) Screens.finishIntro(Screens.launch());

        // If no fragment has the "main_pager" tag, this yields null, and the call on the next line
        // fails before the instanceof check runs.
        MainPagerFragment pager = (MainPagerFragment) main.getSupportFragmentManager().findFragmentByTag("main_pager");
        assertTrue(pager.getCurrentContentFragment() instanceof OnBoardingFragment);
        View page = pager.getCurrentContentFragment().getView();
        // isShown is true only when the view and every one of its ancestors are visible.
        assertTrue(page.findViewById(R.id.empty_image_text).isShown());
        assertFalse(page.findViewById(R.id.headline).isShown());
    }
}
