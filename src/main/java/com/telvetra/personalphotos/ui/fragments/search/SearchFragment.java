/*
 * Runs the search screen, switching between three states according to the trimmed text in the
 * search box. An empty box loads recent searches into the list and suggested tags into the grid;
 * typed text starts a suggestions job; a submitted search or picked suggestion opens an event,
 * person or tag album, or sends the text to the service API. Results come back through the
 * SearchCallback methods, which may run off the UI thread and are posted to it through onUi.
 * mCurrentQuery is the state they share: callbacks compare against it so that recents, suggested
 * tags and suggestions belonging to other text are not shown.
 */
package com.telvetra.personalphotos.ui.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.core.tasks.search.GetRecentSearchesTask;
import com.telvetra.personalphotos.core.tasks.search.GetSearchSuggestionsTask;
import com.telvetra.personalphotos.core.tasks.search.GetSuggestedTagsTask;
import com.telvetra.personalphotos.core.tasks.search.SaveRecentSearchTask;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.RecentSearch;
import com.telvetra.personalphotos.data.db.model.Suggestions;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.api.model.PopulatedSearchResult;
import com.telvetra.personalphotos.ui.activities.home.SearchActivity;
import com.telvetra.personalphotos.ui.adapters.search.SearchResultGridAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchResultListAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchShowRecentsAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SearchSuggestionsAdapter;
import com.telvetra.personalphotos.ui.adapters.search.SuggestedTagsAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen. With no text it shows the recent searches (with suggestions) and a grid of
 * suggested tags; while typing, the matching tags, events and people; on a search, the results.
 * A suggestion that names a tag, event or person opens it; other text is searched on the service.
 * The SearchCallback methods may arrive on any thread and are moved to the UI thread.
 */
public class SearchFragment extends BaseFragment implements SearchCallback {

    /**
     * Number of columns in the grid of tags and results.
     */
    private static final int SPAN_COUNT = 3;

    private SearchActivity mSearchActivity;
    private EditText mSearchEditText;
    private RecyclerView mListRecyclerView;
    private RecyclerView mGridRecyclerView;
    private View mProgressBar;
    private TextView mMessageTextView;
    private GetSearchSuggestionsTask mSuggestionsTask;
    private GetRecentSearchesTask mRecentsTask;
    private GetSuggestedTagsTask mSuggestedTagsTask;
    /**
     * Last trimmed query seen; it starts empty so the first screen is the recents one.
     */
    private String mCurrentQuery = "";

    /**
     * Shared by the recents, suggestions and suggested-tags adapters; every click goes through
     * openSuggestion.
     */
    private final SuggestionsClickListener mSuggestionsClickListener = new SuggestionsClickListener() {
        @Override
        public void onSuggestionClicked(long eventId, long personId, String text, boolean isRandom) {
            Logger.d("SearchFragmentFlow", "suggestion clicked: " + text + " event: " + eventId + " person: " + personId);
            openSuggestion(eventId, personId, text);
        }
    };

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected void assignCallback(Activity activity) {
        // The host activity must be a SearchActivity or this cast throws.
        mSearchActivity = (SearchActivity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_content;
    }

    @Override
    protected void setUpFragmentUI(View view) {
        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mListRecyclerView = (RecyclerView) view.findViewById(R.id.search_list);
        mGridRecyclerView = (RecyclerView) view.findViewById(R.id.search_grid);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mMessageTextView = (TextView) view.findViewById(R.id.search_message);

        mListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mGridRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only text count as empty (recents shown) and stops a
                // trailing space from starting a new suggestions job.
                onQueryChanged(s.toString().trim());
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // The screen opens on the empty-query state.
        showRecents();
    }

    private void onQueryChanged(String query) {
        // Repeated text is ignored, e.g. "cat " after "cat" trims to the same query and starts
        // nothing.
        if (query.equals(mCurrentQuery)) {
            return;
        }
        mCurrentQuery = query;
        // The previous query's job is cancelled before the next one starts or the recents are
        // shown.
        cancelSuggestions();
        if (TextUtils.isEmpty(query)) {
            showRecents();
        } else {
            mSuggestionsTask = new GetSearchSuggestionsTask(query, this);
            MyJobManager.getInstance().sendOnDeviceJob(getContext(), mSuggestionsTask, true);
        }
    }

    private void cancelSuggestions() {
        if (mSuggestionsTask != null) {
            mSuggestionsTask.cancel();
            mSuggestionsTask = null;
        }
    }

    /**
     * Recent searches in the list, suggested tags in the grid.
     */
    private void showRecents() {
        showMessage(null);
        mProgressBar.setVisibility(View.GONE);
        // Both tasks get the application context and run in parallel on the AsyncTask thread pool;
        // their results arrive through setRecentSuggestions and showSuggestedTags.
        mRecentsTask = new GetRecentSearchesTask(getContext().getApplicationContext(), this);
        mRecentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The album threshold from the UI config is handed to the suggested-tags task.
        mSuggestedTagsTask = new GetSuggestedTagsTask(getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold(),
                getContext().getApplicationContext(), this);
        mSuggestedTagsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An event or a person opens its own screen; text that is a stored tag opens its album; any
     * other text is searched on the service. Each is saved as a recent search.
     */
    private void openSuggestion(long eventId, long personId, String text) {
        // -1 means none; an event id wins over a person id when both are set. The text is saved as
        // both the search text and the tag label.
        if (eventId != -1) {
            saveRecent(text, text, eventId, -1);
            mSearchActivity.showEvent(eventId);
        } else if (personId != -1) {
            saveRecent(text, text, -1, personId);
            mSearchActivity.showPerson(personId);
        } else {
            // Plain text goes through searchText, which decides between a stored tag and a service
            // search.
            searchText(text);
        }
    }

    private void searchText(final String text) {
        // Empty submissions are dropped, so an empty search box shows nothing new.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Pending suggestions are cancelled and both lists emptied, leaving only the progress bar
        // while the lookup runs.
        cancelSuggestions();
        mListRecyclerView.setAdapter(null);
        mGridRecyclerView.setAdapter(null);
        showMessage(null);
        mProgressBar.setVisibility(View.VISIBLE);
        // Taken on the UI thread, because the fragment may be detached by the time the background
        // runnable uses a context.
        final Context appContext = getContext().getApplicationContext();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The tag lookup reads the database, so it runs on the executor rather than the UI
                // thread.
                final Tag tag = DataManager.getTagsDAO(null).getTagByLabel(text);
                // A tag with id -1 is treated like no tag and the text goes to the service
                // instead.
                if (tag != null && tag.getTagId() != -1) {
                    // A tag search is saved with a null search text and the tag's label.
                    MyJobManager.getInstance().sendOnDeviceJob(appContext,
                            new SaveRecentSearchTask(null, tag.getLabel(), -1, -1), true);
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed while the lookup ran; then
                            // nothing is shown.
                            if (isAdded()) {
                                mProgressBar.setVisibility(View.GONE);
                                mSearchActivity.showTagAlbum(tag.getTagId(), tag.getLabel(), null);
                            }
                        }
                    });
                } else {
                    MyJobManager.getInstance().sendOnDeviceJob(appContext,
                            new SaveRecentSearchTask(text, text, -1, -1), true);
                    // Old results are cleared before the new search; the API reports back through
                    // this fragment's SearchCallback methods, using the same executor.
                    SearchManager.getInstance().clearSearchResults();
                    getCoreServices().getAPI().search(appContext, text, SearchFragment.this, getExecutor());
                }
            }
        });
    }

    /**
     * Saves one recent-search entry as an on-device job; -1 marks the id that does not apply.
     */
    private void saveRecent(String text, String tagLabel, long eventId, long personId) {
        MyJobManager.getInstance().sendOnDeviceJob(getContext(), new SaveRecentSearchTask(text, tagLabel, eventId, personId), true);
    }

    /**
     * A null message hides the text view, any other shows it.
     */
    private void showMessage(String message) {
        mMessageTextView.setText(message);
        mMessageTextView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the UI thread while the fragment is added.
     */
    private void onUi(final Runnable runnable) {
        // The check runs when the posted runnable executes, not when it is posted, so a callback
        // that arrives as the fragment is torn down does nothing.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void setRecentSuggestions(final List<RecentSearch> suggestions) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Recents that arrive after the user started typing are dropped; the list is
                // copied before the adapter gets it.
                if (TextUtils.isEmpty(mCurrentQuery)) {
                    mListRecyclerView.setAdapter(new SearchShowRecentsAdapter(getContext(),
                            new ArrayList<>(suggestions), mSuggestionsClickListener));
                }
            }
        });
    }

    @Override
    public void showSuggestedTags(final List<Tag> tags) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // A null tag list leaves the grid as it is.
                if (TextUtils.isEmpty(mCurrentQuery) && tags != null) {
                    mGridRecyclerView.setAdapter(new SuggestedTagsAdapter(getContext(), tags, mSuggestionsClickListener));
                }
            }
        });
    }

    @Override
    public void showRelatedTags(final List<Tag> tags) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Reached when a search found nothing but related tags exist; the message sits
                // above the grid of those tags.
                mProgressBar.setVisibility(View.GONE);
                showMessage("No results found. Related albums:");
                mGridRecyclerView.setAdapter(new SuggestedTagsAdapter(getContext(), tags, mSuggestionsClickListener));
            }
        });
    }

    @Override
    public void setSuggestions(final List<Suggestions> suggestions) {
        // The query is read when the callback arrives and compared again on the UI thread, so
        // suggestions are shown only if the text is still the same and non-empty.
        final String query = mCurrentQuery;
        onUi(new Runnable() {
            @Override
            public void run() {
                // Suggestions of an older query are dropped.
                if (query.equals(mCurrentQuery) && !TextUtils.isEmpty(query)) {
                    // The suggested-tags grid is cleared, since typed suggestions replace it.
                    mGridRecyclerView.setAdapter(null);
                    mListRecyclerView.setAdapter(new SearchSuggestionsAdapter(getContext(), suggestions, query,
                            mSuggestionsClickListener));
                }
            }
        });
    }

    @Override
    public void setListResults(final List<PopulatedSearchResult> results) {
        onUi(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // The adapter gets this fragment as its callback, so a tapped result comes back
                // through onSearchResultSelected.
                mListRecyclerView.setAdapter(new SearchResultListAdapter(getContext(), results, SearchFragment.this));
            }
        });
    }

    @Override
    public void setGridResults(final List<PopulatedSearchResult> results) {
        onUi(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mGridRecyclerView.setAdapter(new SearchResultGridAdapter(getContext(), results, SearchFragment.this));
            }
        });
    }

    @Override
    public void showNoResult() {
        onUi(new Runnable() {
            @Override
            public void run() {
                // The progress bar shown by searchText is hidden before the message.
                mProgressBar.setVisibility(View.GONE);
                showMessage("No results found");
            }
        });
    }

    @Override
    public void onSearchResultSelected(final String streamId, final String searchText, final ArrayList<String> images,
                                       final ArrayList<String> additionalImages, final boolean fromAdapter, final int position) {
        onUi(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // The activity shows the chosen result with its images, search text and position.
                mSearchActivity.showSearchResults(streamId, images, additionalImages, searchText, fromAdapter, position);
            }
        });
    }

    /**
     * A corrected query matched a stored tag: its album opens with the "showing results for" message.
     */
    @Override
    public void onTagSelected(final int position, final String tagValue, final String tagType) {
        onUi(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // The label held by SearchManager is used when present; tagValue only when no tag
                // is held.
                Tag tag = SearchManager.getInstance().getSearchTag();
                mSearchActivity.showTagAlbum(position, tag != null ? tag.getLabel() : tagValue, tagType);
            }
        });
    }

    @Override
    public void onStop() {
        // Only the suggestions job is cancelled here; the recents and suggested-tags tasks run on
        // until onDestroy.
        cancelSuggestions();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mRecentsTask != null) {
            // cancel(true) also interrupts a task that is already running.
            mRecentsTask.cancel(true);
        }
        if (mSuggestedTagsTask != null) {
            mSuggestedTagsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Implemented by the adapters' click handling; eventId and personId are -1 when the suggestion
     * is not an event or person.
     */
    public interface SuggestionsClickListener {
        void onSuggestionClicked(long eventId, long personId, String text, boolean isRandom);
    }
}
