/*
 * Shows the pictures of one near-duplicate group, picked by an id argument, in a three-column
 * grid. reload loads the group on a background AsyncTask and installs a new adapter. When the
 * group is empty, it posts a sticky removal event and closes the activity. Sticky
 * NearDuplicateChanged events either reload the grid or close the activity. In developer mode, a
 * button encodes the group into a GIF, saves it, waits for the picture database to list it and
 * opens it in the viewer. The fragment also helps with shared-element transitions when the picture
 * viewer returns.
 */
package com.telvetra.personalphotos.ui.fragments.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.bl.uploadimage.upload.UploadImageCallback;
import com.telvetra.personalphotos.common.events.NearDuplicateChanged;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.DevUtils;
import com.telvetra.personalphotos.common.utils.GifEncoder;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.adapters.main.DisplayableMediaAdapter;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NearDuplicateFragment extends BaseFragment implements ActivityTransitionsCallback, PhotoTransitionCoordinator {

    public static final String ARG_NEAR_DUPLICATE_ID = "nd_id";
    /**
     * The caller's adapter position for this group. It is sent back in the removal event when the
     * group turns out to be empty.
     */
    public static final String ARG_ADAPTER_POS = "internal_adapter_pos";
    RecyclerView mRecyclerView;
    Button mAnimate;
    ProgressDialog dialog;
    /**
     * -1 means no return transition is pending. onActivityReenter sets it and mapImageTransition
     * consumes it.
     */
    private int photoTransitionInnerAdapterPosition = -1;
    /**
     * Stops repeated taps from opening more than one viewer. onResume clears it again.
     */
    private boolean isPreviewActivityStarted = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_near_duplicate;
    }

    @Override
    protected void assignCallback(Activity activity) {

    }

    @Override
    protected void setUpFragmentUI(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);


        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mAnimate = (Button) view.findViewById(R.id.animate);

        mAnimate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animate();
            }
        });

        // The animate button is made visible only when developer mode is on.
        if (DevUtils.DEV_MODE)
        {
            mAnimate.setVisibility(View.VISIBLE);
        }

        reload();
    }


    private void animate() {

        // The dialog cannot be cancelled. It stays up until the background thread dismisses it
        // through the UI handler, on both the success path and the failure path.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Animating...");
        dialog.setCancelable(false);
        dialog.show();


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The group is read again from the database by the argument id, separately from
                // what the grid shows.
                NearDuplicate nearDuplicate = DataManager.getNearDuplicateDao(getActivity())
                        .getNearDuplicateById(getArguments().getLong(ARG_NEAR_DUPLICATE_ID));


                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GifEncoder encoder = new GifEncoder();
                encoder.start(bos);
                // Each duplicate becomes one GIF frame, in the order getDuplicates returns them. A
                // picture whose bytes cannot be read throws an IOException, is skipped, and
                // encoding continues.
                for(Picture pic : nearDuplicate.getDuplicates())
                {
                    try {
                        byte[] imageContent = UploadImageCallback.getFileContent(NearDuplicateFragment.this.getContext(),  pic.getDisplayableUri(), -1);
                        encoder.addFrame(BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // finish completes the GIF data in the byte stream, which is written to disk
                // below.
                encoder.finish();


                String path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/ME";
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdirs();
                }

                // The file is named after the current time in milliseconds, inside a Pictures
                // subfolder of external storage that is created if missing.
                String filename = path + "/" + System.currentTimeMillis() + ".gif";

                try {
                    File file = new File(filename);
                    file.createNewFile();
                    FileOutputStream fo = new FileOutputStream(filename);
                    fo.write(bos.toByteArray());
                    fo.close();

                    // Asks the media scanner to index the new file, so it can later appear in the
                    // picture table that is polled below.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);

                    Picture picture = null;
                    //read db
                    for (int i = 0; i < 3; i++) {
                        // Polls up to three times, sleeping one second before each lookup by path.
                        // The wait is at most about three seconds and stops at the first match.
                        Thread.sleep(1000);
                        picture = DataManager.getPicDAO(getActivity()).getPictureByPath(filename);
                        if (picture != null) {
                            break;
                        }
                    }

                    // The dialog is a view, so it is dismissed on the UI thread.
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });


                    // If the picture never showed up, only the dialog closes and the screen stays.
                    // Otherwise a one-item list at index 0 is handed to the viewer coordinator,
                    // the viewer starts, and this activity finishes.
                    if (picture != null) {
                        List<DisplayableMedia> pics = new ArrayList<>();
                        pics.add(picture);
                        PictureViewCoordinator.getInstance().setCurrentMedia(pics, 0);
                        Intent intent = new Intent(getActivity(), PictureViewActivity.class);
                        intent.putExtra("tag_name", "");
                        startActivity(intent);
                        getActivity().finish();
                    }

                } catch (Exception e1) {
                    // Any failure while writing, broadcasting, sleeping or querying ends here, and
                    // the dialog is still dismissed.
                    e1.printStackTrace();
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }




    @Override
    public void mapImageTransition(List<String> names, Map<String, View> sharedElements) {
        // Mapping happens only when a returning position was recorded and the grid has an adapter.
        if ((mRecyclerView != null) && (photoTransitionInnerAdapterPosition != -1) && (mRecyclerView.getAdapter() != null)) {
            Logger.d("TransitionFlow", "mapImageTransition() : " + getClass().getSimpleName());
            // If the item at that position is not laid out, the view is null and the names and
            // elements are left as they were.
            View view = mRecyclerView.getLayoutManager().findViewByPosition(photoTransitionInnerAdapterPosition);
            if (view != null && view.findViewById(R.id.iv_picture) != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);

                // Both collections are cleared, so this image becomes the only shared element.
                names.clear();
                sharedElements.clear();
                String transitionName = ViewCompat.getTransitionName(imageView);
                names.add(transitionName);
                sharedElements.put(transitionName, imageView);
            }
        }

        // The position is reset in every case, so a later transition cannot reuse an old one.
        photoTransitionInnerAdapterPosition = -1;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        Logger.d("PicturesFragmentFlow", "onActivityReenter()");

        // The viewer reports which item it ended on through the current_pos extra.
        if (data.hasExtra("current_pos") && getActivity() != null) {
            // Defer transition until the main content views are laid out
            getActivity().supportPostponeEnterTransition();

            photoTransitionInnerAdapterPosition = data.getIntExtra("current_pos", -1);

            // With no adapter there is nothing to lay out, so the postponed transition starts at
            // once instead of staying postponed.
            if (mRecyclerView.getAdapter() == null) {
                getActivity().supportStartPostponedEnterTransition();
            } else {
                // Scrolling makes the target item get laid out. The transition then resumes on the
                // next pre-draw, and the listener removes itself so it runs only once.
                mRecyclerView.scrollToPosition(photoTransitionInnerAdapterPosition);
                mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                                getActivity().supportStartPostponedEnterTransition();
                                return true;
                            }
                        });
            }
        }
    }

    @Subscribe(sticky = true)
    public void onNearDuplicateChanged(NearDuplicateChanged event) {
        // The sticky event is removed first, so the same change is not handled again from
        // onResume.
        EventBus.getDefault().removeStickyEvent(event);

        switch (event.getChangeType()) {
            // Removing an image or changing the cover reloads the grid. Conversion to a single
            // image or full removal closes the host activity. Any other change type is ignored.
            case IMAGE_REMOVED:
            case COVER_CHANGED:
                reload();
                break;
            case CONVERTED_TO_IMAGE:
            case REMOVED_ENTIRELY:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NearDuplicateChanged event;

        // Handles a sticky change that is still present when the fragment resumes.
        event = EventBus.getDefault().getStickyEvent(NearDuplicateChanged.class);
        if (event != null) {
            onNearDuplicateChanged(event);
        }

        isPreviewActivityStarted = false;
    }

    public void reload() {
        // Each call starts a new retriever on the shared thread pool, so several loads can
        // overlap.
        new NearDuplicateRetriever(getArguments().getLong(ARG_NEAR_DUPLICATE_ID)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the group and builds its adapter off the UI thread, then installs the adapter or
     * reports the group as removed.
     */
    private class NearDuplicateRetriever extends AsyncTask<Void, Void, DisplayableMediaAdapter> {

        long nearDuplicateId;

        public NearDuplicateRetriever(long nearDuplicateId) {
            this.nearDuplicateId = nearDuplicateId;
        }

        @Override
        protected DisplayableMediaAdapter doInBackground(Void... params) {
            NearDuplicate nd = DataManager.getNearDuplicateDao(getActivity()).getNearDuplicateById(nearDuplicateId);

            // A missing group or a null duplicates list yields an empty list, which onPostExecute
            // treats as an empty group.
            List<DisplayableMedia> pictures = nd != null && nd.getDuplicates() != null ? new ArrayList<DisplayableMedia>(nd.getDuplicates()) : new ArrayList<DisplayableMedia>();


            // Of the adapter callbacks, only picture selection does anything.
            return new DisplayableMediaAdapter(getActivity(), pictures, "", new MediaAdapter.MediaAdapterCallback() {
                @Override
                public void onEventSelected(com.telvetra.personalphotos.data.db.model.Event event, int position) {
                }

                @Override
                public void onNearDuplicateSelected(long id, int position) {
                }

                @Override
                public void onPictureSelected(ImageView view, String imagePath) {
                    if(!isPreviewActivityStarted) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        Intent intent = new Intent(activity, PictureViewActivity.class);
                        intent.putExtra("tag_name", imagePath);

                        // The Tuple is read from the tag stored under the view's own id and holds
                        // the initial image path and its width and height. The shared-element
                        // transition is used only on Lollipop or later, and only when both the
                        // plain tag and the Tuple exist. Otherwise the viewer starts without a
                        // transition.
                        Tuple tuple = (Tuple) (view != null ? view.getTag(view.getId()) : null);
                        if (activity.isLollipopOrGreater() && view != null && view.getTag() != null && tuple != null) {
                            String initialPath = (String) tuple.getFirst();
                            int[] initialDimensions = (int[]) tuple.getSecond();
                            // Glide preloads the initial image at the same dimensions that are
                            // passed to the viewer as extras.
                            Glide.with(getActivity()).load(initialPath).asBitmap().override(initialDimensions[0], initialDimensions[1]).preload();

                            intent.putExtra("extra_initial_image_path", initialPath);

                            intent.putExtra("extra_initial_image_dimensions", initialDimensions);

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, ViewCompat.getTransitionName(view));
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                        // The flag is set after either start path, so further taps do nothing
                        // until onResume.
                        isPreviewActivityStarted = true;
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(DisplayableMediaAdapter mediaAdapter) {
            super.onPostExecute(mediaAdapter);

            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(mediaAdapter);

            // For an empty group, a sticky PictureRemovedEvent is posted. It carries this group's
            // adapter position (-1 if the argument is absent) and the flag to remove the item from
            // the inner list. The activity is then finished if the fragment is still attached.
            if (mediaAdapter.getItemCount() == 0) {
                List<Integer> toDelete = new ArrayList<>();
                toDelete.add(getArguments().getInt(ARG_ADAPTER_POS, -1));

                PictureViewActivity.PictureRemovedEvent.eventId.incrementAndGet();
                PictureViewActivity.PictureRemovedEvent event = new PictureViewActivity.PictureRemovedEvent(toDelete, new ArrayList<>());
                event.shouldRemoveItemFromInner = true;
                EventBus.getDefault().postSticky(event);

                if (getActivity() != null && isAdded()) {
                    getActivity().finish();
                }

            }
        }
    }

    /**
     * Both arguments set here are read later: the id by reload and animate, the position when an
     * empty group is reported.
     */
    public static NearDuplicateFragment newInstance(long nearDuplicateId, int adapterPosition) {
        Bundle bun = new Bundle();
        bun.putLong(ARG_NEAR_DUPLICATE_ID, nearDuplicateId);
        bun.putInt(ARG_ADAPTER_POS, adapterPosition);

        NearDuplicateFragment ndFrag = new NearDuplicateFragment();
        ndFrag.setArguments(bun);

        return ndFrag;
    }
}
