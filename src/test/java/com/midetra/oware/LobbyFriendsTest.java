/*
 * Tests AmigosActivity against the local server. setUp registers four other players and then
 * Alice, so token-A is the app's own. Through the server's endpoints it makes two incoming
 * requests (Bob, Eva), one outgoing (to Cid) and one accepted friendship (Dee). It then opens the
 * friends screen from the online menu and waits for its four rows. The tests check each row's
 * text, colour and chat icon, answering requests, challenging a friend, and a request answered
 * with the server stopped.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static com.midetra.oware.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.store.FriendDao;
import app.store.GameEntity;

/** AmigosActivity: the friends list from getAmigos.php, answering a request, challenging a friend, their chat. */
@RunWith(RobolectricTestRunner.class)
public class LobbyFriendsTest {
    AmigosActivity friends;

    @Before
    public void setUp() throws Exception {
        start(100);
        for (String name : new String[] {"Bob", "Cid", "Dee", "Eva"}) register("token-" + name, name);
        register("token-A", "Alice");
        post("solicitarAmistad.php", "regId=token-Bob&regIdAdversario=token-A");
        post("solicitarAmistad.php", "regId=token-Eva&regIdAdversario=token-A");
        post("solicitarAmistad.php", "regId=token-A&regIdAdversario=token-Cid");
        // Keeps the request id so Alice can confirm it from her own token below.
        String dee = id(post("solicitarAmistad.php", "regId=token-Dee&regIdAdversario=token-A"));
        post("confirmarSolicitudAmigo.php", "regId=token-A&idOnline=" + dee + "&amistadAceptada=true");
        SelectOnlineActivity list = online();
        friends = (AmigosActivity) next(list, list.findViewById(R.id.BotonFriends));
        // The list is filled asynchronously from the server, so the tests start only once all four
        // rows are shown.
        until(() -> friends.getListAdapter().getCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans every stored friend and returns the state of the last row with this regId, or -1 when
     * none is stored; these tests read 0 for a pending request and 2 for an accepted one.
     */
    static int estado(String regId) {
        Cursor c = new FriendDao(ctx()).queryOrderBy("nombre ASC");
        int estado = -1;
        while (c.moveToNext()) if (FriendDao.fromCursor(c).regId.equals(regId)) estado = FriendDao.fromCursor(c).estado;
        c.close();
        return estado;
    }

    @Test
    public void theListShowsEachStateAndAFriendsChat() {
        String[] titles = {"Bob (wants to be your friend)", "Cid (request sent)", "Dee", "Eva (wants to be your friend)"};
        int[] colours = {R.color.colorverde, R.color.colorverde, R.color.colorblanco, R.color.colorverde};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], title(friends, i));
            assertEquals(ctx().getColor(colours[i]), colour(friends, i));
            // Only the accepted friend, row 2, offers a chat icon.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row(friends, i).findViewById(R.id.ivChat).getVisibility());
        }
        click(row(friends, 2).findViewById(R.id.ivChat));
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("token-Dee", chat.getStringExtra("regIdUsuario"));
    }

    @Test
    public void aRequestIsAcceptedOrRefused() {
        clickRow(friends, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> estado("token-Bob") == 2);
        assertEquals("Bob", title(friends, 0));
        clickRow(friends, 3);
        press(AlertDialog.BUTTON_NEGATIVE);
        // A refused request is deleted locally, so its state reads -1 and the list drops to three
        // rows.
        until(() -> estado("token-Eva") == -1);
        assertEquals(3, friends.getListAdapter().getCount());
        // The server keeps Bob and Dee as accepted and Cid as pending; Eva's refused request is
        // gone.
        assertEquals(3, server.friendships.size());
        assertTrue(server.friendships.values().stream().allMatch(f -> f.accepted || f.to.equals("token-Cid")));
    }

    @Test
    public void aFriendIsChallengedFor70Coins() {
        clickRow(friends, 2);
        // Confirms the challenge, then picks time option 0, which is sent as limiteTiempo=0.
        press(AlertDialog.BUTTON_POSITIVE);
        pickTime(0);
        until(friends::isFinishing);
        assertTrue(server.requests.contains("solicitarPartidaAmigo.php regId=token-A&regIdAdversario=token-Dee&limiteTiempo=0"));
        GameEntity game = firstGame();
        assertEquals("Dee", game.opponentName);
        // Status 3 is the state listed as "challenge sent" in the games list.
        assertEquals(3, game.finalState);
        assertFalse(game.userTurn);
        // Loading 100 saved coins gives 150 in play (the games-list test shows the same +50), and
        // a 70-coin challenge leaves 80 saved.
        assertEquals(80, prefs().getInt("total_coins", 0));
    }

    @Test
    public void withoutAServerTheRequestStaysUnanswered() {
        server.stop();
        clickRow(friends, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        until(Lobby::connectionError);
        // With the server stopped the request stays pending at state 0 and a connection-error
        // dialog is shown.
        assertEquals(0, estado("token-Bob"));
    }
}
