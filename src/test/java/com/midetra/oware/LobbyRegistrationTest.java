package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static com.midetra.oware.Lobby.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("registrar.php regId=token-A&regIdOld=token-A&nombre=Alice&emails=", server.requests.get(0));
        assertEquals("Alice", server.users.get("token-A").nombre);
        SharedPreferences saved = ctx().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        assertEquals(new app.emoji.PushRegistrar().getAppVersion(ctx()), saved.getInt("appVersion", 0));

        GameUtils.playerName = "";
        StartApp.open(ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName()));
        assertEquals("token-A", GameUtils.playerName);
    }

    @Test
    public void withoutAServerNothingIsSavedAndTheTokenIsDropped() {
        server.stop();
        GameUtils.playerId = "Alice";
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("token-A");
        until(() -> GameUtils.playerName.isEmpty());
        assertEquals("", ctx().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", ""));
    }
}
