/*
 * Builds one album screen from the launching intent's extras and adds it once to the album
 * container under a toolbar. The caller's extras choose among three fragments: a near-duplicate
 * group, an event, or a tag album. The up arrow behaves like the back key.
 */
package com.telvetra.personalphotos.ui.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.fragments.album.NearDuplicateFragment;
import com.telvetra.personalphotos.ui.fragments.album.ViewEventFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.ViewAlbumFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

/**
 * Shows one album full screen under a toolbar: a near-duplicate group ("nd_id"), an event
 * ("event_id", with its filter strings) or else a tag album ("arg_tag_id", "arg_tag_name", filtered
 * by the "extra_filter_holder" the caller had).
 */
public class ViewAlbumActivity extends BaseActivity {

    public static final String EXTRA_FILTER_HOLDER = "extra_filter_holder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from the tag name extra, so it is null for events and near-duplicates,
        // which SearchActivity starts without that extra.
        setTitle(getIntent().getStringExtra(ViewAlbumFragment.ARG_TAG_NAME));

        // The fragment manager restores the fragment after re-creation, so adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.album_container, createAlbumFragment(getIntent()))
                    .commit();
        }
    }

    /**
     * The choice goes by hasExtra, so an extra's presence decides the branch, not its value. A
     * near-duplicate id wins over an event id, and either wins over the tag album. The adapter
     * position defaults to -1 when absent.
     */
    private static Fragment createAlbumFragment(Intent intent) {
        int adapterPos = intent.getIntExtra(NearDuplicateFragment.ARG_ADAPTER_POS, -1);
        if (intent.hasExtra(NearDuplicateFragment.ARG_NEAR_DUPLICATE_ID)) {
            return NearDuplicateFragment.newInstance(
                    intent.getLongExtra(NearDuplicateFragment.ARG_NEAR_DUPLICATE_ID, -1), adapterPos);
        }
        if (intent.hasExtra(ViewEventFragment.ARG_EVENT_ID)) {
            return ViewEventFragment.newInstance(intent.getLongExtra(ViewEventFragment.ARG_EVENT_ID, -1),
                    adapterPos,
                    intent.getStringExtra(ViewEventFragment.ARG_FILTER_SOURCE),
                    intent.getStringExtra(ViewEventFragment.ARG_FILTER_TYPE));
        }
        // This is the fallback: with no tag id extra the fragment gets tag id -1.
        ViewAlbumFragment fragment = ViewAlbumFragment.newInstance(
                intent.getIntExtra(ViewAlbumFragment.ARG_TAG_ID, -1),
                intent.getStringExtra(ViewAlbumFragment.ARG_TAG_NAME),
                intent.getStringExtra(ViewAlbumFragment.ARG_SUBTITLE),
                false,
                Priority.IMMEDIATE,
                false);
        // getSerializableExtra returns null when the caller sent no filter holder, as
        // SearchActivity.showTagAlbum does, so setFilter can receive null.
        fragment.setFilter((ContentFilterHolder) intent.getSerializableExtra(EXTRA_FILTER_HOLDER));
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; it pops back as the back key would.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
