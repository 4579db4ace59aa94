package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.data.db.dao.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Facebook fetcher at the real SDK's boundary: with no login, whose servers can't be reached here. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFetcherTest {

    @Test
    public void fetcherWithoutLoginFetchesNothing() {
        Screens.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, FacebookFetcher.class));
        // The condition is never true, so the service gets two seconds to run.
        Screens.runUntil(() -> false, 2000);
        // One token refresh is tried; with still no token nothing is fetched, and the fetcher stays marked running.
        assertTrue(FacebookFetcher.running.get());
        // Nothing reaches the media table when there is no token.
        assertTrue(DataManager.getMediaDAO(app).getAllMedia().isEmpty());
    }
}
