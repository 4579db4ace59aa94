/*
 * Hosts the search screen in a single container. Search results replace it there and go on the
 * back stack, so back returns to the search. Tag albums, events and near-duplicates open
 * ViewAlbumActivity with the intent extras that its createAlbumFragment dispatches on. People open
 * PersonPhotosActivity and pictures open PictureViewActivity. A back stack listener keeps the
 * activity's current fragment and the title in step with whatever is on top.
 */
package com.telvetra.personalphotos.ui.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.album.PersonPhotosActivity;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.album.NearDuplicateFragment;
import com.telvetra.personalphotos.ui.fragments.album.ViewEventFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.ViewAlbumFragment;
import com.telvetra.personalphotos.ui.fragments.search.SearchFragment;
import com.telvetra.personalphotos.ui.fragments.search.ViewSearchResultFragment;

import java.util.ArrayList;

/**
 * Hosts the search screen; a chosen result opens in place over it (back returns to the search),
 * an album, event or person in its own activity.
 */
public class SearchActivity extends BaseActivity implements MediaAdapter.MediaAdapterCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The search screen shows no title; the back stack listener clears it again when the
        // search comes back on top.
        setTitle(null);

        // The fragment left on top after a back press becomes the current one again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Reads the container after the pop has taken effect; a null result fails both
                // instanceof checks, so nothing changes.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
                if (top instanceof BaseFragment) {
                    setCurrentFragment((BaseFragment) top);
                }
                if (top instanceof SearchFragment) {
                    setTitle(null);
                }
            }
        });

        // Adding only on first creation stops a second SearchFragment from stacking over the one
        // the fragment manager restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fragment_container, SearchFragment.newInstance())
                    .commit();
        }
    }

    public void showSearchResults(String title, ArrayList<String> images, ArrayList<String> additionalImages,
                                  String subtitle, boolean sortByScore, int tagId) {
        // commitAllowingStateLoss does not throw if state was already saved, but then the
        // transaction can be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_fragment_container,
                        ViewSearchResultFragment.newInstance(title, images, additionalImages, subtitle, sortByScore, tagId))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void showTagAlbum(int tagId, String tagName, String subtitle) {
        // These three extras send ViewAlbumActivity to its tag album fallback. No filter holder is
        // put in, so that fragment gets a null filter, and the tag name becomes the title.
        Intent intent = new Intent(this, ViewAlbumActivity.class);
        intent.putExtra(ViewAlbumFragment.ARG_TAG_ID, tagId);
        intent.putExtra(ViewAlbumFragment.ARG_TAG_NAME, tagName);
        intent.putExtra(ViewAlbumFragment.ARG_SUBTITLE, subtitle);
        startActivity(intent);
    }

    public void showEvent(long eventId) {
        // With only the event id set, ViewAlbumActivity passes an adapter position of -1 and null
        // filter source and type.
        Intent intent = new Intent(this, ViewAlbumActivity.class);
        intent.putExtra(ViewEventFragment.ARG_EVENT_ID, eventId);
        startActivity(intent);
    }

    public void showPerson(long personId) {
        PersonPhotosActivity.start(this, personId, false);
    }

    @Override
    public void onPictureSelected(ImageView picture, String tagName) {
        // Only the tag name is passed, under the literal key "tag_name"; the tapped ImageView is
        // not used.
        Intent intent = new Intent(this, PictureViewActivity.class);
        intent.putExtra("tag_name", tagName);
        startActivity(intent);
    }

    @Override
    public void onEventSelected(Event event, int stackPartIndex) {
        // The stack part index rides along with the event id as the adapter position.
        Intent intent = new Intent(this, ViewAlbumActivity.class);
        intent.putExtra(ViewEventFragment.ARG_EVENT_ID, event.getId());
        intent.putExtra(ViewEventFragment.ARG_ADAPTER_POS, stackPartIndex);
        startActivity(intent);
    }

    @Override
    public void onNearDuplicateSelected(long duplicateId, int stackPartIndex) {
        // ViewAlbumActivity checks the near-duplicate id first, so this extra decides the fragment
        // regardless of any others.
        Intent intent = new Intent(this, ViewAlbumActivity.class);
        intent.putExtra(NearDuplicateFragment.ARG_NEAR_DUPLICATE_ID, duplicateId);
        intent.putExtra(NearDuplicateFragment.ARG_ADAPTER_POS, stackPartIndex);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow pops the back stack like the back key: it returns from results to
        // the search, or leaves from the search itself.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
