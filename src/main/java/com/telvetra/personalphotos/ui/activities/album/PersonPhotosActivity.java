/*
 * Shows one person's photos and lets the user name that person. onCreate builds the grid, reads
 * the extras and checks the contacts permission once, then either fills the name box from the
 * phone's contacts or shows the settings prompt; for "me" it shows neither. It then starts
 * LoadPersonPhotosTask, whose background pass builds two parallel lists, display items and their
 * pictures, and onPhotosLoaded hands both to the adapter. Picking a contact sends the naming calls
 * and, on success, stores the name locally and swaps the input for the name view. A tapped photo
 * opens the viewer over the adapter's picture list.
 */
package com.telvetra.personalphotos.ui.activities.album;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.service.v3.base.RequestManager;
import com.telvetra.personalphotos.service.v3.model.requests.AddContactRequest;
import com.telvetra.personalphotos.service.v3.model.requests.MapClusterRequest;
import com.telvetra.personalphotos.service.v3.model.requests.RenameRequest;
import com.telvetra.personalphotos.service.v3.model.responses.AddContactResponse;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.adapters.album.PersonAutoCompleteAdapter;
import com.telvetra.personalphotos.ui.adapters.album.PersonPhotosAdapter;
import com.telvetra.personalphotos.ui.custom.CustomContactNameView;
import com.telvetra.personalphotos.ui.custom.NoContactPermissionView;
import com.telvetra.personalphotos.ui.model.Contact;
import com.telvetra.personalphotos.ui.mapper.PersonPhotoMapper;
import com.telvetra.personalphotos.ui.model.PersonPhotoItem;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The photos of one person (face cluster) in a grid; a photo opens the picture viewer over all of
 * them. A person who is not "me" is named from a phone contact: the name goes to the server (the
 * cluster is mapped onto a person of that name, or renamed) with an add-contact call, then shows.
 */
public class PersonPhotosActivity extends BaseActivity implements PersonPhotosAdapter.OnPictureSelectedListener {

    public static final String EXTRA_PERSON_ID = "extra_person_id";
    public static final String EXTRA_IS_ME = "extra_is_me";
    /**
     * The filter extras are null when the three-argument start is used. They are passed unchanged
     * to selectByPersonIdAndFilters.
     */
    public static final String EXTRA_FILTER_SOURCES = "extra_filter_sources";
    public static final String EXTRA_FILTER_TYPES = "extra_filter_types";
    private static final int SPAN_COUNT = 3;

    private RecyclerView mRecyclerView;
    private View mProgressBar;
    private View mNoPicturesView;
    private PersonPhotosAdapter mAdapter;
    /**
     * Kept so that onDestroy can cancel the load.
     */
    private LoadPersonPhotosTask mLoadTask;
    private AutoCompleteTextView mNameInput;
    private CustomContactNameView mContactNameView;
    /**
     * Shared by the photo load and the naming calls.
     */
    private long mPersonId;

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
        // The title stays empty until onPhotosLoaded or a successful naming sets it.
        setTitle(null);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mNoPicturesView = findViewById(R.id.no_pictures_found);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new PersonPhotosAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);

        // If the extra is missing this is -1, and the load and the naming calls go ahead with that
        // value.
        mPersonId = getIntent().getLongExtra(EXTRA_PERSON_ID, -1);
        mContactNameView = (CustomContactNameView) findViewById(R.id.contact_name_view);
        mNameInput = (AutoCompleteTextView) findViewById(R.id.person_name_input);
        NoContactPermissionView noPermissionView = (NoContactPermissionView) findViewById(R.id.no_contact_permission_view);
        boolean isMe = getIntent().getBooleanExtra(EXTRA_IS_ME, false);
        // The permission is checked only here. A grant made later from Settings shows the name box
        // only when the activity is created again.
        boolean canReadContacts = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        // For anyone but "me", exactly one of the name box and the permission prompt is visible.
        mNameInput.setVisibility(!isMe && canReadContacts ? View.VISIBLE : View.GONE);
        noPermissionView.setVisibility(!isMe && !canReadContacts ? View.VISIBLE : View.GONE);
        noPermissionView.setSettingsClickListener(new NoContactPermissionView.SettingsClickListener() {
            @Override
            public void onSettingsClicked() {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
            }
        });
        if (!isMe && canReadContacts) {
            final PersonAutoCompleteAdapter contactsAdapter = new PersonAutoCompleteAdapter(this);
            // The contacts are read on this thread while the activity is being created.
            contactsAdapter.addAll(readContacts());
            mNameInput.setAdapter(contactsAdapter);
            mNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    nameFromContact(contactsAdapter.getItem(position));
                }
            });
        }

        mLoadTask = new LoadPersonPhotosTask(getApplicationContext(),
                mPersonId,
                getIntent().getStringExtra(EXTRA_FILTER_SOURCES),
                getIntent().getStringExtra(EXTRA_FILTER_TYPES));
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes one Contact per phone-number row, so a contact with several numbers appears several
     * times. The indexes 0, 1 and 2 follow the order of the projection. A null cursor gives an
     * empty list.
     */
    private List<Contact> readContacts() {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }

    /**
     * A person of that name already known is another cluster of the same person: this one is
     * mapped onto it; otherwise this cluster is renamed. The add-contact call goes along; its
     * request carries no field.
     */
    private void nameFromContact(Contact contact) {
        final String name = contact.getName();
        RequestManager requestManager = ((PhotosApplication) getApplication()).getCoreServices().getRequestManager();
        Person namesake = DataManager.getPersonDAO(this).getByNameIgnoreCase(name);
        Call<ResponseBody> call;
        // Example: if this cluster is 7 and the chosen name belongs to person 12, cluster 7 is
        // mapped onto 12. If the name belongs to 7 itself or to nobody, cluster 7 is renamed.
        if (namesake != null && namesake.getPersonId() != mPersonId) {
            MapClusterRequest request = new MapClusterRequest();
            request.setClusterId(mPersonId);
            request.setMapClusterId(namesake.getPersonId());
            call = requestManager.mapCluster(request);
        } else {
            RenameRequest request = new RenameRequest();
            request.settId(String.valueOf(mPersonId));
            request.setLabel(name);
            call = requestManager.rename(request);
        }
        // The add-contact call runs on its own. Its answer is only logged and has no effect on the
        // naming.
        requestManager.addContact(new AddContactRequest()).enqueue(new Callback<AddContactResponse>() {
            @Override
            public void onResponse(Call<AddContactResponse> call,
                                   Response<AddContactResponse> response) {
                Logger.d("PersonPhotosActivity", "addContact answered " + response.code());
            }

            @Override
            public void onFailure(Call<AddContactResponse> call, Throwable t) {
                Logger.e("PersonPhotosActivity", "addContact failed: " + t);
            }
        });
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful answer changes anything. A non-successful HTTP answer leaves
                // the database and the screen as they were, and nothing is logged.
                if (response.isSuccessful() && !isFinishing()) {
                    // The name is written to the database first, so a later load of this person
                    // shows it too.
                    DataManager.getPersonDAO(PersonPhotosActivity.this).updatePersonName(mPersonId, name);
                    mNameInput.setVisibility(View.GONE);
                    mContactNameView.setVisibility(View.VISIBLE);
                    mContactNameView.setUserName(name);
                    setTitle(name);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.e("PersonPhotosActivity", "naming the person failed: " + t);
            }
        });
    }

    /**
     * Gives "me" a fixed title and anyone else their stored name. An empty name leaves the title
     * unset. The adapter is cleared before filling so that a second call does not duplicate rows.
     */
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
        // The adapter position is used as an index into the media list. This works because the
        // loader adds an item and its picture together, so both lists have the same length and
        // order. The viewer gets a copy, not the adapter's own list.
        PictureViewCoordinator.getInstance().setCurrentMedia(new ArrayList<>(mAdapter.getMediaList()), adapterPosition);
        Intent intent = new Intent(this, PictureViewActivity.class);
        // The title goes along as the viewer's tag name, or null when there is no title.
        intent.putExtra("tag_name", getTitle() == null ? null : getTitle().toString());
        // A shared-element animation is used only on Lollipop or newer and only when the tapped
        // image has a transition name.
        if (isLollipopOrGreater() && ViewCompat.getTransitionName(imageView) != null) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView,
                    ViewCompat.getTransitionName(imageView)).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mLoadTask != null) {
            // After cancel, AsyncTask does not call onPostExecute, so a destroyed activity never
            // receives the results.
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
        /**
         * Both lists are filled in doInBackground and read only in onPostExecute, which AsyncTask
         * runs after the background work has finished.
         */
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
            // An unknown person gives a null name, and the title then stays unset.
            personName = person == null ? null : person.getPersonName();
            List<PersonPhoto> photos = DataManager.getPersonPhotoDAO(context)
                    .selectByPersonIdAndFilters(personId, filterSources, filterTypes);
            PersonPhotoMapper mapper = new PersonPhotoMapper();
            for (PersonPhoto photo : photos) {
                // A person photo's id is the picture's media id (SavePollResponseJob stores it so).
                Picture picture = DataManager.getPicDAO(context).getPictureByHash(
                        DataManager.getPicDAO(context).getHashForId(Long.parseLong(photo.getPhotoId())));
                if (picture == null) {
                    continue;
                }
                PersonPhotoItem item = mapper.translate(photo);
                item.setPhotoPath(picture.getDisplayableUri());
                item.setImageDate(picture.getDate());
                items.add(item);
                // An item and its picture are added only together, which keeps the two lists
                // parallel.
                media.add(picture);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A task that finishes while the activity is closing does not touch its views.
            if (!isFinishing()) {
                onPhotosLoaded(personName, items, media);
            }
        }
    }
}
