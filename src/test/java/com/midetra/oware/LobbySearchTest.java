/*
 * Tests the player search screen reached from the online list. setUp registers three players,
 * opens the search from Alice's online list and searches for "bob". find types a name, sends it,
 * and waits until the server has logged a new request and the progress dialog is closed. From a
 * listed row the tests send a friend request or a challenge. They check the server's logs and the
 * locally stored friend, game and coins, including when the server refuses.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static com.midetra.oware.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.emoji.GameUtils;
import app.store.GameEntity;

/** BuscarAdversariosActivity: search players by name, challenge one, ask one for friendship. */
@RunWith(RobolectricTestRunner.class)
public class LobbySearchTest {
    BuscarAdversariosActivity search;

    @Before
    public void setUp() throws Exception {
        start(100);
        register("token-B", "Bobby");
        register("token-C", "Carol");
        register("token-A", "Alice");
        SelectOnlineActivity list = online();
        search = (BuscarAdversariosActivity) next(list, list.findViewById(R.id.BotonBuscar));
        find("bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void find(String name) {
        ((EditText) search.findViewById(R.id.etNombreUsuario)).setText(name);
        // Counting requests before the click lets the wait tell this search apart from earlier
        // ones.
        int before = server.requests.size();
        click(search.findViewById(R.id.bSend));
        until(() -> server.requests.size() > before && !search.progressDialog.isShowing());
    }

    @Test
    public void searchListsTheMatchesAndAFriendRequestIsStored() throws Exception {
        // The lower-case "bob" lists only "Bobby", and a player with no games is shown at 1000.
        assertTrue(server.requests.contains("buscarUsuario.php regId=token-A&nombre=bob"));
        assertEquals(1, search.getListAdapter().getCount());
        View row = row(search, 0);
        assertEquals("Bobby", ((TextView) row.findViewById(R.id.tvTitulo)).getText().toString());
        assertEquals(search.getString(R.string.perfil_victorias, 1000), ((TextView) row.findViewById(R.id.tvDetalle)).getText().toString());
        View add = row.findViewById(R.id.ivAddFriend);
        assertEquals(View.VISIBLE, add.getVisibility());

        click(add);
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> add.getVisibility() == View.GONE);
        // The server's friendship points at Bobby's token, and locally he is kept as a friend with
        // estado 1.
        assertEquals("token-B", server.friendships.values().iterator().next().to);
        assertEquals("Bobby", firstFriend().nombre);
        assertEquals(1, firstFriend().estado);

        // A new search changes the shown rows only on the UI thread, with the list told.
        ((EditText) search.findViewById(R.id.etNombreUsuario)).setText("carol");
        // Runs a second of main-looper work so nothing from the first search or the new text is
        // still queued when the second search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        search.findViewById(R.id.bSend).performClick();
        // For about one second (50 waits of 20 ms) the main looper is not run, so the row must
        // still show Bobby; a search that changed the rows from its worker thread would fail here.
        for (int i = 0; i < 50; i++) {
            assertEquals("Bobby", title(search, 0));
            Thread.sleep(20);
        }
        until(() -> !search.progressDialog.isShowing());
        // After the wait, the rows the UI thread applied show Carol.
        assertEquals("Carol", title(search, 0));
    }

    @Test
    public void aChallengeStoresTheGameAndTakes70Coins() {
        // An empty avatar on the server ends up as avatar 0 in the stored game.
        server.users.get("token-B").avatar = "";
        clickRow(search, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        pickTime(2);
        until(search::isFinishing);
        assertTrue(server.requests.contains("solicitarPartidaAmigo.php regId=token-A&regIdAdversario=token-B&limiteTiempo=2"));
        GameEntity game = firstGame();
        assertEquals("Bobby", game.opponentName);
        assertEquals("token-B", game.idAdversario);
        assertEquals(3, game.finalState);
        assertEquals(2, game.timeLimit);
        assertEquals(0, game.avatar);
        // 150 coins less the 70 a challenge costs leaves 80.
        assertEquals(80, prefs().getInt("total_coins", 0));
    }

    @Test
    public void aRefusedChallengeKeepsTheScreenAndTheCoins() {
        // With Bobby gone from the server the challenge is refused, so the screen stays, no game
        // is stored and the 150 coins are kept.
        server.users.remove("token-B");
        clickRow(search, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        pickTime(2);
        until(Lobby::connectionError);
        assertFalse(search.isFinishing());
        assertEquals(null, firstGame());
        assertEquals(150, prefs().getInt("total_coins", 0));
    }

    @Test
    public void anUnknownPlayerKeepsTheListAndGetsTheConnectionError() {
        // An unknown token makes the server turn the search down, so the earlier list stays as it
        // was.
        GameUtils.registrationId = "token-unknown";
        find("carol");
        assertEquals("Bobby", title(search, 0));

        View add = row(search, 0).findViewById(R.id.ivAddFriend);
        click(add);
        press(AlertDialog.BUTTON_POSITIVE);
        until(Lobby::connectionError);
        // The failed friend request leaves the icon shown and stores no friend.
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(null, firstFriend());
    }
}
