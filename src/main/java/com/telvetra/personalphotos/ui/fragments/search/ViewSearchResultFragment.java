/*
 * Shows search results as a picture grid built from lists of picture hashes, or numeric picture
 * ids, passed in the fragment arguments. onCreate reads the arguments and setUpFragmentUI wires
 * the views and a three-column grid. onStart, while the grid has no adapter, shows a progress bar
 * and runs ConvertHashesToPicturesTask, which opens two cursors (normal list first, highFA list
 * second) and wraps them in a MediaAdapter. onPostExecute stores that adapter, and initUI shows it
 * along with the title and subtitle. For return transitions from the picture viewer,
 * onActivityReenter records the item's adapter position and postpones the enter transition, and
 * mapImageTransition then hands that item's image view to the framework as the shared element.
 */
package com.telvetra.personalphotos.ui.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.ui.UIConstants;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The host activity must implement MediaAdapter.MediaAdapterCallback, because assignCallback casts
 * the activity to that type without checking.
 */
public class ViewSearchResultFragment extends BaseFragment
        implements ActivityTransitionsCallback, PhotoTransitionCoordinator {
    public static final String ARG_HIGHFA_PIC_LIST = "arg_high_fa_pic_list";
    public static final String ARG_PIC_LIST = "arg_pic_list";
    public static final String ARG_SORT_BY_SCORE = "sort_by_score";
    public static final String ARG_SUBTITLE = "arg_subtitle";
    public static final String ARG_TAG_ID = "tag_id";
    public static final String ARG_TITLE = "arg_title";
    private MediaAdapter.MediaAdapterCallback callback;
    private String currentMessage;
    private List<String> highFAPicHashes;
    private View mEmptyContainer;
    private MediaAdapter mMediaAdapter;
    private TextView mNoPicturesFoundTextView;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private TextView mSubtitleTextView;
    private List<String> normalPicHashes;
    private boolean sortedByScore;
    private int tagId;
    private ConvertHashesToPicturesTask task;
    private String title;
    /**
     * Adapter position of the item whose image becomes the shared element on return from the
     * viewer. -1 means there is none, and mapImageTransition sets it back to -1 after every call.
     */
    private int photoTransitionInnerAdapterPosition = -1;

    private void initUI() {
        // A missing or empty subtitle hides the subtitle view completely, so no blank line is left
        // above the grid.
        if (this.currentMessage == null || TextUtils.isEmpty(this.currentMessage)) {
            this.mSubtitleTextView.setVisibility(View.GONE);
        } else {
            this.mSubtitleTextView.setText(this.currentMessage);
            this.mSubtitleTextView.setVisibility(View.VISIBLE);
        }
        setTitle(this.title);
        // The adapter exists only after the task has delivered one, but showList still runs either
        // way and replaces the progress bar with the grid.
        if (this.mMediaAdapter != null) {
            this.mRecyclerView.setAdapter(this.mMediaAdapter);
        }
        showList();
    }

    /**
     * Every input goes into the arguments Bundle so that it survives fragment recreation. onCreate
     * reads the values back from there rather than from fields.
     */
    public static ViewSearchResultFragment newInstance(String title, ArrayList<String> picToDisplay, ArrayList<String> highFAPicHashes, String subtitle, boolean sortByScore, int tagId) {
        ViewSearchResultFragment fragment = new ViewSearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ARG_PIC_LIST, picToDisplay);
        arguments.putStringArrayList(ARG_HIGHFA_PIC_LIST, highFAPicHashes);
        arguments.putString(ARG_SUBTITLE, subtitle);
        arguments.putString(ARG_TITLE, title);
        arguments.putBoolean(ARG_SORT_BY_SCORE, sortByScore);
        arguments.putInt(ARG_TAG_ID, tagId);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showList() {
        this.mProgressBar.setVisibility(View.GONE);
        this.mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        this.mRecyclerView.setVisibility(View.GONE);
        this.mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier task is cancelled first, with interruption. A cancelled AsyncTask never reaches
     * onPostExecute, so only the newest task can install an adapter.
     */
    private void updateData() {
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.task = new ConvertHashesToPicturesTask(this.title, this.tagId);
        // The order of the array matters: doInBackground reads index 0 as the normal list and
        // index 1 as the highFA list. The task also rewrites entries in these field lists in
        // place.
        this.task.executeOnExecutor(getExecutor(), new List[]{this.normalPicHashes, this.highFAPicHashes});
    }

    protected void assignCallback(Activity activity) {
        this.callback = (MediaAdapter.MediaAdapterCallback) activity;
    }

    protected int getLayoutId() {
        return R.layout.fragment_view_search_result;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        // Three columns per row; the span size of each position comes from the adapter through the
        // lookup set in setUpFragmentUI.
        return new GridLayoutManager(getActivity(), 3);
    }

    /**
     * Runs while the return transition is being built. If onActivityReenter recorded a position
     * and that item's view is still laid out, the framework's names and shared elements are
     * replaced with only that item's picture view, keyed by its transition name. Otherwise they
     * are left as they are.
     */
    public void mapImageTransition(List<String> names, Map<String, View> sharedElements) {
        if (!(this.mRecyclerView == null || this.photoTransitionInnerAdapterPosition == -1 || this.mRecyclerView.getAdapter() == null)) {
            Logger.d("TransitionFlow", "mapImageTransition() : " + getClass().getSimpleName());
            View view = this.mRecyclerView.getLayoutManager().findViewByPosition(this.photoTransitionInnerAdapterPosition);
            if (!(view == null || view.findViewById(R.id.iv_picture) == null)) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);
                names.clear();
                sharedElements.clear();
                names.add(ViewCompat.getTransitionName(imageView));
                sharedElements.put(ViewCompat.getTransitionName(imageView), imageView);
            }
        }
        // The position is reset on every path, so a later transition cannot reuse a stale item.
        this.photoTransitionInnerAdapterPosition = -1;
    }

    public void onActivityReenter(int resultCode, Intent data) {
        Logger.d("PicturesFragmentFlow", "onActivityReenter()");
        if (data.hasExtra("current_pos") && getActivity() != null && data.hasExtra("current_pos") && getActivity() != null) {
            getActivity().supportPostponeEnterTransition();
            // The viewer reports a picture index in "current_pos". Adding the adapter's offset at
            // that index turns it into an adapter position, so index 4 with offset 1 becomes
            // position 5.
            this.photoTransitionInnerAdapterPosition = data.getIntExtra("current_pos", -1);
            this.photoTransitionInnerAdapterPosition += this.mMediaAdapter.getItemOffsetAt(this.photoTransitionInnerAdapterPosition);
            this.mRecyclerView.scrollToPosition(this.photoTransitionInnerAdapterPosition);
            // The enter transition stays postponed until the next pre-draw, after the scroll has
            // laid out the target row. This lets mapImageTransition find its view. The listener
            // removes itself so it fires only once.
            this.mRecyclerView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            ViewSearchResultFragment.this.mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            ViewSearchResultFragment.this.getActivity().supportStartPostponedEnterTransition();
                            return true;
                        }
                    });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_VIEW_IMAGE && data != null && data.hasExtra(UIConstants.IMAGE_DELETED)) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.normalPicHashes = getArguments().getStringArrayList(ARG_PIC_LIST);
        this.highFAPicHashes = getArguments().getStringArrayList(ARG_HIGHFA_PIC_LIST);
        // If a key is missing, these defaults apply: sort by score, tag id -1, and an empty list
        // for each missing hash list. The empty lists mean the task never receives null.
        this.sortedByScore = getArguments().getBoolean(ARG_SORT_BY_SCORE, true);
        this.tagId = getArguments().getInt(ARG_TAG_ID, -1);
        if (this.normalPicHashes == null) {
            this.normalPicHashes = new ArrayList();
        }
        if (this.highFAPicHashes == null) {
            this.highFAPicHashes = new ArrayList();
        }
        this.currentMessage = getArguments().getString(ARG_SUBTITLE);
        this.title = getArguments().getString(ARG_TITLE);
    }

    public void onDestroy() {
        super.onDestroy();
        // The adapter holds the cursors opened by the task. Any exception while closing them is
        // swallowed so that onDestroy always finishes.
        if (this.mMediaAdapter != null) {
            try {
                this.mMediaAdapter.closeCursor();
            } catch (Exception e) {
            }
        }
    }

    public void onStart() {
        super.onStart();
        // Data loads only while the grid has no adapter, so coming back to a started fragment
        // keeps the existing list instead of querying again.
        if (this.mRecyclerView.getAdapter() == null) {
            showProgress();
            updateData();
        }
    }

    /**
     * This must run before onStart, which reads mRecyclerView.
     */
    protected void setUpFragmentUI(View v) {
        this.mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        this.mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        this.mSubtitleTextView = (TextView) v.findViewById(R.id.subtitle);
        this.mEmptyContainer = v.findViewById(R.id.empty_view_container);
        this.mNoPicturesFoundTextView = (TextView) v.findViewById(R.id.no_pictures_found);
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        this.mRecyclerView.setLayoutManager(layoutManager);
        // Until the adapter arrives, every position takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                if (ViewSearchResultFragment.this.mMediaAdapter != null) {
                    return ViewSearchResultFragment.this.mMediaAdapter.getSpanSize(position);
                }
                return 1;
            }
        });
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        this.mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Builds the adapter off the main thread. It returns null when the fragment has no context or
     * the task was cancelled, and onPostExecute ignores a null result.
     */
    public class ConvertHashesToPicturesTask extends AsyncTask<List<String>, Void, MediaAdapter> {
        private String listTitle;
        private int tagId;

        public ConvertHashesToPicturesTask(String listTitle, int tagId) {
            this.listTitle = listTitle;
            this.tagId = tagId;
        }

        private boolean isNumeric(String str) {
            // Entries that match (optional minus sign, digits, optional decimal part) are treated
            // as picture ids rather than hashes.
            return str.matches("-?\\d+(\\.\\d+)?");
        }

        protected MediaAdapter doInBackground(List<String>... lists) {
            boolean hasSuggestion = true;
            String suggestedTitle = null;
            if (lists.length < 2) {
                throw new IllegalArgumentException("must send at least 2 lists of hashes");
            }
            PicDAO picDAO = DataManager.getPicDAO(null);
            List<String> normalHashes = lists[0];
            List<String> highFAHashes = lists[1];
            // Entries given as numeric ids are replaced by their picture hashes
            for (int i = 0; i < normalHashes.size(); i++) {
                if (isNumeric(normalHashes.get(i))) {
                    String hash = picDAO.getHashForId(Long.valueOf(normalHashes.get(i)));
                    // An id with no stored hash stays in the list as its numeric string.
                    if (hash != null) {
                        normalHashes.set(i, hash);
                    }
                }
            }
            // Same id-to-hash replacement for the highFA list.
            for (int i2 = 0; i2 < highFAHashes.size(); i2++) {
                if (isNumeric(highFAHashes.get(i2))) {
                    String hash2 = picDAO.getHashForId(Long.valueOf(highFAHashes.get(i2)));
                    if (hash2 != null) {
                        highFAHashes.set(i2, hash2);
                    }
                }
            }
            List<String> normalHashes2 = normalHashes;
            if (normalHashes == null) {
                normalHashes2 = new ArrayList<>();
            }
            List<String> highFAHashes2 = highFAHashes;
            if (highFAHashes == null) {
                highFAHashes2 = new ArrayList<>();
            }
            // The first bail-out comes before any query, so no cursor is opened for a detached
            // fragment or a cancelled task.
            if (ViewSearchResultFragment.this.getContext() == null || isCancelled()) {
                return null;
            }
            // Capacity 2 holds exactly the two cursors. The adapter receives them in this order:
            // normal results, then highFA results.
            Queue<Cursor> queue = new LinkedBlockingQueue(2);
            queue.add(picDAO.getPicturesCursorByHash(normalHashes2, ViewSearchResultFragment.this.sortedByScore));
            queue.add(picDAO.getPicturesCursorByHash(highFAHashes2, ViewSearchResultFragment.this.sortedByScore));
            // The second check comes after both queries. Here the opened cursors are drained and
            // closed, because no adapter will take ownership of them.
            if (ViewSearchResultFragment.this.getContext() == null || isCancelled()) {
                while (true) {
                    Cursor cursor = queue.poll();
                    if (cursor == null) {
                        break;
                    }
                    cursor.close();
                }
                return null;
            }
            String subtitle = SearchManager.getInstance().getCurrentMessage();
            // If the search manager has no current message, the subtitle falls back to this list's
            // title.
            if (subtitle == null || subtitle.isEmpty()) {
                subtitle = this.listTitle;
            }
            // A suggestion header appears only when there are no normal results and a replacement
            // term exists. For example, the replacement "beach" gives "Suggested Results For
            // beach".
            if (normalHashes2.size() == 0 && !SearchManager.getInstance().getCurrentReplacement().isEmpty()) {
                suggestedTitle = "Suggested Results For " + SearchManager.getInstance().getCurrentReplacement();
            } else {
                hasSuggestion = false;
            }
            // The sort flag selects RELEVANCE mode or TIMELINE mode. The count of normal hashes is
            // also passed along with the suggestion flag and title.
            return new MediaAdapter(ViewSearchResultFragment.this.getContext().getApplicationContext(),
                    ViewSearchResultFragment.this.callback, queue, subtitle, Priority.IMMEDIATE,
                    ViewSearchResultFragment.this.sortedByScore ? SmartMediaCursorWrapper.MODE.RELEVANCE : SmartMediaCursorWrapper.MODE.TIMELINE,
                    hasSuggestion, normalHashes2.size(), suggestedTitle);
        }

        /**
         * Runs on the main thread. A non-null adapter is installed only once the view has been set
         * up, because initUI touches the views.
         */
        protected void onPostExecute(MediaAdapter mediaAdapter) {
            super.onPostExecute(mediaAdapter);
            if (mediaAdapter != null && ViewSearchResultFragment.this.mRecyclerView != null) {
                ViewSearchResultFragment.this.mMediaAdapter = mediaAdapter;
                ViewSearchResultFragment.this.initUI();
            }
        }
    }
}
