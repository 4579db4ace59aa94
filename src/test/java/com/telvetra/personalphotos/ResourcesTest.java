/*
 * Inflates each layout file under src/main/res/layout into a frame under the app theme, gathering
 * every failure so one run reports them all.
 */
package com.telvetra.personalphotos;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /** Every layout of the app inflates under the app theme, custom views and fonts included. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        List<String> failed = new ArrayList<>();
        for (String file : files) {
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                // Reflection on R.layout finds the id; a file without a matching field throws and
                // is recorded.
                int id = R.layout.class.getField(name).getInt(null);
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), true);
            } catch (Throwable t) {
                // Catching Throwable keeps the loop going past errors from custom views or fonts.
                failed.add(name + ": " + t);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
