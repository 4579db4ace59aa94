package com.telvetra.personalphotos.ui.activities.album;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.adapters.album.PersonPhotosAdapter;
import com.telvetra.personalphotos.ui.mapper.PersonPhotoMapper;
import com.telvetra.personalphotos.ui.model.PersonPhotoItem;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one person (face cluster) in a grid; a photo opens the picture viewer over all of
 * them.
 */
public class PersonPhotosActivity extends BaseActivity implements PersonPhotosAdapter.OnPictureSelectedListener {

    public static final String EXTRA_PERSON_ID = "extra_person_id";
    public static final String EXTRA_IS_ME = "extra_is_me";
    public static final String EXTRA_FILTER_SOURCES = "extra_filter_sources";
    public static final String EXTRA_FILTER_TYPES = "extra_filter_types";
    private static final int SPAN_COUNT = 3;

    private RecyclerView mRecyclerView;
    private View mProgressBar;
    private View mNoPicturesView;
    private PersonPhotosAdapter mAdapter;
    private LoadPersonPhotosTask mLoadTask;

    public static void start(Context context, long personId, boolean isMe) {
        start(context, personId, isMe, null, null);
    }

    public static void start(Context context, long personId, boolean isMe, String filterSources, String filterTypes) {
        Intent intent = new Intent(context, PersonPhotosActivity.class);
        intent.putExtra(EXTRA_PERSON_ID, personId);
        intent.putExtra(EXTRA_IS_ME, isMe);
        intent.putExtra(EXTRA_FILTER_SOURCES, filterSources);
        intent.putExtra(EXTRA_FILTER_TYPES, filterTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_photos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(null);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mNoPicturesView = findViewById(R.id.no_pictures_found);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new PersonPhotosAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);

        mLoadTask = new LoadPersonPhotosTask(getApplicationContext(),
                getIntent().getLongExtra(EXTRA_PERSON_ID, -1),
                getIntent().getStringExtra(EXTRA_FILTER_SOURCES),
                getIntent().getStringExtra(EXTRA_FILTER_TYPES));
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPhotosLoaded(String personName, List<PersonPhotoItem> items, List<DisplayableMedia> media) {
        if (getIntent().getBooleanExtra(EXTRA_IS_ME, false)) {
            setTitle("Me");
        } else if (!TextUtils.isEmpty(personName)) {
            setTitle(personName);
        }
        mProgressBar.setVisibility(View.GONE);
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.setMediaList(media);
        mAdapter.notifyDataSetChanged();
        mNoPicturesView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPictureSelected(ImageView imageView, int adapterPosition) {
        PictureViewCoordinator.getInstance().setCurrentMedia(new ArrayList<>(mAdapter.getMediaList()), adapterPosition);
        Intent intent = new Intent(this, PictureViewActivity.class);
        intent.putExtra("tag_name", getTitle() == null ? null : getTitle().toString());
        if (isLollipopOrGreater() && ViewCompat.getTransitionName(imageView) != null) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView,
                    ViewCompat.getTransitionName(imageView)).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reads the person and the stored pictures of their photos; photos whose picture is gone from
     * the database are left out.
     */
    private class LoadPersonPhotosTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final long personId;
        private final String filterSources;
        private final String filterTypes;
        private final List<PersonPhotoItem> items = new ArrayList<>();
        private final List<DisplayableMedia> media = new ArrayList<>();
        private String personName;

        LoadPersonPhotosTask(Context context, long personId, String filterSources, String filterTypes) {
            this.context = context;
            this.personId = personId;
            this.filterSources = filterSources;
            this.filterTypes = filterTypes;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Person person = DataManager.getPersonDAO(context).getByPersonId(personId);
            personName = person == null ? null : person.getPersonName();
            List<PersonPhoto> photos = DataManager.getPersonPhotoDAO(context)
                    .selectByPersonIdAndFilters(personId, filterSources, filterTypes);
            PersonPhotoMapper mapper = new PersonPhotoMapper();
            for (PersonPhoto photo : photos) {
                Picture picture = DataManager.getPicDAO(context).getPictureByHash(photo.getPhotoId());
                if (picture == null) {
                    continue;
                }
                PersonPhotoItem item = mapper.translate(photo);
                item.setPhotoPath(picture.getDisplayableUri());
                item.setImageDate(picture.getDate());
                items.add(item);
                media.add(picture);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isFinishing()) {
                onPhotosLoaded(personName, items, media);
            }
        }
    }
}
