/*
 * Checks how a push token becomes a registered player. The service's onNewToken posts
 * registrar.php with the new token, the previous one and the user name. On success, the token and
 * the app version are saved in the MainActivity preferences. A second token replaces the first
 * under the same player on the server, and the saved token is read back into GameUtils when the
 * app is launched again. A refused or unreachable server leaves GameUtils.registrationId empty and
 * saves nothing.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static com.midetra.oware.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import app.emoji.GameUtils;

@RunWith(RobolectricTestRunner.class)
public class LobbyRegistrationTest {

    @Before
    public void setUp() throws Exception {
        start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewTokenIsRegisteredWithTheNameAndLoadedOnTheNextStart() {
        register("token-A", "Alice");
        // The first registration has no earlier token, so regIdOld is empty.
        assertEquals("registrar.php regId=token-A&regIdOld=&nombre=Alice&emails=", server.requests.get(0));
        assertEquals("Alice", server.users.get("token-A").nombre);
        SharedPreferences saved = ctx().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        assertEquals(new app.emoji.PushRegistrar().getAppVersion(ctx()), saved.getInt("appVersion", 0));

        // A later token hands the stored one on, so the server keeps the same player under it.
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("token-B");
        // The service works off the test thread, so the test waits for the new token to be saved
        // before reading the request log.
        until(() -> "token-B".equals(saved.getString("registration_id", "")));
        assertEquals("registrar.php regId=token-B&regIdOld=token-A&nombre=Alice&emails=", server.requests.get(1));
        assertEquals("Alice", server.users.get("token-B").nombre);
        assertFalse(server.users.containsKey("token-A"));

        // Clearing the field first shows that the launch reloads token-B from the preferences.
        GameUtils.registrationId = "";
        StartApp.open(ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName()));
        assertEquals("token-B", GameUtils.registrationId);
    }

    @Test
    public void aRefusedRegistrationIsPostedThreeTimesBeforeTheTokenIsDropped() throws Exception {
        server.stop();
        AtomicInteger posts = new AtomicInteger();
        // A loopback server on a free port that answers every post with 503 and no body, counting
        // the posts.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            posts.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        refusing.start();
        GameUtils.baseUrl = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        GameUtils.userName = "Alice";
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("token-A");
        until(() -> GameUtils.registrationId.isEmpty());
        refusing.stop(0);
        // Exactly three posts were made before the token was given up.
        assertEquals(3, posts.get());
    }

    @Test
    public void withoutAServerNothingIsSavedAndTheTokenIsDropped() {
        server.stop();
        GameUtils.userName = "Alice";
        // With the server stopped the post cannot connect, so the token is dropped and no
        // registration_id is written.
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("token-A");
        until(() -> GameUtils.registrationId.isEmpty());
        assertEquals("", ctx().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", ""));
    }
}
