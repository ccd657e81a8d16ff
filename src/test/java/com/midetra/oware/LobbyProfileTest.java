/*
 * Drives the player profile screen against a local game server that the Lobby helpers start and
 * fill. setUp registers three players and plays one challenge that ends in a surrender, so their
 * ELO differs. It then opens the profile from the main menu's player button and waits for the
 * three-row ranking. The profile belongs to Alice, as every request it sends carries token-A. The
 * rename tests go through leaveAs, then check the server, the saved name and the updateUser flag
 * that marks a rename still to send.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static com.midetra.oware.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.emoji.GameUtils;
import app.store.GameEntity;

/** PerfilActivity, online part: the top players, a challenge, a friend request, the rename on leaving. */
@RunWith(RobolectricTestRunner.class)
public class LobbyProfileTest {
    ActivityController<PerfilActivity> controller;
    PerfilActivity profile;

    @Before
    public void setUp() throws Exception {
        start(100);
        register("token-B", "Bob");
        register("token-C", "Cid");
        register("token-A", "Alice");
        // Bob challenges Alice, she accepts, he surrenders: 1010 and 990 ELO
        String id = id(post("solicitarPartidaAmigo.php", "regId=token-B&regIdAdversario=token-A&limiteTiempo=0"));
        post("confirmarPartidaAmigo.php", "regId=token-A&idPartida=" + id + "&retoAceptado=true&aceptaLim=1");
        post("rendirse.php", "regId=token-B&idPartida=" + id);
        Activity main = StartApp.open(new Intent(ctx(), MainActivity.class));
        click(main.findViewById(R.id.BotonPlayer));
        // The profile is built from the intent the menu click started, so it opens with whatever
        // extras the menu put there.
        controller = Robolectric.buildActivity(PerfilActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        profile = controller.get();
        // Waits for all three players to be listed before any test reads the rows.
        until(() -> profile.getListAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void topPlayersAreListedWithThePlayersElo() {
        // The player's own ELO is shown in the wins field and saved under ELO_online.
        assertEquals("1010", ((TextView) profile.findViewById(R.id.tvVictorias)).getText().toString());
        assertEquals(1010, prefs().getInt("ELO_online", 0));
        // Rows come sorted by ELO, highest first: Alice 1010, Cid 1000, Bob 990; only row 0, the
        // player herself, hides the add-friend icon.
        String[] names = {"Alice", "Cid", "Bob"};
        int[] elo = {1010, 1000, 990};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], title(profile, i));
            assertEquals(profile.getString(R.string.perfil_victorias, elo[i]), ((TextView) row(profile, i).findViewById(R.id.tvDetalle)).getText().toString());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row(profile, i).findViewById(R.id.ivAddFriend).getVisibility());
        }
    }

    @Test
    public void aTopPlayerIsChallengedFor70Coins() {
        // Row 2 is Bob, so the challenge goes from token-A to token-B with the picked 3 as the
        // time limit.
        clickRow(profile, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        pickTime(3);
        until(profile::isFinishing);
        assertTrue(server.requests.contains("solicitarPartidaAmigo.php regId=token-A&regIdAdversario=token-B&limiteTiempo=3"));
        GameEntity game = firstGame();
        assertEquals("Bob", game.opponentName);
        assertEquals(3, game.finalState);
        assertEquals(3, game.timeLimit);
        // 80 coins left means 70 were taken from the 150 that the same setup keeps in
        // LobbySearchTest's refused challenge.
        assertEquals(80, prefs().getInt("total_coins", 0));
    }

    @Test
    public void aTopPlayerIsAskedForFriendship() {
        // Row 1 is Cid; once the request goes through, the icon is hidden and Cid is stored as a
        // friend with estado 1.
        View add = row(profile, 1).findViewById(R.id.ivAddFriend);
        click(add);
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> add.getVisibility() == View.GONE);
        assertTrue(server.requests.contains("solicitarAmistad.php regId=token-A&regIdAdversario=token-C"));
        assertEquals("Cid", firstFriend().nombre);
        assertEquals(1, firstFriend().estado);
    }

    /**
     * Closing with a name and then pausing, stopping and destroying the controller runs every step
     * the screen takes on leaving, so the tests can wait for the rename afterwards.
     */
    void leaveAs(String name) {
        ((EditText) profile.findViewById(R.id.etNombreUsuario)).setText(name);
        click(profile.findViewById(R.id.BotonCerrar));
        assertTrue(profile.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingWithANewNameSendsIt() {
        // The flag is set first so that its drop to false marks the send the test waits for.
        prefs().edit().putBoolean("updateUser", true).commit();
        leaveAs("Alicia");
        until(() -> !prefs().getBoolean("updateUser", true));
        // The rename carries the avatar, 0 here, and an empty emails field.
        assertTrue(server.requests.contains("cambiarNombre.php regId=token-A&nombre=Alicia&avatar=0&emails="));
        assertEquals("Alicia", server.users.get("token-A").nombre);
        assertEquals("Alicia", prefs().getString("usuario", ""));
    }

    @Test
    public void aFailedRenameIsKeptAndTheMainMenuRetriesIt() {
        // Nothing listens on port 1 of the loopback address, so the rename fails, updateUser is
        // left true and the server keeps Alice.
        GameUtils.baseUrl = "http://127.0.0.1:1/";
        leaveAs("Alicia");
        until(() -> prefs().getBoolean("updateUser", false));
        assertEquals("Alice", server.users.get("token-A").nombre);

        // With the real server back, opening the main menu sends the kept name and clears the
        // flag.
        GameUtils.baseUrl = server.url();
        StartApp.open(new Intent(ctx(), MainActivity.class));
        until(() -> "Alicia".equals(server.users.get("token-A").nombre));
        until(() -> !prefs().getBoolean("updateUser", true));
    }
}
