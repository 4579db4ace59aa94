/*
 * Pages through the current Facebook user's photos with Graph API requests: first with type
 * "uploaded", then without a type. Each completed page is handled on a new thread. Each page's
 * data array becomes Picture rows, which are stored with matching transfer and timeline rows, and
 * then any Facebook network images not yet uploaded are sent in one blocking call. The static
 * running flag stops a second start from beginning another chain, and clearing it in onDestroy
 * halts paging. Both stages share mGraphRequest: each page callback reads its callback from it,
 * swaps in the next-page request, and the last tagged page posts a sticky RefreshTimeline(true)
 * and stops the service.
 */
package com.telvetra.personalphotos.core.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.events.RefreshTimeline;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.PreUploadNetworkImage;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.MediaDAO;
import com.telvetra.personalphotos.data.db.dao.TimelineDAO;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.service.v3.model.requests.UploadNetworkImagesRequest;
import com.telvetra.personalphotos.service.v3.model.responses.UploadNetworkImagesResponse;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Background service that pages through the user's photos on the Graph API, first the uploaded
 * ones and then the tagged ones, storing each page locally and sending
 * the unsent Facebook images to the server.
 */
public class FacebookFetcher extends Service {

    private static final String TAG = FacebookFetcher.class.getSimpleName();

    /**
     * Static, so it is shared by all instances. It is set in onStartCommand and cleared in
     * onDestroy. It is checked before each next-page request, so after a destroy the page in hand
     * finishes but no further page is requested.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Holds the request being paged. Each page handler reads the callback from it, replaces it
     * with the next-page request and sets the same callback on the new one, so the loop continues
     * with one shared callback.
     */
    GraphRequest mGraphRequest;

    private boolean finishedTagged = false;
    private boolean finishedUploaded = false;


    List<String> ids = Collections.synchronizedList(new ArrayList<String>());

    public FacebookFetcher() {
    }

    /**
     * Runs the same paging loop as fetchUploadedImages but without a type parameter. It is the
     * last stage, so its final page posts a sticky RefreshTimeline(true) and calls stopSelf.
     */
    private void fetchTaggedImages() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,link,created_time,images");
        mGraphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                AccessToken.getCurrentAccessToken().getUserId() + "/photos",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // Page work includes database writes and a blocking network call in
                        // uploadFBImages, so it runs on its own thread rather than in the Graph
                        // callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getImagesFromResponse(response);
                                GraphRequest.Callback cb = mGraphRequest.getCallback();
                                // Null when the response has no next page, which ends this stage.
                                mGraphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                if (mGraphRequest != null) {
                                    mGraphRequest.setCallback(cb);
                                    Log.d(TAG, "Fetch Tagged");
                                    // If running was cleared, the next request is built but never
                                    // sent, so the chain stops without posting RefreshTimeline or
                                    // calling stopSelf.
                                    if (running.get()) {
                                        mGraphRequest.executeAsync();
                                    }
                                } else {
                                    Log.d(TAG, "Finished");
                                    EventBus.getDefault().postSticky(new RefreshTimeline(true));
                                    stopSelf();
                                }
                            }
                        }).start();
                    }
                }
        );
        // Only this first request is given version v2.8 explicitly; later pages come from
        // getRequestForPagedResults.
        mGraphRequest.setVersion("v2.8");
        Log.d(TAG, "Fetch Tagged");
        mGraphRequest.executeAsync();
    }

    /**
     * Entry stage: requests the user's photos with type "uploaded" and the fields that
     * getImagesFromResponse parses. When paging runs out, it starts fetchTaggedImages from the
     * same worker thread.
     */
    private void fetchUploadedImages() {
        Bundle parameters = new Bundle();
        parameters.putString("type", "uploaded");
        parameters.putString("fields", "id,link,created_time,images");
        mGraphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                AccessToken.getCurrentAccessToken().getUserId() + "/photos",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getImagesFromResponse(response);
                                GraphRequest.Callback cb = mGraphRequest.getCallback();
                                mGraphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                if (mGraphRequest != null) {
                                    mGraphRequest.setCallback(cb);
                                    Log.d(TAG, "Fetch Uploaded");
                                    if (running.get()) {
                                        mGraphRequest.executeAsync();
                                    }
                                } else {
                                    // At the end of the uploaded pages the tagged ones follow.
                                    Log.d(TAG, "Switching to tagged");
                                    // mGraphRequest is null at this point and is replaced by the
                                    // first tagged request.
                                    fetchTaggedImages();
                                }
                            }
                        }).start();
                    }
                }
        );
        mGraphRequest.setVersion("v2.8");
        Log.d(TAG, "Fetch Uploaded");
        mGraphRequest.executeAsync();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        running.set(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a chain is already running begins nothing new.
        if (running.get()) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            Log.d(TAG, "Start");
            running.set(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no current token, a refresh is requested asynchronously, and the fetch
                    // starts only if a token is present at the check right after. If not, no fetch
                    // starts and running stays true until onDestroy.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        AccessToken.refreshCurrentAccessTokenAsync();
                        if (AccessToken.getCurrentAccessToken() != null) {
                            fetchUploadedImages();
                        }
                    } else {
                        fetchUploadedImages();
                    }
                }
            }).start();
            // START_STICKY asks the system to recreate the service if its process is killed.
            return START_STICKY;
        }
    }

    /**
     * Parses one Graph page into Pictures, stores them with transfer and timeline rows, and
     * uploads when the page held any items. A malformed body (JSONException) or a missing JSON
     * body (caught as NullPointerException) leaves array null, which skips both storage and
     * upload.
     */
    private void getImagesFromResponse(GraphResponse response) {
        List<Picture> results = new ArrayList<>();
        List<TimelineDAO.InsertableTimelineItem> idsToTime = new ArrayList<>();
        JSONArray array = null;
        try {
            array = response.getJSONObject().getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            array = null;
        }
        if (array != null) {
            // created_time comes in the form yyyy-MM-ddTHH:mm:ss+0000. Replacing T with a space
            // lets this pattern read the leading date and time. parse(String) ignores the trailing
            // offset, so the time is read in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            for (int ii = 0; ii < array.length(); ++ii) {
                try {
                    // Only the first entry of each photo's images array supplies the uri, width
                    // and height.
                    JSONObject current = array.getJSONObject(ii).getJSONArray("images").getJSONObject(0);
                    Picture pic = new Picture();

                    pic.setDisplayableUri(current.getString("source"));
                    pic.setWidth(current.getInt("width"));
                    pic.setHeight(current.getInt("height"));
                    pic.setDate(sdf.parse(array.getJSONObject(ii).getString("created_time").replace("T", " ")).getTime());
                    pic.setMediaLocation(MediaLocation.NETWORK);
                    pic.setMediaSource(MediaSource.FACEBOOK);
                    results.add(pic);
                } catch (Exception e) {
                    continue;
                }
            }
            // The timeline items returned by insert drive the hash update, the timeline insert and
            // the refresh event below.
            idsToTime.addAll(DataManager.getPicDAO(getApplicationContext()).insert(results));

            for (TimelineDAO.InsertableTimelineItem item : idsToTime) {
                // Passes each media id both as text and as the id: id 42 gives ("42", 42).
                DataManager.getPicDAO(getApplicationContext()).updateHashByMediaId(String.valueOf(item.getMediaId()), item.getMediaId());
            }
            List facePictures = new ArrayList<>();
            List<PictureTransferable> pictureTransferables = new ArrayList<>();

            for (Picture pic : results) {
                // Adds one NOT_STARTED transfer row per parsed picture; uploadFBImages later sets
                // rows to FINISHED by media_id.
                pictureTransferables.add(new PictureTransferable.Builder().setMediaId((int) pic.getMediaId()).setTransferState(TransferState.NOT_STARTED).build());
            }


            Logger.d("FacesFlow", "inserting faces to db. size: " + facePictures.size());

            DataManager.getPictureTransferableDAO(getApplicationContext()).bulkInsert(pictureTransferables);
            DataManager.getFacePictureDAO(getApplicationContext()).bulkInsert(facePictures);

            DataManager.getTimelineDAO(getApplicationContext()).insert(null, idsToTime);

            // RefreshTimeline(false) is posted only when at least one item was inserted; the final
            // tagged page posts RefreshTimeline(true) instead.
            if (idsToTime.size() > 0) {
                EventBus.getDefault().postSticky(new RefreshTimeline(false));
            }
        }
        // An empty or null data array skips the upload.
        if (array != null && array.length() > 0) {
            uploadFBImages();
        }
    }

    /**
     * Makes one blocking Retrofit call that sends the Facebook network images not yet uploaded,
     * along with dao.count(). Each id in the response's uploaded list is then marked FINISHED in
     * picture_transferable.
     */
    private void uploadFBImages() {
        // A stored true value triggers a poll of 5, and the flag is then reset to false.
        boolean pollComplete = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("poll_complete", false);
        if (pollComplete) {
            PollingHelperV3.getInstance(getApplicationContext()).poll(getApplicationContext(), 5);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("poll_complete", false).apply();
        }
        MediaDAO dao = DataManager.getMediaDAO(getApplicationContext());
        List<PreUploadNetworkImage> unUploadedImages = dao.getAllUnUploadedNetworkImages(MediaSource.FACEBOOK);
        // The call is built before the size check, but it is executed only when the list is not
        // empty.
        Call<UploadNetworkImagesResponse> call = ((PhotosApplication) getApplication()).getCoreServices().getRequestManager().uploadNetworkImages(new UploadNetworkImagesRequest(dao.count(), unUploadedImages));
        if (unUploadedImages.size() != 0) {
            try {
                Response<UploadNetworkImagesResponse> response = call.execute();
                UploadNetworkImagesResponse loginResponse = response.body();
                if (loginResponse != null && loginResponse.getUploadedIds() != null) {
                    ContentValues values = new ContentValues();
                    // transfer_state holds the enum ordinal, so reordering TransferState changes
                    // what stored rows mean.
                    values.put("transfer_state", TransferState.FINISHED.ordinal());
                    for (String id : loginResponse.getUploadedIds()) {
                        // Each server id is matched against media_id; an id with no matching row
                        // updates nothing.
                        dao.getWritableDatabase().update("picture_transferable", values, "media_id=?", new String[]{id});
                    }
                }
            } catch (Exception e) {
                // Network, HTTP and database errors are only logged, and the rows stay unfinished.
                e.printStackTrace();
            }
        }
    }
}
