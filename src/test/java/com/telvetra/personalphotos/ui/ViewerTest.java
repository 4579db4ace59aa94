/*
 * Opens the picture viewer from the timeline at the receipt and exercises it in order: paging, the
 * date title, share, playing the clip on the previous page, then deleting the receipt. timeline
 * finds the grid by walking the view tree, and chosen unwraps a share chooser. serverSearch
 * queries the test server's tag search, so the deletion is checked on the server as well as in the
 * local database. At the end the pager holds one item fewer.
 */
package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.adapters.model.ImageItem;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The picture viewer opened from the timeline: paging, details, share, playing the clip, delete. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends ServedLibrary {

    /**
     * Searches depth-first, children in order, and returns the first shown RecyclerView whose
     * adapter is a MediaAdapter, which skips pages that are not on screen. For a view that is not
     * a ViewGroup the loop ends at once and null comes back.
     */
    private static RecyclerView timeline(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MediaAdapter && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = timeline(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * q goes into the URL without encoding, so only single plain words are used. Setting no method
     * leaves it a GET. The \A delimiter makes the Scanner return the whole body as one token.
     */
    private static String serverSearch(String q) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(library.server.getBaseUrl() + "/V3/tags/search?q=" + q).openConnection();
        connection.setRequestProperty("Authorization", OSUtils.getDeviceId(app()) + ":");
        return new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
    }

    /**
     * The share action may be wrapped in ACTION_CHOOSER. In that case the real intent is its
     * EXTRA_INTENT; otherwise the started intent is itself the share. Either way it takes that
     * intent off the queue.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
    }

    @Test
    public void viewsSharesPlaysAndDeletes() throws Exception {
        sync(library);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so this runs the full 3000 ms while the timeline loads.
        Screens.runUntil(() -> false, 3000);
        RecyclerView grid = timeline(main.getWindow().getDecorView());
        MediaAdapter adapter = (MediaAdapter) grid.getAdapter();
        int receipt = 0;
        // Walks the grid to the ImageItem whose uri ends in receipt.jpg, because the grid also
        // holds items that are not images.
        while (!(adapter.getItemAt(receipt) instanceof ImageItem
                && ((ImageItem) adapter.getItemAt(receipt)).getPicture().getDisplayableUri().endsWith("receipt.jpg"))) {
            receipt++;
        }
        grid.findViewHolderForAdapterPosition(receipt).itemView.findViewById(R.id.iv_picture).performClick();
        // The picture tap starts a new activity, which is followed and cast to the viewer.
        PictureViewActivity viewer = (PictureViewActivity) Screens.followNextIntent(5000);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The timeline's media (the clip, the receipt, the dog, the beach pair as one), opened at the receipt.
        assertEquals(4, pager.getAdapter().getCount());
        // The pager's items are read through the PictureViewCoordinator singleton. The current one
        // must be the receipt that was tapped.
        assertTrue(PictureViewCoordinator.getInstance().getItem(pager.getCurrentItem()).getDisplayableUri().endsWith("receipt.jpg"));
        // Its details: the day it was taken.
        assertEquals("Nov 04, 2026", viewer.getSupportActionBar().getTitle().toString());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the receipt's file path on the device, not a copy under another
        // name.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("WhatsApp/Media/receipt.jpg"));

        // Paging back to the clip, the person taps play.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        Screens.runUntil(() -> false, 500);
        // Pages next to the current one are also children of the pager. The loop keeps the child
        // whose video_extra is visible, and page stays null if no child shows it.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.video_extra).getVisibility() == View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("Nov 05, 2026", viewer.getSupportActionBar().getTitle().toString());
        // The delete action must be visible on the clip because the clip is stored on the device.
        assertTrue("a clip on the device can be deleted", ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
        page.findViewById(R.id.play_icon).performClick();
        // Play sends a plain VIEW intent with a video type rather than a chooser, so it is read
        // without unwrapping.
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath().endsWith("clip.mp4"));

        // Pages forward onto the receipt again. The server search first confirms that the server
        // tags the receipt as Document, so an empty result afterwards can only mean it was
        // deleted.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(serverSearch("Document").contains("\"name\":\"Document\""));
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // The delete runs only after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Local deletion counts as done when no Pics row joins to a Media row whose uri ends in
        // receipt.jpg.
        assertTrue("deleted", Screens.runUntil(() -> count("SELECT COUNT(*) FROM Pics p JOIN Media m ON m.media_id = p.media_id WHERE m.uri LIKE '%receipt.jpg'") == 0, 10000));
        // The lambda cannot throw checked exceptions, so any failure of the request is rethrown as
        // an AssertionError.
        assertTrue("gone on the server", Screens.runUntil(() -> {
            try {
                return serverSearch("Document").contains("\"imagesResult\":[]");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
        // After the delete the pager drops from four items to three.
        assertEquals(3, pager.getAdapter().getCount());
    }
}
