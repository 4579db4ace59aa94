package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpServer;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.common.events.RefreshTimeline;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * The Facebook fetcher with a login, against the real SDK: its Graph calls (https) are answered by
 * a loopback server with one page of uploaded photos and one of tagged ones.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPagesTest extends ServedLibrary {

    /**
     * The %1$s argument fills both the id and the file name, so the uploaded and tagged pages each
     * yield one photo with its own URI.
     */
    private static final String PHOTO = "{\"data\":[{\"id\":\"%1$s\",\"created_time\":\"2017-03-01T10:20:30+0000\","
            + "\"images\":[{\"source\":\"http://127.0.0.1/%1$s.jpg\",\"width\":64,\"height\":48}]}]}";

    @Test
    public void fetchesTheUploadedThenTheTaggedPhotosAndStops() throws Exception {
        // Port 0 lets the system pick a free port; it is read back when requests are rerouted.
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The photo pages by type; the SDK's own calls (app settings, the profile) get the user's id.
        graph.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // Any path not ending in /photos gets id 42, the same user id as the token set below.
            byte[] answer = !exchange.getRequestURI().getPath().endsWith("/photos") ? "{\"id\":\"42\"}".getBytes()
                    : String.format(PHOTO, query.contains("type=uploaded") ? "uploaded" : "tagged").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        graph.start();
        // A handler factory can be set only once per JVM. Returning null for every other protocol
        // keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // url.getFile() keeps both path and query, so the type= parameter reaches the
                // loopback server.
                URLConnection connection = new URL("http", "127.0.0.1", graph.getAddress().getPort(), url.getFile()).openConnection();
                // The SDK streams every request; the JVM's connection (not Android's) then writes a body, even for a GET.
                connection.setDoOutput(true);
                return connection;
            }
        });
        Screens.startProviders();
        // The token's user id, 42, matches what the loopback server returns for the profile.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42", null, null, null, null, null));

        FacebookFetcher fetcher = Robolectric.buildService(FacebookFetcher.class).create().startCommand(0, 1).get();
        // The fetcher stops itself after both photo pages; the checks below run only after that.
        await("stopped", () -> shadowOf(fetcher).isStoppedBySelf());
        assertEquals(1, count("SELECT COUNT(*) FROM Media WHERE uri = 'http://127.0.0.1/uploaded.jpg'"));
        assertEquals(1, count("SELECT COUNT(*) FROM Media WHERE uri = 'http://127.0.0.1/tagged.jpg'"));
        // The sticky RefreshTimeline left by the fetch asks for a forced refresh.
        assertTrue(EventBus.getDefault().getStickyEvent(RefreshTimeline.class).isForce());
        graph.stop(0);
    }
}
