/*
 * Writes one poll response into the local database and then hands back UI update events. onRun
 * first rebuilds the personalized quick links. It then runs processTags, which removes media
 * deleted in the cloud, inserts cloud-only images into the pictures and timeline tables, and walks
 * every tag by category. Some tag data is written at once (faces, document file types, event
 * deletions). Other data is gathered into lists and written after the loop (near duplicates,
 * events, tags, match sources). The collected event holders are posted only after the MyStuff
 * filter job has been sent, and findFinalId maps a face cluster id to the cluster it was merged
 * into.
 */
package com.telvetra.personalphotos.core.services.polling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsee.Appsee;
import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.events.EventsDownloadUpdate;
import com.telvetra.personalphotos.common.events.FaceClusterUpdate;
import com.telvetra.personalphotos.common.events.RefreshTimeline;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.core.events.ui.PersonalQuicklinksDownloadUpdate;
import com.telvetra.personalphotos.core.services.MediaDeleteService;
import com.telvetra.personalphotos.core.services.PollingHelperV3;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.EventsDAO;
import com.telvetra.personalphotos.data.db.dao.FilterHelper;
import com.telvetra.personalphotos.data.db.dao.MatchSourcesDAO;
import com.telvetra.personalphotos.data.db.dao.NearDuplicateDao;
import com.telvetra.personalphotos.data.db.dao.PersonDAO;
import com.telvetra.personalphotos.data.db.dao.PersonPhotoDAO;
import com.telvetra.personalphotos.data.db.dao.PersonalizedQuickLinksDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.PicsMetaDAO;
import com.telvetra.personalphotos.data.db.dao.TaggedPicsDAO;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.dao.TimelineDAO;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollTagsResponse;
import com.telvetra.personalphotos.service.v3.model.MatchSource;
import com.telvetra.personalphotos.service.v3.model.Photo;
import com.telvetra.personalphotos.service.v3.model.QuickLink;
import com.telvetra.personalphotos.service.v3.model.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Job that saves a single poll response; all database work happens in onRun on the job manager's
 * thread.
 */
public class SavePollResponseJob extends BaseJob {
    public static final String TAG = SavePollResponseJob.class.getSimpleName();
    /**
     * Poll payload set once by the constructor and read throughout onRun; processTags also removes
     * entries from its cloud image lists.
     */
    PollTagsResponse response;

    public SavePollResponseJob(PollTagsResponse response) {
        // Grouping by "SavePollResponse" makes the job queue run these jobs one after another, so
        // two responses are never written at the same time.
        super(new Params(Priority.VERY_HIGH.ordinal()).groupBy("SavePollResponse"), RetryPolicies.ALWAYS);
        this.response = response;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // processQuicklinks returns null when there are no quick links, so the list can hold a
        // null that the loop below removes before postEvent is called on each holder.
        List<PollingHelperV3.PendingEventHolder> pendingEvents = new LinkedList<>();
        pendingEvents.add(processQuicklinks(getApplicationContext(), response));
        pendingEvents.addAll(processTags(getApplicationContext(), response));
        for (Iterator<PollingHelperV3.PendingEventHolder> iterator = pendingEvents.iterator(); iterator.hasNext(); ) {
            PollingHelperV3.PendingEventHolder holder = iterator.next();
            if (holder == null) {
                iterator.remove();
            }
        }
        // The album threshold from the UI config is passed to the MyStuff filter calculator, which
        // is built over the same DataManager the writes above used.
        int albumThreshold =
                ((PhotosApplication) getApplicationContext()).getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold();
        FilterHelper.MyStuffFiltersCalculator myStuffFiltersCalculator =
                new FilterHelper.MyStuffFiltersCalculator(albumThreshold, new FilterHelper(DataManager.getInstance(getApplicationContext())));
        // The filters are recalculated only after processQuicklinks and processTags have finished
        // writing, so the calculation sees the new tags, pictures and persons.
        MyJobManager.getInstance().sendOnDeviceJob(getApplicationContext(), myStuffFiltersCalculator, false);
        // Events are posted last, after every write and after the filter job has been dispatched.
        for (PollingHelperV3.PendingEventHolder holder : pendingEvents) {
            holder.postEvent();
        }
    }

    /**
     * Returns null and leaves the existing quick link table as it is when the response has no
     * quick links or an empty list. Otherwise it recreates the table and inserts each link with
     * its name, icon, tag id and order, then returns one pending PersonalQuicklinksDownloadUpdate.
     */
    private PollingHelperV3.PendingEventHolder processQuicklinks(Context context, PollTagsResponse response) {
        PollingHelperV3.PendingEventHolder pendingEvent = null;

        if (response.getQuickLinkList() != null && !response.getQuickLinkList().isEmpty()) {
            PersonalizedQuickLinksDAO pqlDao = DataManager.getPersonalizedQuickLinksDAO(context.getApplicationContext());
            pqlDao.recreateTable();
            for (QuickLink quickLink : response.getQuickLinkList()) {
                pqlDao.createOrUpdateTag(quickLink.getName(), quickLink.getIcon(), quickLink.getTagId(), quickLink.getOrder());
            }
            Logger.v("PQL", String.valueOf(response.getQuickLinkList().size()));
            pendingEvent = new PollingHelperV3.PendingEventHolder(new PersonalQuicklinksDownloadUpdate(), true);
        }

        return pendingEvent;
    }

    /**
     * Applies the tag section of the response and returns the pending events it produced: event
     * download, tag download, face cluster and timeline refresh, each added only when its own
     * condition holds. Steps run in this order: deletions, cloud images, per-tag processing,
     * batched writes, then analytics and event collection.
     */
    private List<PollingHelperV3.PendingEventHolder> processTags(Context context, PollTagsResponse response) {
        // The tag list is iterated below without a null check, so the response must carry a list,
        // even an empty one.
        List<Tag> tags = response.getTagList();
        List<PollingHelperV3.PendingEventHolder> eventHolders = new ArrayList<>();
        TaggedPicsDAO taggedPicsDAO = DataManager.getTaggedPicsDAO(context);
        TagsDAO tagsDAO = DataManager.getTagsDAO(context);
        PicDAO picDAO = DataManager.getPicDAO(context);
        PicsMetaDAO picsMetaDAO = DataManager.getMetaDAO(context);
        PersonDAO personDAO = DataManager.getPersonDAO(context);
        PersonPhotoDAO personPhotoDAO = DataManager.getPersonPhotoDAO(context);
        EventsDAO eventsDao = DataManager.getEventsDAO(context);


        //delete deleted images
        if (response.getDeletedCloudImages() != null && !response.getDeletedCloudImages().isEmpty()) {
            // Each deleted cloud hash is resolved to local media. removeDeletedMediaFromDB returns
            // a map of what it actually removed, and only that map is passed to onImagesDeleted.
            List<DisplayableMedia> deletedMedia = new ArrayList<>();
            for (String deletedCloudImage : response.getDeletedCloudImages()) {
                deletedMedia.add(picDAO.getPictureByHash(deletedCloudImage));
            }
            HashMap<String, Long> realDeletedMedia = MediaDeleteService.removeDeletedMediaFromDB(getApplicationContext(), deletedMedia);
            MediaDeleteService.onImagesDeleted((PhotosApplication) getApplicationContext(), realDeletedMedia);
            deletedMedia.clear();
        }

        //process cloud images
        {
            List<Picture> cloudImages = new ArrayList<>();
            if (response.getCloudImages() != null) {
                // Keys are provider codes; any code other than Google, Dropbox or Facebook leaves
                // the images tagged MediaSource.UNKNOWN.
                for (Integer cloudSource : response.getCloudImages().keySet()) {
                    MediaSource mediaSource = MediaSource.UNKNOWN;
                    switch (cloudSource) {
                        case PollTagsResponse.PROVIDER_GOOGLE:
                            mediaSource = MediaSource.GOOGLE_DRIVE;
                            break;
                        case PollTagsResponse.PROVIDER_DROPBOX:
                            mediaSource = MediaSource.DROPBOX;
                            break;
                        case PollTagsResponse.PROVIDER_FACEBOOK:
                            mediaSource = MediaSource.FACEBOOK;
                            break;
                    }
                    Iterator<PollTagsResponse.CloudImage> cloudImageIter = response.getCloudImages().get(cloudSource).iterator();
                    while (cloudImageIter.hasNext()) {
                        PollTagsResponse.CloudImage cloudImage = cloudImageIter.next();
                        // An image that already exists locally is not inserted a second time.
                        // Instead the local picture's hash is replaced with the cloud hash, so the
                        // existing row now stands for the cloud image.
                        if (!TextUtils.isEmpty(cloudImage.getLocalCopy())) {
                            //need to replace local copy in pictures with the cloud copy, then remove this image from the list
                            Logger.d("CloudImage", "cloud image has local copy: " + cloudImage.getLocalCopy() + " ignoring!");
                            // Removing through the iterator also drops the entry from the
                            // response's own list, so anything that reads getCloudImages later
                            // will not see it.
                            cloudImageIter.remove();
                            picDAO.replaceHash(getApplicationContext(), cloudImage.getLocalCopy(), cloudImage.getHash());
                            continue;
                        }
                        // Only images without a local copy reach this point; each becomes an image
                        // picture with the provider's media source and NETWORK location, plus its
                        // external id and full-size URL.
                        Picture picture = new Picture(-1, false, MediaType.IMAGE, mediaSource, MediaLocation.NETWORK, cloudImage.getThumbnailLink(), cloudImage.getTimestamp(), cloudImage.getHash(), -1);
                        picture.setExternalId(cloudImage.getExternalId());
                        picture.setFullSizeURL(cloudImage.getFullSizeURL());
                        cloudImages.add(
                                picture
                        );
                    }
                }
                // Pictures from all providers are inserted in one call, and the result of
                // picDAO.insert is passed directly to the timeline insert. This runs whenever the
                // cloud image map is non-null, even when the list is empty.
                DataManager.getTimelineDAO(context).insert(null, picDAO.insert(cloudImages));
                cloudImages.clear();
            }
        }

        // These lists and flags gather data across all tags and are written or checked once the
        // loop ends.
        List<Person> personsList = new ArrayList<>();
        List<PersonPhoto> personPhotos = new ArrayList<>();
        List<Long> deletedPersons = new ArrayList<>();
        List<TagsDAO.InsertableTag> tagsToSave = new ArrayList<>();
        List<PicsMetaDAO.InsertablePicMeta> picsMetaToSave = new ArrayList<>();
        List<NearDuplicateDao.InsertableNearDuplicate> nearDuplicateList = new ArrayList<>();
        List<EventsDAO.InsertableEvent> eventList = new ArrayList<>();
        List<MatchSourcesDAO.InsertableMatchSource> matchSources = new ArrayList<>();
        List<Tuple<Long, Long>> eventMediaList = new ArrayList<>();
        HashMap<Long, Integer> screenShotPhotoMap = new HashMap<>();
        boolean sendEventDownload = false;
        boolean sendNearDuplicateRefresh = false;
        Set<Long> tagIdsToRemove = new HashSet<>();
        for (Tag receivedTag : tags) {
            tagIdsToRemove.add((long) receivedTag.getId());
            switch (receivedTag.getCategoryId()) {
                case CategoryID.NEAR_DUPLICATE: { // near duplicate
                    Log.v(TAG, "CategoryID.NEAR_DUPLICATE");
                    Logger.v("PollingProcessFlow", "NearDuplicate: " + receivedTag.toString());
                    Set<Long> mediaIds = new HashSet<>();
                    // Each photo hash is resolved to a media id. Hashes with no local picture
                    // return -1 and are dropped, and the set removes duplicates, so a group
                    // listing hash A twice with one unknown hash stores just A's id.
                    for (Photo photo : receivedTag.getPhotoList()) {
                        String hash = photo.getOriginalImageId();
                        long mediaId = picDAO.getIdsForHash(hash);

                        if (mediaId != -1) {
                            mediaIds.add(mediaId);
                        }
                    }
                    nearDuplicateList.add(new NearDuplicateDao.InsertableNearDuplicate(receivedTag.getLabel(), new ArrayList<>(mediaIds)));
                    // Near-duplicate groups change the timeline, so a RefreshTimeline event is
                    // queued at the end.
                    sendNearDuplicateRefresh = true;
                    break;
                }
                case CategoryID.DOCUMENT: { // document
                    Log.v(TAG, "CategoryID.DOCUMENT");
                    HashMap<Long, Integer> picsFileTypes = new HashMap<>();
                    int fileType = FileType.DOCUMENT.ordinal();
                    for (Photo photo : receivedTag.getPhotoList()) {
                        // Only photos with a confidence of exactly 1 are marked DOCUMENT; the map
                        // is written right away for this tag.
                        if (photo.getImageConfidence() == 1L) {
                            long picID = picDAO.getIdsForHash(photo.getOriginalImageId());
                            picsFileTypes.put(picID, fileType);
                        }
                    }
                    if (receivedTag.getLabel().equals("Screenshot")) {
                        for (Photo photo : receivedTag.getPhotoList()) {
                            long picID = picDAO.getIdsForHash(photo.getOriginalImageId());
                            screenShotPhotoMap.put(picID, FileType.SCREENSHOT.ordinal());
                        }
                    }
                    DataManager.getMediaDAO(context).updateFileTypeByHash(picsFileTypes);
                    // document tags are also saved as regular tags
                    saveTagsToMyStuff(taggedPicsDAO, response, tagsToSave, matchSources, receivedTag);
                    break;
                }
                case CategoryID.ME: // me
                    Log.v(TAG, "CategoryID.ME");
                    // falls through to faces handling
                case CategoryID.FACES: { // faces
                    Log.v(TAG, "CategoryID.FACES");
                    // extractPerson has already mapped the tag id through findFinalId. The second
                    // call here returns the same id, because the end of a merge chain has no
                    // entry; for example, with merges {5→9, 9→12}, both calls give 12.
                    Person person = extractPerson(receivedTag);
                    List<Photo> photoList = receivedTag.getPhotoList();
                    long realPersonId = findFinalId(person.getPersonId());
                    for (Photo photo : photoList) {
                        PersonPhoto personPhoto = extractPersonPhoto(receivedTag, photo, realPersonId);
                        // A deleted tag or a deleted face removes the person-photo row and skips
                        // it. Any other photo is both recorded in personPhotos and inserted at
                        // once, one row per call. photo.getMeta() must be non-null for every face
                        // photo.
                        if (receivedTag.isDeleted() || photo.getMeta().isFaceDeleted()) {
                            personPhotoDAO.remove(personPhoto.getPhotoId(), personPhoto.getPersonId(), personPhoto.getFaceId());
                            continue;
                        } else {
                            personPhotos.add(personPhoto);
                        }
                        personPhotoDAO.bulkInsert(Arrays.asList(personPhoto));
                    }
                    // A deleted person is removed from the database and still counted in
                    // deletedPersons, so a FaceClusterUpdate is queued below.
                    if (receivedTag.isDeleted()) {
                        deletedPersons.add(Long.valueOf(person.getPersonId()));
                        personDAO.remove(person.getPersonId());
                    } else {
                        personsList.add(person);
                        personDAO.bulkInsertOrUpdate(Arrays.asList(person));
                    }
                    break;
                }
                case CategoryID.EVENT: { // event
                    // An event missing its label or cover is never saved. It is deleted only when
                    // it has no photos, together with its media links; one that has photos is
                    // skipped and left untouched.
                    if (TextUtils.isEmpty(receivedTag.getLabel()) || TextUtils.isEmpty(receivedTag.getCoverPhoto())) {
                        if (receivedTag.getPhotoList().size() == 0) {
                            //Delete events without label or cover that have no photos
                            DataManager.getEventMediaRelationDAO(context).removeEventMedias(receivedTag.getId());
                            eventsDao.deleteEvent(receivedTag.getId());
                        }
                        break; //skip the processing of this event since its bogus.
                    }
                    Log.v(TAG, "CategoryID.EVENT");
                    if (!sendEventDownload) {
                        sendEventDownload = eventsDao.getEventById(receivedTag.getId()) == null;
                    }
                    Set<Long> mediaIds = new HashSet<>();
                    for (Photo photo : receivedTag.getPhotoList()) {
                        String hash = photo.getOriginalImageId();
                        long mediaId = picDAO.getIdsForHash(hash);

                        // Only hashes that resolve to a local picture become event members and
                        // event-media link tuples; unknown hashes (-1) are left out of both.
                        if (mediaId != -1) {
                            mediaIds.add(mediaId);
                            eventMediaList.add(new Tuple<>((long) receivedTag.getId(), mediaId));
                        }
                    }
                    // Recent search entries that refer to this event id are renamed to the new
                    // label.
                    DataManager.getRecentSearchDAO(null).updateEventName(receivedTag.getId(), receivedTag.getLabel());

                    eventList.add(new EventsDAO.InsertableEvent(
                            receivedTag.getLabel(),
                            receivedTag.getId(),
                            new ArrayList<>(mediaIds),
                            receivedTag.getCoverPhoto()));
                    break;
                }
                default: {
                    saveTagsToMyStuff(taggedPicsDAO, response, tagsToSave, matchSources, receivedTag);
                    break;
                }
            }
        }

        // The screenshot map is written after the loop, so it can override DOCUMENT types set
        // earlier in this pass.
        DataManager.getMediaDAO(getApplicationContext()).updateFileTypeByHash(screenShotPhotoMap);
        if (!nearDuplicateList.isEmpty()) {
            // Each near-duplicate group that was inserted becomes a NEAR_DUPLICATE timeline item,
            // built from its cover media id, date and group id.
            List<NearDuplicateDao.InsertedNearDuplicate> insertedEvents = DataManager.getNearDuplicateDao(context).insert(nearDuplicateList, context);
            List<TimelineDAO.InsertableTimelineItem> timelineEvents = new ArrayList<>();

            for (NearDuplicateDao.InsertedNearDuplicate insertedEvent : insertedEvents) {
                timelineEvents.add(new TimelineDAO.InsertableTimelineItem(MediaItemType.NEAR_DUPLICATE, insertedEvent.coverMediaId, insertedEvent.date, insertedEvent.nearDuplicateId));
            }

            DataManager.getTimelineDAO(context).insert(null, timelineEvents);
        }

        if (!eventList.isEmpty()) {
            // Events are inserted first, then their media links, then one EVENT timeline item per
            // inserted event. The download event is queued only when this batch contains an event
            // that did not exist before.
            List<EventsDAO.InsertedEvent> insertedEvents = DataManager.getEventsDAO(context).insert(null, eventList, context);
            DataManager.getEventMediaRelationDAO(context).bulkInsert(null, eventMediaList);
            List<TimelineDAO.InsertableTimelineItem> timelineEvents = new ArrayList<>();

            for (EventsDAO.InsertedEvent insertedEvent : insertedEvents) {
                timelineEvents.add(new TimelineDAO.InsertableTimelineItem(MediaItemType.EVENT, insertedEvent.coverMediaId, insertedEvent.date, insertedEvent.eventId));
            }

            DataManager.getTimelineDAO(context).insert(null, timelineEvents);
            if (sendEventDownload) {
                eventHolders.add(new PollingHelperV3.PendingEventHolder(new EventsDownloadUpdate(true), true));
            }
        }


        // Match sources gathered by saveTagsToMyStuff are saved in one batch after the loop.
        DataManager.getMatchSourcesDAO(context).save(matchSources);
        picsMetaDAO.savePicMeta(picsMetaToSave);

        List<TagsDAO.InsertableTag> tagsList = new ArrayList<>();
        tagsList.addAll(tagsToSave);

        // The last argument is true only when the response carries a MyStuff order map.
        tagsDAO.createOrUpdateTag(tagsList, null, response.getMyStuffOrderMap() != null);

        // One-time analytics event. It needs the sent flag to be unset, at least one saved tag,
        // and a recorded upload start time. Time is in seconds, so 90500 ms after upload start
        // gives 90.5. The flag is committed before the event is sent.
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_sent_first_tag_received", false) && tagsToSave.size() > 0) {
            long uploadStartTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_upload_start_time", -1);
            if(uploadStartTime != -1) {
                double time = Long.valueOf(System.currentTimeMillis() - uploadStartTime).doubleValue() / 1000d;
                Logger.d("ViewTagsFlow", "sending appsee event for first visible tags received: " +time);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sent_first_tag_received", true).commit();
                Map<String, Object> params = new HashMap<>();
                params.put("time", time);
                Appsee.addEvent("First Visible Tags Received", params);
            }
        }
        if (tagsToSave.size() > 0) {
            eventHolders.add(new PollingHelperV3.PendingEventHolder(new TagsDownloadUpdate(true), false));
        }
        // Any added, updated or deleted person or person photo counts as a face change.
        if (personsList.size() > 0 || personPhotos.size() > 0 || deletedPersons.size() > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // One-time "first cluster" metric. It fires only once some stored person has more than
            // 3 photos, so a person with 4 qualifies and one with 3 does not. The time is measured
            // from app start, and the flag stays unset until the metric fires.
            if(!preferences.getBoolean("pref_received_first_face_cluster", false)) {
                long appStartTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_app_start_time", -1);
                if (appStartTime != -1) {
                    List<Person> dbPersons = DataManager.getPersonDAO(context).selectAllWithPhotos();
                    boolean hasCluster = false;
                    for(Person person : dbPersons) {
                        if(person.getPersonPhotoList().size() > 3) {
                            hasCluster = true;
                            break;
                        }
                    }

                    if (hasCluster) {
                        long timeInMillis = System.currentTimeMillis() - appStartTime;
                        double time = Long.valueOf(timeInMillis).doubleValue() / 1000d;
                        Logger.d("ViewTagsFlow", "sending appsee event for first visible tags received: " +time);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_received_first_face_cluster", true).commit();
                        Map<String,Object> eventProperties = new HashMap<String, Object>();
                        eventProperties.put("time", time);
                        Appsee.addEvent("Faces: Time to first cluster", eventProperties);
                        Log.v("APPSEE CHECK", "Faces: Time to first cluster: " + timeInMillis);
                    }
                }
            }
            // A FaceClusterUpdate is queued for every face change, whether or not the analytics
            // event was sent.
            eventHolders.add(new PollingHelperV3.PendingEventHolder(new FaceClusterUpdate(), false));
        }
        if (sendNearDuplicateRefresh) {
            eventHolders.add(new PollingHelperV3.PendingEventHolder(new RefreshTimeline(), false));
        }
        return eventHolders;
    }

    /**
     * Saves one tag's tagged pictures and adds its match sources and a tag row to the caller's
     * lists. The row is written later in one batch by processTags.
     */
    private void saveTagsToMyStuff(TaggedPicsDAO taggedPicsDAO, PollTagsResponse response,
                                   List<TagsDAO.InsertableTag> tagsToSave, List<MatchSourcesDAO.InsertableMatchSource> matchSources, Tag receivedTag) {
        List<TaggedPicsDAO.InsertableTaggedPic> taggedPics = new ArrayList<>();
        for (Photo photo : receivedTag.getPhotoList()) {
            String imageId = photo.getOriginalImageId();
            // Each photo becomes a tagged-pic row keyed by tag id and original image hash, with
            // its score and confidence.
            TaggedPicsDAO.InsertableTaggedPic taggedPic = new TaggedPicsDAO.InsertableTaggedPic(receivedTag.getId(), imageId, photo.getScore(), photo.getImageConfidence());
            List<MatchSource> photoMatchSources = photo.getMatchSourceList();
            if(photoMatchSources != null) {
                for(MatchSource matchSource : photoMatchSources) {
                    String tagName = matchSource.getTagName();
                    // A null match source tag name is stored as an empty string.
                    if(tagName == null)
                        tagName = "";
                    matchSources.add(new MatchSourcesDAO.InsertableMatchSource(receivedTag.getLabel(), receivedTag.getId(), imageId, matchSource.getMatchType(), tagName, matchSource.getScore()));
                }
            }
            taggedPics.add(taggedPic);
        }

        // The tagged pics are saved before the count, cover and newest-date lookups below, so
        // those reads include this poll's photos.
        if(!taggedPics.isEmpty())
            taggedPicsDAO.save(taggedPics);

        String cover = receivedTag.getCoverPhoto();
        TaggedPicsDAO.CountCoverWrapper countCover = taggedPicsDAO.getCountCover(receivedTag.getId());

        // A missing cover is stored as an empty string.
        if (cover == null) {
            cover = "";
        }

        int order;
        // The order comes from the response's order map; a tag that is not in the map, or a
        // response with no map, gets order 0.
        if (response.getMyStuffOrderMap() != null && response.getMyStuffOrderMap().containsKey(receivedTag.getId())) {
            order = response.getMyStuffOrderMap().get(receivedTag.getId());
        } else {
            order = 0;
        }

        long latestPhotoDate = taggedPicsDAO.getNewestTaggedPicForTag(receivedTag.getId());
        // The count comes from the database after the save, not from the size of this poll's photo
        // list, so it also includes photos saved by earlier polls.
        tagsToSave.add(new TagsDAO.InsertableTag(receivedTag.getId(), receivedTag.getCategoryId(),
                receivedTag.getLabel(), countCover.getCount(), cover, null, null, receivedTag.getViewType(),
                receivedTag.getSuggestedTagType(), receivedTag.getTaxonomyDomainId(), receivedTag.getAlbumScore(), latestPhotoDate, order, receivedTag.isHorizontalCover()));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    /**
     * Builds a Person whose id is the end of the tag's merge chain, cast to int. When the tag has
     * a cover photo id, the cover is the path of that face's file in the app's files directory, or
     * null when no face matches. When it has no cover photo id, the tag's cover URL is used.
     */
    private Person extractPerson(Tag tag) {
        long finalId = findFinalId(tag.getId());
        Person person;
        String coverPath = null;

        if (!TextUtils.isEmpty(tag.getCoverPhoto())) {
            Face face = DataManager.getFacesDAO(getApplicationContext()).getByFId(tag.getCoverPhoto());
            if (face != null) {
                coverPath = getApplicationContext().getFileStreamPath(face.getUri()).getPath();
            }
        } else {
            coverPath = tag.getCoverUrl();
        }
        person = new Person.Builder()
                .setPersonId((int) finalId)
                .setPersonName(tag.getLabel())
                .setCoverPhoto(coverPath)
                .setViewType(tag.getViewType())
                .build();
        return person;
    }

    /**
     * The photo id is the string form of the local media id for the photo's hash, so an unknown
     * hash gives "-1". The face id is read from the photo's meta.
     */
    private static PersonPhoto extractPersonPhoto(Tag tag, Photo photo, long mergedid) {
        PersonPhoto photoConverted = new PersonPhoto.Builder()
                .setPhotoId(String.valueOf(DataManager.getPicDAO(null).getIdsForHash(photo.getOriginalImageId())))
                .setImageConfidence(photo.getImageConfidence())
                .setPersonId(mergedid)
                .setFaceId(photo.getMeta().getFaceId())
                .build();
        return photoConverted;
    }

    /**
     * Follows the merged-cluster map until it reaches an id with no entry. With {3→7, 7→11},
     * findFinalId(3) reads 7, then 11, then finds no entry for 11 and returns 11. An id with no
     * entry is returned unchanged. The chain must end at an id that has no entry.
     */
    private long findFinalId(long startFrom) {
        PollingHelperV3 pollingHelper = PollingHelperV3.getInstance(getApplicationContext());
        Map<Long, Long> clusterMerged = pollingHelper.getMergedClusters();

        Long destinationId1 = clusterMerged.get(startFrom);
        if (destinationId1 != null) {
            Long destinationId2;
            Long newDestinationId = destinationId1;

            while (newDestinationId != null) {
                destinationId2 = clusterMerged.get(newDestinationId);
                if (destinationId2 == null) return newDestinationId;
                newDestinationId = destinationId2;
            }
            return newDestinationId;
        }
        return startFrom;
    }
}
