/*
 * Runs the app's request classes against a local PhotoServer that labels photos from a text file.
 * Each test uploads the two photos through the start, PUT and finish calls. It then reads the
 * server's answers through polling, search, related search and delete. setUp writes the photo
 * bytes and labels to a temp folder, starts the server and points the app at it through a system
 * property; tearDown undoes both. A poll with -1 returns the tags and a poll id, and a poll with
 * that id returns only the tags changed since, which is how the tests see mapping, renaming and
 * deletion.
 */
package com.telvetra.personalphotos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvetra.personalphotos.common.utils.HashUtils;
import com.telvetra.personalphotos.service.api.APICallback;
import com.telvetra.personalphotos.service.api.FailureResponse;
import com.telvetra.personalphotos.service.api.NetworkError;
import com.telvetra.personalphotos.service.api.RelatedSearchAPI;
import com.telvetra.personalphotos.service.api.SearchAPI;
import com.telvetra.personalphotos.service.api.model.RelatedRequest;
import com.telvetra.personalphotos.service.api.model.RelatedResponse;
import com.telvetra.personalphotos.service.api.model.SearchRequest;
import com.telvetra.personalphotos.service.api.model.SearchResponse;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;
import com.telvetra.personalphotos.service.api.personalphotos.config.AndroidConfigResponse;
import com.telvetra.personalphotos.service.api.personalphotos.config.GetConfigurationRequest;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollTagsResponse;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollingRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishNewUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadResponse;
import com.telvetra.personalphotos.service.v3.base.RequestManager;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.telvetra.personalphotos.service.v3.model.Tag;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;
import com.telvetra.personalphotos.service.v3.model.requests.MapClusterRequest;
import com.telvetra.personalphotos.service.v3.model.requests.RenameRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.PhotoServer;

/**
 * The app's own API classes (PpApi requests, RequestManager, the V2 HttpRequest tasks) against the
 * server stand-in: upload, poll, faces, rename, map cluster, search, related search and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoServiceApiTest {
    /**
     * A fixed millisecond timestamp used as the photos' date; the first test dates the dog photo
     * an hour (3600_000 ms) later.
     */
    private static final long DAY = 1500000000000L;

    private PhotoServer server;
    private Context context;
    private PpApi ppApi;
    private RequestManager requestManager;
    /**
     * The MD5 of these bytes identifies each photo in the requests and in the tags the server
     * returns.
     */
    private final byte[] beach = "beach photo bytes".getBytes(StandardCharsets.UTF_8);
    private final byte[] dog = "dog photo bytes".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("labels").toFile();
        Files.write(new File(dir, "beach.jpg").toPath(), beach);
        Files.write(new File(dir, "dog.jpg").toPath(), dog);
        // Both photos get the label beach, only dog.jpg gets dog, and both share dup=walk, which
        // the tests expect to put them in one group.
        Files.write(new File(dir, "labels.txt").toPath(),
                "beach.jpg: beach, dup=walk\ndog.jpg: beach, dog, dup=walk\n".getBytes(StandardCharsets.UTF_8));
        server = new PhotoServer(new File(dir, "labels.txt").toPath());
        server.start(0);
        // The config test below shows the app's endpoint built from this URL; tearDown clears the
        // property so no later test reaches a stopped server.
        System.setProperty("personalphotos.server", server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        ServiceManager.getInstance(context);
        ppApi = new PpApi(context);
        requestManager = new RequestManager(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("personalphotos.server");
        server.stop();
    }

    private String hash(byte[] bytes) {
        return HashUtils.doMD5(bytes);
    }

    /** Start, PUT and finish, as the upload callbacks chain them. */
    private void upload(byte[] bytes, long date) throws Exception {
        // Gives the photo's hash the local id 1 for the start request.
        Map<String, Integer> idMap = new HashMap<>();
        idMap.put(hash(bytes), 1);
        StartUploadResponse start = new StartUploadRequest(
                Collections.singletonList(new Image(hash(bytes), hash(bytes), date)), idMap).executeApi(ppApi);
        assertTrue(start.isSuccess());
        // The server returns one slot for each photo it still needs, with the hash, a URL on this
        // server for the PUT, and the id that the finish call names.
        UploadResponse slot = start.getResponses().get(0);
        assertEquals(hash(bytes), slot.getMd5());
        assertTrue(slot.getUrl().startsWith(server.getBaseUrl()));
        assertTrue(requestManager.uploadPhoto(slot.getUrl(), bytes).execute().isSuccessful());
        FinishNewUploadData data = new FinishNewUploadData();
        FinishNewUploadData.Image image = new FinishNewUploadData.Image();
        image.setId(slot.getId());
        image.setFolders(Collections.singletonList("Camera"));
        data.setImageList(Collections.singletonList(image));
        assertTrue(new FinishUploadRequest(data, 1).executeApi(ppApi).isSuccess());
    }

    private void uploadFace(String fid, byte[] photo) throws Exception {
        StartFaceUploadData data = new StartFaceUploadData();
        // The face box and photo size are fixed values; what the tests need is that each face
        // points at its photo's hash.
        data.setFace(fid, 10, 20, 30, 40);
        data.setOriginalPhoto(hash(photo), 200, 100);
        StartFaceUploadResponse start = new StartFaceUploadRequest(data, 1).executeApi(ppApi);
        assertTrue(start.isSuccess());
        // The start answer supplies the PUT URL and the id that finishing names.
        assertTrue(requestManager.uploadPhoto(start.getUrl(), photo).execute().isSuccessful());
        FinishFaceUploadData finish = new FinishFaceUploadData();
        finish.setImageIdList(start.getId());
        assertTrue(new FinishFaceUploadRequest(finish, 1).executeApi(ppApi).isSuccess());
    }

    /**
     * Keys one category's tags by tag id; callers that take values().iterator().next() expect the
     * category to hold one tag.
     */
    private Map<Integer, Tag> byCategory(List<Tag> tags, int category) {
        Map<Integer, Tag> found = new HashMap<>();
        for (Tag tag : tags) if (tag.getCategoryId() == category) found.put(tag.getId(), tag);
        return found;
    }

    /**
     * Returns the first tag with that label, or null when none has it.
     */
    private Tag byLabel(List<Tag> tags, String label) {
        for (Tag tag : tags) if (label.equals(tag.getLabel())) return tag;
        return null;
    }

    /**
     * Sorted so that comparing with the sorted hash lists doesn't depend on the order the server
     * gives the photos in.
     */
    private List<String> hashes(Tag tag) {
        List<String> hashes = new ArrayList<>();
        for (com.telvetra.personalphotos.service.v3.model.Photo photo : tag.getPhotoList()) hashes.add(photo.getOriginalImageId());
        Collections.sort(hashes);
        return hashes;
    }

    @Test
    public void uploadedPhotosComeBackAsTagsEventsAndNearDuplicates() throws Exception {
        AndroidConfigResponse config = new GetConfigurationRequest().executeApi(ppApi);
        assertTrue(config.isSuccess());
        // The endpoint is the server's base URL plus /V2/, which shows the config came from this
        // server.
        assertEquals(server.getBaseUrl() + "/V2/", config.getServiceConfig().getEndpoint());
        assertNotNull(config.getServiceConfig().getEngineParams());

        upload(beach, DAY);
        upload(dog, DAY + 3600_000L);
        // A photo the server already holds is not asked for again.
        Map<String, Integer> idMap = new HashMap<>();
        idMap.put(hash(beach), 1);
        assertTrue(new StartUploadRequest(Collections.singletonList(new Image(hash(beach), hash(beach), DAY)), idMap)
                .executeApi(ppApi).getResponses().isEmpty());

        List<Tag> tags = new ArrayList<>();
        PollTagsResponse first = new PollingRequest(-1, 0, 0).executeApi(ppApi);
        assertTrue(first.isSuccess());
        // The app asks for 100 tags a page; four tags fit on one page.
        assertEquals(1, first.getPages());
        tags.addAll(first.getTagList());
        List<String> both = new ArrayList<>(Arrays.asList(hash(beach), hash(dog)));
        Collections.sort(both);
        // The beach tag holds both hashes, since both files carry that label; dog holds only the
        // dog photo, and categories 11 and 10 each hold one tag with both.
        assertEquals(both, hashes(byLabel(tags, "beach")));
        assertEquals(Collections.singletonList(hash(dog)), hashes(byLabel(tags, "dog")));
        assertEquals(both, hashes(byCategory(tags, 11).values().iterator().next()));
        assertEquals(both, hashes(byCategory(tags, 10).values().iterator().next()));

        // Nothing changed since that poll: no tags, and the server tells the app it is done.
        PollTagsResponse again = new PollingRequest(first.getPollId(), 0, 0).executeApi(ppApi);
        assertTrue(again.getTagList().isEmpty());
        assertEquals(-1, again.getPollDelay());
    }

    @Test
    public void eachFaceIsAPersonUntilMappedAndRenameShowsInPollAndSearch() throws Exception {
        upload(beach, DAY);
        upload(dog, DAY);
        uploadFace("f1", beach);
        uploadFace("f2", dog);
        PollTagsResponse first = new PollingRequest(-1, 0, 0).executeApi(ppApi);
        // Category 3 tags are collected as people, one for each uploaded face, which makes two.
        List<Integer> people = new ArrayList<>(byCategory(first.getTagList(), 3).keySet());
        assertEquals(2, people.size());
        Collections.sort(people);

        // Maps the lower cluster id into the higher one, then renames the higher one to Dana;
        // settId takes the id as a string.
        MapClusterRequest map = new MapClusterRequest();
        map.setClusterId(people.get(0));
        map.setMapClusterId(people.get(1));
        assertTrue(requestManager.mapCluster(map).execute().isSuccessful());
        RenameRequest rename = new RenameRequest();
        rename.settId(String.valueOf(people.get(1)));
        rename.setLabel("Dana");
        assertTrue(requestManager.rename(rename).execute().isSuccessful());

        // The poll with the first poll id returns only changed tags: the mapped cluster comes back
        // deleted, and Dana carries both faces' photos, each with a face id in its meta.
        Map<Integer, Tag> changed = byCategory(new PollingRequest(first.getPollId(), 0, 0).executeApi(ppApi).getTagList(), 3);
        assertTrue(changed.get(people.get(0)).isDeleted());
        Tag dana = changed.get(people.get(1));
        assertEquals("Dana", dana.getLabel());
        assertEquals(2, dana.getPhotoList().size());
        assertNotNull(dana.getPhotoList().get(0).getMeta().getFaceId());

        // A search for the new name returns one image result.
        assertEquals(1, requestManager.search("Dana").execute().body().getImageResultList().size());
    }

    @Test
    public void searchRelatedAndDeleteRunOverTheStoredTags() throws Exception {
        // Gives ServiceManager the fetched service config before SearchAPI and RelatedSearchAPI
        // run.
        ServiceManager.getInstance(context).setServiceConfig(new GetConfigurationRequest().executeApi(ppApi).getServiceConfig());
        upload(beach, DAY);
        upload(dog, DAY);
        final List<Object> answers = new ArrayList<>();
        // Records anything passed to any of the four hooks; the list must stay empty, because
        // call() hands back the response itself.
        APICallback<Object> callback = new APICallback<Object>() {
            public void onException(Throwable t) { answers.add(t); }
            public void onAPISuccess(Object response) { answers.add(response); }
            public void onAPIFailure(FailureResponse failureResponse) { answers.add(failureResponse); }
            public void onNetworkFailure(NetworkError error) { answers.add(error); }
        };

        SearchResponse search = new SearchAPI(new SearchRequest("dog"), (APICallback) callback, 1).call();
        // Only the dog photo is labeled dog, so there is one result with that single hash.
        assertEquals(1, search.getImagesResult().size());
        assertEquals(Collections.singletonList(hash(dog)), search.getImagesResult().get(0).getImages());
        RelatedResponse related = new RelatedSearchAPI(new RelatedRequest("dog"), (APICallback) callback).call();
        PollTagsResponse poll = new PollingRequest(-1, 0, 0).executeApi(ppApi);
        // Related search for dog must include the id of the beach tag, a label both photos share;
        // the poll also gives a poll id for the check after the delete.
        assertTrue(related.getRelated().contains(byLabel(poll.getTagList(), "beach").getId()));
        assertTrue(answers.isEmpty());

        // The delete answer lists exactly the hash that was deleted.
        assertEquals(Collections.singletonList(hash(dog)),
                requestManager.deletePhotos(Collections.singletonList(hash(dog))).execute().body().getImageList());
        List<Tag> after = new PollingRequest(poll.getPollId(), 0, 0).executeApi(ppApi).getTagList();
        // In the poll after the delete, beach holds only the beach photo.
        assertTrue(byLabel(after, "beach") != null && hashes(byLabel(after, "beach")).equals(Collections.singletonList(hash(beach))));
        // The event and the near-duplicate group fall under two photos and are sent as gone.
        assertTrue(byCategory(after, 11).values().iterator().next().isDeleted());
        assertTrue(byCategory(after, 10).values().iterator().next().isDeleted());
        // After the delete a dog search finds nothing, while onboarding still returns images.
        assertTrue(new SearchAPI(new SearchRequest("dog"), (APICallback) callback, 2).call().getImagesResult().isEmpty());
        assertFalse(requestManager.onBoarding().execute().body().getOnBoardingImageList().isEmpty());
    }
}
