/*
 * Routes the app's calls to the backend and to local services. The constructor turns on HTTP
 * keep-alive and registers two API clients with ApiManager. Queued API calls go through
 * submitTask, which checks the network state before putting each task at the back or front of the
 * task pool. search and getRelated skip the pool and run their request on the caller's Executor,
 * and search falls back to a corrected-query tag or to getRelated when the server returns no
 * images. The SearchManager singleton holds the current request id and results, which search both
 * sets and reads.
 */
package com.telvetra.personalphotos.core;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.bl.config.GetConfigurtionCallback;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.CastUtils;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.core.services.MediaIndexerService;
import com.telvetra.personalphotos.core.tasks.common.DeserializeAndroidConfig;
import com.telvetra.personalphotos.core.utils.SearchUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.NetworkStateManager;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.api.APICallback;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.ApiManager;
import com.telvetra.personalphotos.service.api.BaseAPITask;
import com.telvetra.personalphotos.service.api.DeletedImageAPI;
import com.telvetra.personalphotos.service.api.FailureReason;
import com.telvetra.personalphotos.service.api.FailureResponse;
import com.telvetra.personalphotos.service.api.NetworkError;
import com.telvetra.personalphotos.service.api.OnBoardingAPI;
import com.telvetra.personalphotos.service.api.RelatedSearchAPI;
import com.telvetra.personalphotos.service.api.SearchAPI;
import com.telvetra.personalphotos.service.api.amazon.AmazonApi;
import com.telvetra.personalphotos.service.api.model.RelatedRequest;
import com.telvetra.personalphotos.service.api.model.RelatedResponse;
import com.telvetra.personalphotos.service.api.model.SearchAttributes;
import com.telvetra.personalphotos.service.api.model.SearchRequest;
import com.telvetra.personalphotos.service.api.model.SearchResponse;
import com.telvetra.personalphotos.service.api.model.SearchResult;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;
import com.telvetra.personalphotos.service.api.personalphotos.config.GetConfigurationRequest;
import com.telvetra.personalphotos.service.taskrunner.Task;
import com.telvetra.personalphotos.service.taskrunner.TaskPool;
import com.telvetra.personalphotos.service.taskrunner.TaskPoolImpl;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.service.v3.model.responses.DeletePhotosResponse;
import com.telvetra.personalphotos.service.v3.model.responses.OnBoardingResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PersonalPhotosAPI {

    /**
     * Pool that submitTask feeds and clearAllTasks cancels.
     */
    private TaskPool taskManager;
    /**
     * Taken from the CoreManager's ServiceManager at construction and used by checkUploadState and
     * submitTask. getConfig looks up its own instance instead.
     */
    private NetworkStateManager nsm;
    private CoreManager coreManager;

    /**
     * Package-private, so only code in this package builds the facade. The CoreManager must
     * already have its ServiceManager, because that is read here.
     */
    PersonalPhotosAPI(Context context, CoreManager coreManager) {
        this.coreManager = coreManager;
        this.nsm = coreManager.getServiceManager().getNetworkStateManager();
        this.taskManager = TaskPoolImpl.getTaskPool(context);

        // Keep-alive is set on the HttpRequest library as a whole, so it affects every request it
        // makes in the process, not just this class's.
        HttpRequest.keepAlive(true);
        // The application context is passed so the clients never hold on to a short-lived Activity
        // context.
        ApiManager.getInstance().registerApiClient(new PpApi(context.getApplicationContext()));
        ApiManager.getInstance().registerApiClient(new AmazonApi(context.getApplicationContext()));
    }

    /**
     * The three log lines are diagnostics only. The stored init_upload flag is logged but never
     * changes what happens. The indexer service starts only when the network may be used and no
     * upload is running, so a second call during an upload does nothing.
     */
    public void checkUploadState(Context context) {
        Logger.d("SyncFilesFlow", "Is Initial upload done: " + PreferenceManager.getDefaultSharedPreferences(context).getBoolean("init_upload", false));
        Logger.d("SyncFilesFlow", "Can use network: " + nsm.canUseNetwork());
        Logger.d("WifiPreferenceFlow", "Can use network: " + nsm.canUseNetwork());
        Logger.d("SyncFilesFlow", "Is uploading: " + UploadManager.getInstance().isUploading());
        if (nsm.canUseNetwork() && !UploadManager.getInstance().isUploading()) {
            context.startService(new Intent(context, MediaIndexerService.class));
        }
    }

    /**
     * Chooses between three outcomes. It fetches from the server when there is no stored config or
     * the caller wants an event, and a data network exists. Otherwise it replays the stored config
     * on the device, or invalidates progress if none is stored. Example: hasConfiguration true,
     * emitEvent false and online makes the condition false, so the stored config is deserialized.
     * hasConfiguration false with no network invalidates progress.
     */
    public void getConfig(Context context, boolean emitEvent) {
        boolean hasConfiguration = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_HAS_CONFIG", false);
        ServiceManager serviceManager = ServiceManager.getInstance(context);
        // This local variable shadows the field. The check here is hasDataNetwork, not the
        // canUseNetwork check that submitTask uses.
        NetworkStateManager nsm = serviceManager.getNetworkStateManager();

        if((!hasConfiguration || emitEvent) && nsm.hasDataNetwork()){
            GetConfigurationRequest request = new GetConfigurationRequest();
            // The job is built with the application context and VERY_HIGH priority, and it is not
            // persisted. Its result is handled by GetConfigurtionCallback, not by this method.
            ApiJob job = new ApiJob.Builder<GetConfigurationRequest>(context.getApplicationContext(), request, new GetConfigurtionCallback())
                    .priority(Priority.VERY_HIGH)
                    .shouldPersist(false)
                    .build();

            MyJobManager.getInstance().getApiJobManager(context.getApplicationContext()).addJobInBackground(job);
        } else {
            if(hasConfiguration){
                DeserializeAndroidConfig task = new DeserializeAndroidConfig(emitEvent);
                // emitEvent is passed on, so the deserializing task decides whether to announce
                // the loaded config.
                MyJobManager.getInstance().sendOnDeviceJob(context, task, true);
            } else {
                // The cast requires the application object to be a PhotosApplication, or it throws
                // ClassCastException.
                PhotosApplication photosApplication = (PhotosApplication)context.getApplicationContext();
                ProgressHandler progressHandler = photosApplication.getCoreServices().getProgressHandler();
                progressHandler.onProgressEvent(new ProgressHandler.InvalidateProgressEvent());
            }
        }
    }

    public void startAppServices(Context context) {
        coreManager.startServices(context);
    }

    /**
     * Goes to the front of the pool. When submitTask refuses it, the callback also receives
     * onNetworkFailure with UNAVAILABLE.
     */
    public void pollOnBoardingImages(Context context, APICallback<OnBoardingResponse> callback) {
        if(!executeAPIFirst(context, new OnBoardingAPI(coreManager.getRequestManager(), callback))) {
            callback.onNetworkFailure(NetworkError.UNAVAILABLE);
        }
    }

    /**
     * Queued at the back. The boolean result is ignored, so a refusal reaches the caller only
     * through the callback that submitTask calls.
     */
    public void deleteImages(Context context, List<String> hashes, APICallback<DeletePhotosResponse> callback) {
        executeAPI(context, new DeletedImageAPI(coreManager.getRequestManager(), hashes, callback));
    }

    /**
     * Cancels every task in the pool, including pending onboarding and delete requests.
     */
    public void clearAllTasks() { taskManager.cancelAllTasks(); }

    /**
     * Runs the related-search request on the given executor, so all callback methods run on that
     * executor's thread. The server's related tag ids are mapped to local Tag rows, and each gets
     * a cover picture.
     */
    public void getRelated(final Context context, String query, final SearchCallback callback, Executor executor) {
        Logger.d("SearchFlow", "Init related search API");
        RelatedRequest request_1 = new RelatedRequest(query);
        final RelatedSearchAPI MyReqTask = new RelatedSearchAPI(request_1, new APICallback<RelatedResponse>() {
            @Override
            public void onAPISuccess(RelatedResponse result) {
                TagsDAO tagsDAO = DataManager.getTagsDAO(context);
                List tags;
                Logger.d("SearchFlow", "Related response: " + result);
                if (!result.getRelated().isEmpty()) {
                    Logger.d("SearchFlow", "Related tags: " + result.getRelated().size());
                    tags = new ArrayList();
                    int i = 0;

                    // Ids with no local tag are skipped. i counts the tags added, and the check
                    // comes after the cover lookup. Tags are added while i is 0 to 9, so the
                    // eleventh found tag sees i equal to 10, its cover lookup is wasted, and the
                    // loop breaks. At most ten tags are shown.
                    for (Integer image : result.getRelated()) {
                        Tag tag = tagsDAO.getTagByID(image);
                        if (tag != null) {
                            // Cover images are keyed by the tag id as a string, so id 42 looks up
                            // "42". The hash found there is resolved to a local picture.
                            tag.setCover(DataManager.getPicDAO(context).getPictureByHash(result.getCoverImages().get(image + "")));
                            Logger.d("SearchFlow", "Related quicklink_alltags found: " + image);
                            if (i > 9) {
                                break;
                            }
                            tags.add(tag);
                            ++i;
                        }
                    }

                    // A non-empty server list can still end here if none of its ids exist locally.
                    if (!tags.isEmpty()) {
                        Logger.d("SearchFlow", "Showing related tags");
                        callback.showRelatedTags(tags);
                    } else {
                        Logger.d("SearchFlow", "Related: No results");
                        callback.showNoResult();
                    }
                } else {
                    Logger.d("SearchFlow", "Related: No results");
                    callback.showNoResult();
                }
            }

            // Every failure path ends the same way, so the UI always leaves its loading state.
            @Override
            public void onAPIFailure(FailureResponse reason) {
                callback.showNoResult();
            }

            @Override
            public void onException(Throwable exception) {
                callback.showNoResult();
            }

            @Override
            public void onNetworkFailure(NetworkError reason) {
                callback.showNoResult();
            }
        });
        // call() runs directly on the executor, skipping submitTask and its network check. A null
        // response becomes a CLIENT_ERROR failure, so the callback always gets a result.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RelatedResponse relatedResponse = MyReqTask.call();
                if(relatedResponse != null)
                    MyReqTask.getAPICallback().onAPISuccess(relatedResponse);
                else
                    MyReqTask.getAPICallback().onAPIFailure(new FailureResponse(FailureReason.CLIENT_ERROR));
            }
        });
    }

    public void search(final Context context, final String query, final SearchCallback callback, Executor executor) {
        SearchRequest request = new SearchRequest(query);
        // The task gets a new request id from SearchManager. onAPIFailure below compares against
        // that id to ignore failures from older searches.
        final SearchAPI task = new SearchAPI(request, new APICallback<SearchResponse>() {
            @Override
            public void onAPISuccess(SearchResponse result) {
                Logger.d("SearchFlow", "Search response " + result);
                List<SearchResult> imageResultList = result.getImagesResult();
                SearchAttributes attributes = result.getAttributes();
                // With no images, the corrected query is tried only when the server reports
                // spelling correction or stemming and a local tag with that label exists whose id
                // is not -1. That tag is then selected with a "showing result for" message. In
                // every other case the related search runs with the original query. attributes
                // must be non-null on this path.
                if (imageResultList == null || imageResultList.isEmpty()) {
                    if(attributes.isSpellingCorrected() || attributes.isStemmingUsed()) {
                        Logger.d("SearchFlow", "using correct query: " + attributes.getCorrectedQuery());
                        TagsDAO tagsDAO = DataManager.getTagsDAO(context);
                        Tag tag = tagsDAO.getTagByLabel(attributes.getCorrectedQuery());
                        if (tag != null && tag.getTagId() != -1) {
                            SearchManager.getInstance().setCurrentTag(tag);
                            String message = context.getString(R.string.showing_result_for, attributes.getCorrectedQuery());
                            SearchManager.getInstance().setCurrentMessage(message);
                            callback.onTagSelected(tag.getTagId(), result.getQuery(), message);
                        } else {
                            // Runs on the same executor, which means this search's executor thread
                            // waits for the nested request.
                            getRelated(context, query, callback, executor);
                        }
                    } else {
                        getRelated(context, query, callback, executor);
                    }
                } else if (imageResultList.size() == 1) {
                    Logger.d("SearchFlow", "using first result");
                    SearchManager.getInstance();
                    SearchManager.getInstance().setSearchResults(imageResultList.get(0), query, imageResultList.get(0).isSortedByScore());
                    SearchResult searchResult = imageResultList.get(0);
                    ArrayList<String> confidentImages = CastUtils.safeListToArrayListCast(searchResult.getImages());
                    ArrayList<String> notConfidentImages = CastUtils.safeListToArrayListCast(searchResult.getAdditionalImages());
                    callback.onSearchResultSelected(result.getQuery(), searchResult.getMessage(), confidentImages, notConfidentImages, searchResult.isSortedByScore(), searchResult.getTags().get(0));
                } else {
                    // Results are sorted before being split into grid and list groups. Each group
                    // is sent only if it is non-empty, so when both are empty the callback gets
                    // nothing.
                    result.sortResults();
                    List<SearchResult> gridResults = result.getGridResults();
                    List<SearchResult> listResults = result.getListResults();
                    if(gridResults != null && !gridResults.isEmpty())
                        callback.setGridResults(SearchUtils.convertToGridResults(context, gridResults));
                    if(listResults != null && !listResults.isEmpty())
                        callback.setListResults(SearchUtils.convertToListResults(context, listResults));
                }
            }

            @Override
            public void onAPIFailure(FailureResponse reason) {
                // Only the failure of the most recent search is shown. Exceptions and network
                // failures below are not filtered this way.
                if(reason.getRequstId() == SearchManager.getInstance().getCurrentRequestId()){
                    Logger.d("SearchAPIFlow", "Failed with API failure:" + reason.getFailureReason());
                    callback.showNoResult();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.d("SearchAPIFlow", "Failed with exception:" + exception);
                callback.showNoResult();
            }

            @Override
            public void onNetworkFailure(NetworkError error) {
                Logger.d("SearchAPIFlow", "Failed with network error:" + error);
                callback.showNoResult();
            }
        }, SearchManager.getInstance().getNewRequestId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Same pattern as getRelated: a null response is turned into a CLIENT_ERROR
                // failure.
                SearchResponse searchResponse = task.call();
                if(searchResponse != null)
                    task.getAPICallback().onAPISuccess(searchResponse);
                else
                    task.getAPICallback().onAPIFailure(new FailureResponse(FailureReason.CLIENT_ERROR));
            }
        });
    }

    /**
     * Adds the task to the back of the pool's queue.
     */
    private boolean executeAPI(Context context, Task task) {
        return submitTask(context, task, false);
    }

    /**
     * Adds the task to the front of the pool's queue.
     */
    private boolean executeAPIFirst(Context context, Task task) {
        return submitTask(context, task, true);
    }

    /**
     * Only BaseAPITask instances are checked against the network state, so other tasks are always
     * submitted. A refused API task has its callback told the current network error and is never
     * queued, and false is returned.
     */
    private boolean submitTask(Context context, Task task, boolean first) {
        if(task instanceof BaseAPITask && !nsm.canUseNetwork()){
            Logger.e("ApiFlow", "Rejecting task " + task + " because network state does not permit");
            BaseAPITask baseAPITask = ((BaseAPITask)task);
            baseAPITask.getAPICallback().onNetworkFailure(nsm.getCurrentNetworkError());
            return false;
        }
        if(first)
            taskManager.submitFirst(task);
        else
            taskManager.submit(task);
        return true;
    }

}
