/*
 * Tests the app's database layer under Robolectric. Each test gets a fresh DataManager on the test
 * application, writes rows through one DAO and reads them back through that DAO or with raw SQL.
 * The upgrade tests first rebuild an older schema by hand on the open database, set its version
 * back and close the manager. The next open then runs the manager's upgrade on those rows before
 * the asserts. The other tests check how the transfer, quick link, metadata, recent search and
 * tagged picture DAOs treat duplicates, empty input and clearing.
 */
package com.telvetra.personalphotos.data.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telvetra.personalphotos.data.db.contracts.PictureMetaContract;
import com.telvetra.personalphotos.data.db.enums.PicState;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.PersonalQuickLink;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.data.db.model.RecentSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Opens the app's real schema through DataManager and round-trips rows through its DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerSchemaTest {

    /**
     * Both fields are set anew in setUp before every test.
     */
    private Context context;
    private DataManager dataManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singleton outlives a test's application and its database directory; start each test
        // on this test's database.
        Field instance = DataManager.class.getDeclaredField("sInstance");
        // Reflection is needed because the field is private; setting the static field to null
        // makes getInstance below build a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        dataManager = DataManager.getInstance(context);
    }

    /**
     * Builds a transfer with only media id, state and retry count set; the row id comes from the
     * database and is read back through the DAO.
     */
    private static PictureTransferable transfer(int mediaId, TransferState state, int retries) {
        return new PictureTransferable.Builder().setMediaId(mediaId).setTransferState(state)
                .setRetryCount(retries).build();
    }

    @Test
    public void pictureTransfersKeepTheirColumnsThroughTheUploadStates() {
        PictureTransferableDAO dao = DataManager.getPictureTransferableDAO(context);
        // bulkInsert returns the number of rows written, three here, one of them the FAILED row
        // for media 12 with two retries.
        long inserted = dao.bulkInsert(Arrays.asList(transfer(11, TransferState.NOT_STARTED, 0),
                transfer(12, TransferState.FAILED, 2), transfer(13, TransferState.NOT_STARTED, 0)));

        assertEquals(3, inserted);
        assertEquals(3, dao.countAll());
        // The test passes -1 here and expects the single FAILED row, media 12, with its retry
        // count kept.
        List<PictureTransferable> failed = dao.selectByState(-1, TransferState.FAILED);
        assertEquals(1, failed.size());
        assertEquals(12, failed.get(0).getMediaId());
        assertEquals(2, failed.get(0).getRetryCount());

        // With 1 as the first argument the test takes one waiting row, media 11 or 13, whose
        // database id the following steps use.
        List<PictureTransferable> waiting = dao.selectByState(1, TransferState.NOT_STARTED);
        int id = waiting.get(0).getId();
        assertEquals(waiting.get(0).getMediaId(), dao.getById(id).getMediaId());
        dao.updateState(id, TransferState.STARTED);
        dao.updateServerId(id, "server-1");
        assertEquals(1, dao.countByState(TransferState.STARTED));
        assertEquals("server-1", dao.getById(id).getServerId());
        // Media 11 and 13 started as NOT_STARTED and one of them was moved to STARTED;
        // resetStarted moves it back, so the count is 2 again.
        dao.resetStarted();
        assertEquals(2, dao.countByState(TransferState.NOT_STARTED));

        // Removing media 11 and 12 reports 2 deleted rows; an empty id list deletes nothing and
        // reports 0 instead of failing.
        assertEquals(2, dao.removeByMediaId(Arrays.asList(11L, 12L)));
        assertEquals(0, dao.removeByMediaId(Collections.<Long>emptyList()));
        PictureTransferable left = dao.selectByState(-1, TransferState.NOT_STARTED).get(0);
        assertEquals(13, left.getMediaId());
        assertEquals(1, dao.removeById(left.getId()));
        assertEquals(0, dao.countAll());
        // Once the last row is removed, getById returns null for its id.
        assertNull(dao.getById(left.getId()));
    }

    @Test
    public void upgradeFromVersion23MovesPictureStatesIntoTransfersOnTheUpgradingDatabase() {
        // Seeds media 100 to 103, each with a Pics row in a different PicState stored by ordinal,
        // while the current schema is still open.
        SQLiteDatabase db = dataManager.getWritableDatabase();
        PicState[] states = {PicState.NOT_UPLOADED, PicState.PROCESSED, PicState.DELETED, PicState.FAILED};
        for (int i = 0; i < states.length; i++) {
            long mediaId = 100 + i;
            db.execSQL("INSERT INTO Media (media_id, source, location, uri, media_type, created_at) VALUES (?, 0, 0, ?, 0, ?)",
                    new Object[]{mediaId, "/sdcard/DCIM/" + i + ".jpg", 1000L + i});
            db.execSQL("INSERT INTO Pics (hash, media_id, state) VALUES (?, ?, ?)",
                    new Object[]{"hash" + i, mediaId, states[i].ordinal()});
        }
        // Back to a version 23 database, from before the transfer table.
        db.execSQL("DROP TABLE picture_transferable");
        // With the version set to 23 and the manager closed, getPictureTransferableDAO below
        // reopens the database and the upgrade runs up to version 25.
        db.setVersion(23);
        dataManager.close();

        PictureTransferableDAO dao = DataManager.getPictureTransferableDAO(context);
        assertEquals(25, dataManager.getWritableDatabase().getVersion());
        // Four pictures give three transfers: 100 (NOT_UPLOADED) becomes NOT_STARTED, 101
        // (PROCESSED) FINISHED and 103 FAILED, while media 102, the DELETED picture, is not looked
        // up.
        assertEquals(3, dao.countAll());
        assertEquals(TransferState.NOT_STARTED, stateOf(dao, 100));
        assertEquals(TransferState.FINISHED, stateOf(dao, 101));
        assertEquals(TransferState.FAILED, stateOf(dao, 103));
    }

    @Test
    public void upgradeFromVersion24KeepsEachPictureOnItsMedia() {
        // Builds version 24 rows by hand: media 200 gets a Pics row with hash and full-size URL,
        // media 201 one with a NULL hash.
        SQLiteDatabase db = dataManager.getWritableDatabase();
        for (int i = 0; i < 2; i++) {
            db.execSQL("INSERT INTO Media (media_id, source, location, uri, media_type, created_at) VALUES (?, 0, 0, ?, 0, 1000)",
                    new Object[]{200 + i, "/sdcard/DCIM/p" + i + ".jpg"});
        }
        db.execSQL("INSERT INTO Pics (hash, media_id, state, full_size_url) VALUES ('h0', 200, 1, 'http://host/p0.jpg')");
        db.execSQL("INSERT INTO Pics (hash, media_id, state) VALUES (NULL, 201, 0)");
        db.setVersion(24);
        dataManager.close();

        // Reopening runs the upgrade from 24; both Pics rows must keep their hash, media id and
        // URL, the NULL hash included.
        db = dataManager.getWritableDatabase();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Pics"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Pics", "hash = 'h0' AND media_id = 200 AND full_size_url = 'http://host/p0.jpg'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Pics", "hash IS NULL AND media_id = 201"));
    }

    /**
     * Searches the states in declaration order and returns the first that holds a transfer for
     * mediaId, asserting that it has zero retries; returns null when no state holds one.
     */
    private static TransferState stateOf(PictureTransferableDAO dao, int mediaId) {
        for (TransferState state : TransferState.values()) {
            for (PictureTransferable transfer : dao.selectByState(-1, state)) {
                if (transfer.getMediaId() == mediaId) {
                    assertEquals(0, transfer.getRetryCount());
                    return state;
                }
            }
        }
        return null;
    }

    @Test
    public void quickLinksBarHasTheFixedLinksThenThePersonalizedOnesByOrder() {
        PersonalizedQuickLinksDAO dao = DataManager.getPersonalizedQuickLinksDAO(context);
        // Tag 7 is saved twice; the second call, named My dogs with last argument 3, takes the
        // first one's place, so only two personalized links appear.
        dao.createOrUpdateTag("Dogs", "dog", 7, 2);
        dao.createOrUpdateTag("Beach", "beach", 9, 1);
        dao.createOrUpdateTag("My dogs", "dog", 7, 3);

        // The six fixed link types come first in this order, then the personalized links by the
        // last createOrUpdateTag argument: Beach (1) before My dogs (3).
        List<QuickLink> links = dao.getAllQuickLinks();
        List<QuickLink.QuickLinkType> fixed = Arrays.asList(QuickLink.QuickLinkType.MY_STUFF,
                QuickLink.QuickLinkType.TIMELINE, QuickLink.QuickLinkType.PEOPLE, QuickLink.QuickLinkType.STORIES,
                QuickLink.QuickLinkType.PLACES, QuickLink.QuickLinkType.DOCUMENT);
        assertEquals(fixed.size() + 2, links.size());
        for (int i = 0; i < fixed.size(); i++) {
            assertEquals(fixed.get(i), links.get(i).getType());
        }
        PersonalQuickLink first = (PersonalQuickLink) links.get(6);
        PersonalQuickLink second = (PersonalQuickLink) links.get(7);
        assertEquals("Beach", first.getName());
        assertEquals(9, first.getTagId());
        assertEquals("My dogs", second.getName());
        assertEquals(7, second.getTagId());
        assertEquals(QuickLink.QuickLinkType.PERSONALIZED, second.getType());
        assertNotEquals("links to other tags are other links", first, second);

        // After recreateTable only the six fixed links are returned.
        dao.recreateTable();
        assertEquals(fixed.size(), dao.getAllQuickLinks().size());
    }

    @Test
    public void pictureMetadataIsReplacedPerHashAndRemovedByHash() {
        PicsMetaDAO dao = DataManager.getMetaDAO(context);
        List<PicsMetaDAO.InsertablePicMeta> metas = new ArrayList<>();
        // Hash a is given twice, and the later JSON replaces the earlier one. Two rows stay, a and
        // b, and b's row exists even with a null meta.
        metas.add(new PicsMetaDAO.InsertablePicMeta("a", "{\"v\":1}"));
        metas.add(new PicsMetaDAO.InsertablePicMeta("b", null));
        metas.add(new PicsMetaDAO.InsertablePicMeta("a", "{\"v\":2}"));
        dao.savePicMeta(metas);

        SQLiteDatabase db = dataManager.getReadableDatabase();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, PictureMetaContract.TABLE_NAME));
        Cursor cursor = db.rawQuery("SELECT meta FROM PicMeta WHERE hash = ?", new String[]{"a"});
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"v\":2}", cursor.getString(0));
        cursor.close();

        // The unknown hash is ignored and only a's row goes, which leaves one.
        dao.removeMetaDataByHash(Arrays.asList("a", "unknown"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, PictureMetaContract.TABLE_NAME));
    }

    @Test
    public void searchesAndTaggedPicturesLiveInTheTablesThatClearingEmpties() throws Exception {
        RecentSearchesDAO recents = DataManager.getRecentSearchDAO(context);
        // One text search and one tag search; the tag search reports its label, beach, as its text
        // too.
        recents.saveQuery("sunset at sea", null, -1, 5);
        recents.saveQuery(null, "beach", -1, -1);
        List<RecentSearch> saved = recents.getAllRecents(context);
        assertEquals(2, saved.size());
        RecentSearch tagSearch = saved.get(0).isFromTag() ? saved.get(0) : saved.get(1);
        assertEquals("beach", tagSearch.getText());
        assertEquals("beach", tagSearch.getLabel());
        // Past 50 searches the oldest go and the newest stay.
        for (int i = 0; i < 50; i++) {
            // The short pause gives each save a later moment than the one before, so the
            // newest-first order read below does not rest on ties.
            Thread.sleep(2);
            recents.saveQuery("search " + i, null, -1, -1);
        }
        // Fifty-two saves in all are cut to 50, with search 49, the newest, first.
        assertEquals(50, recents.getTotalRecents());
        assertEquals("search 49", recents.getAllRecents(context).get(0).getText());

        TaggedPicsDAO taggedPics = DataManager.getTaggedPicsDAO(context);
        // Hash h1 is saved twice for tag 4, yet the tag counts two pictures and h1 maps to tag 4
        // once, so a repeated hash and tag pair adds no second row.
        taggedPics.save(Arrays.asList(new TaggedPicsDAO.InsertableTaggedPic(4, "h1", 1.5, 80),
                new TaggedPicsDAO.InsertableTaggedPic(4, "h2", 0.5, 60),
                new TaggedPicsDAO.InsertableTaggedPic(4, "h1", 0.9, 10)));
        assertEquals(2, taggedPics.countPicsForTagId(4));
        assertEquals(Collections.singletonList(4), taggedPics.getTagIDsForHash("h1"));

        // removeAllItems empties the recent searches and the tagged pictures alike.
        dataManager.removeAllItems();
        assertEquals(0, recents.getTotalRecents());
        assertEquals(0, taggedPics.countPicsForTagId(4));
    }
}
