/*
 * Checks a person's photo screen, and naming people after a phone contact, against the served
 * library's test server. faceOn drives the server's face endpoints through call, after which the
 * app polls two persons into its database. A fake contacts provider answers every query with one
 * row, so typing part of a name gives a single suggestion for nameAsContact to pick. Naming both
 * persons after the same contact is expected to merge the second person's photos into the first,
 * raising the first person's count from one to two.
 */
package com.telvetra.personalphotos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.ui.activities.album.PersonPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A person's photos, and naming people from a contact: rename, then map a second cluster onto the name. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends ServedLibrary {

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores the uri, selection and sort. The cursor always has the caller's projection as
         * its columns and one fixed row of three values: a name, a number and a null.
         * MatrixCursor.addRow throws if the projection does not have exactly three columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Dana Hill", "555-0100", null});
            return cursor;
        }

        /**
         * onCreate returns true so that the provider counts as loaded. The remaining operations
         * change nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Every request writes a body, whatever the method, because setDoOutput and getOutputStream
     * are used each time. The Authorization header is the device id followed by a colon. Any
     * status other than 200 fails the test with the path as the message. A successful reply is
     * parsed and returned as compact JSON text.
     */
    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(library.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", OSUtils.getDeviceId(app()) + ":");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code after the output stream is closed is what sends the request
        // and its body.
        assertEquals(path, 200, connection.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream())).toString();
    }

    /** The service finds a face in the photo (as after the app's face upload). */
    private static void faceOn(String name, String fid) throws Exception {
        // The photo id sent to the server is hash(name), not the file name itself.
        String hash = hash(name);
        // startface answers with an upload slot. Its id is used twice below: as the PUT path and
        // inside the finish request.
        JsonObject slot = new JsonParser().parse(call("POST", "/V3/image/upload/startface", "{\"face\":{\"id\":\"" + fid
                + "\",\"x\":1,\"y\":1,\"width\":20,\"height\":20},\"photo\":{\"id\":\"" + hash + "\",\"width\":64,\"height\":48}}")).getAsJsonObject();
        call("PUT", "/upload/" + slot.get("id").getAsString(), "face");
        // finish names the same slot, so it has to come after the PUT that filled it.
        call("POST", "/V3/image/upload/finish", "{\"images\":[\"" + slot.get("id").getAsString() + "\"]}");
    }

    /**
     * Waits up to 5000 ms for the progress bar to hide. The activity is returned either way,
     * because the result of runUntil is not checked here.
     */
    private static PersonPhotosActivity open(long personId) {
        ActivityController<PersonPhotosActivity> controller = Robolectric.buildActivity(PersonPhotosActivity.class,
                new android.content.Intent(app(), PersonPhotosActivity.class).putExtra(PersonPhotosActivity.EXTRA_PERSON_ID, personId)).setup();
        Screens.runUntil(() -> !controller.get().findViewById(R.id.progress_bar).isShown(), 5000);
        return controller.get();
    }

    /**
     * Types a lowercase prefix and waits for the suggestion list to hold exactly one entry: the
     * single row the fake provider returns.
     */
    private static void nameAsContact(PersonPhotosActivity activity) {
        AutoCompleteTextView input = (AutoCompleteTextView) activity.findViewById(R.id.person_name_input);
        input.setText("dan");
        Screens.runUntil(() -> input.getAdapter().getCount() == 1, 5000);
        input.showDropDown();
        // The person taps the one contact the list offers.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.runUntil(() -> activity.findViewById(R.id.contact_name_view).isShown(), 5000);
    }

    @Test
    public void namesPeopleFromContacts() throws Exception {
        sync(library);
        faceOn("beach1.jpg", "f1");
        faceOn("dog.jpg", "f2");
        // Waits up to 30000 ms for both uploaded faces to come back as two rows in the Person
        // table.
        assertTrue("people polled", Screens.runUntil(() -> count("SELECT COUNT(*) FROM Person") == 2, 30000));
        // The lower id is taken as the first person and the higher as the second. Each starts with
        // one photo, so it does not matter which face became which.
        long first = count("SELECT MIN(person_id) FROM Person"), second = count("SELECT MAX(person_id) FROM Person");
        // The permission is granted and the fake provider is registered under the contacts
        // authority before any person screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

        PersonPhotosActivity activity = open(first);
        assertTrue(Screens.describe(activity), Screens.describe(activity).contains("list: 1 items"));
        nameAsContact(activity);
        assertEquals("Name as Dana Hill", ((TextView) activity.findViewById(R.id.contact_name_text_view)).getText().toString());
        assertEquals("Dana Hill", activity.getTitle().toString());
        // Naming also changes the stored data: exactly one Person row carries the contact's name.
        assertEquals(1, count("SELECT COUNT(*) FROM Person WHERE person_name = 'Dana Hill'"));

        // The dog photo's person is the same one: naming it maps its cluster onto Dana on the service.
        nameAsContact(open(second));
        // Naming the second person with the same contact counts as merged only when the first
        // person's id owns both photo rows in person_photo. This is polled for up to 30000 ms.
        assertTrue("mapped", Screens.runUntil(() -> count("SELECT COUNT(*) FROM person_photo WHERE ref_person_id = ?", first) == 2, 30000));
        // A newly opened screen for the first person has to list both photos, not just read them
        // from the database.
        assertTrue(Screens.describe(open(first)).contains("list: 2 items"));
    }
}
