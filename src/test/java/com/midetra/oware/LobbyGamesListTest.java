/*
 * Tests SelectOnlineActivity against the local server, with Alice's token registered last so it is
 * the app's own. Games reach the list in three ways: inserted straight into the local table,
 * pushed as a challenge after Bob's client creates it on the server, or created by the
 * random-match button. The tests check row text and background by status, what a click on each row
 * does, accepting and refusing a challenge, the chat icon after a pushed message, coin costs and
 * the market, and screens whose local tables were dropped.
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
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.emoji.GameUtils;
import app.store.DatabaseHelper;
import app.store.GameDao;
import app.store.GameEntity;
import gameserver.GameServer;

/** SelectOnlineActivity: the games list, answering a challenge, the random match. */
@RunWith(RobolectricTestRunner.class)
public class LobbyGamesListTest {

    @Before
    public void setUp() throws Exception {
        start(100);
        register("token-B", "Bob");
        register("token-A", "Alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts a game row straight into the local table, skipping the server, so the list shows
     * exactly these statuses.
     */
    static void store(long id, String name, int status, boolean started, boolean turn) {
        GameEntity g = new GameEntity();
        g.idOnline = id;
        g.opponentName = name;
        g.idAdversario = "";
        g.finalState = status;
        g.started = started;
        g.userTurn = turn;
        new GameDao(ctx()).insert(g);
    }

    static GameEntity stored(String id) {
        // Looks up one game by its online id, returning null once the app has deleted it.
        Cursor c = new GameDao(ctx()).query(" id_online = ? ", new String[] {id}, "1");
        GameEntity g = c.moveToFirst() ? GameDao.fromCursor(c) : null;
        c.close();
        return g;
    }

    static String challenge() {
        // Bob's client creates the game on the server; the push then delivers it to Alice as a
        // type-20 message carrying the initial board and limit 2.
        String id = id(post("solicitarPartidaAmigo.php", "regId=token-B&regIdAdversario=token-A&limiteTiempo=2"));
        push("regIdNotificar", "token-A", "tipo", "20", "id", id, "adversario", "Bob", "id_adversario", "token-B",
                "jugada", GameServer.INITIAL_BOARD, "avatar", "3", "limiteTiempo", "2");
        return id;
    }

    @Test
    public void gamesAreListedByStatusAndEachRowDoesItsJob() {
        store(11, "Ann", 1, true, true);
        store(12, "Dan", 3, false, false);
        store(13, "Eve", 7, true, false);
        store(14, "Fay", 8, true, false);
        // Status 0 is a random game still waiting for an opponent; it is inserted last but listed
        // first, so rows follow status rather than insertion order.
        store(15, ctx().getString(R.string.push_esperando_adv), 0, false, true);
        SelectOnlineActivity list = online();
        String[] titles = {"Waiting for opponent (time limit: No limit)", "Ann - your turn", "Dan - challenge sent",
                "Eve - you won", "Fay - you lost"};
        int[] backgrounds = {R.drawable.fondo_texto, R.drawable.fondo_texto, R.drawable.fondo_texto,
                R.drawable.fondo_texto_verde, R.drawable.fondo_texto_rojo};
        assertEquals(5, list.getListAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], title(list, i));
            assertEquals(backgrounds[i], shadowOf(row(list, i).getBackground()).getCreatedFromResId());
        }
        // A sent challenge is titled in green, while a game on your turn is titled in white.
        assertEquals(ctx().getColor(R.color.colorverde), colour(list, 2));
        assertEquals(ctx().getColor(R.color.colorblanco), colour(list, 1));

        clickRow(list, 1);
        Intent game = shadowOf(list).getNextStartedActivity();
        assertEquals(OnlinePlayerActivity.class.getName(), game.getComponent().getClassName());
        // Only the game on your turn opens OnlinePlayerActivity, passing its online id as
        // IDPartida.
        assertEquals(11, game.getLongExtra("IDPartida", -1));
        clickRow(list, 2);
        // A sent challenge and a waiting random game open nothing; each shows a toast instead.
        assertEquals(ctx().getString(R.string.online_esperando), ShadowToast.getTextOfLatestToast());
        clickRow(list, 0);
        assertEquals(ctx().getString(R.string.online_esperando_random), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushedChallengeIsListedAcceptedAndItsChatShown() {
        SelectOnlineActivity list = online();
        String id = challenge();
        assertEquals("Bob - challenges you", title(list, 0));
        clickRow(list, 0);
        assertEquals(ctx().getString(R.string.partidas_retado_msg, "Bob"), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> stored(id).started);
        // Accepting moves the game from the challenged state to status 1, your turn, and the
        // server marks it PLAYING.
        assertEquals(1, stored(id).finalState);
        assertTrue(server.requests.contains("confirmarPartidaAmigo.php regId=token-A&idPartida=" + id + "&retoAceptado=true&aceptaLim=1"));
        assertEquals(GameServer.Game.PLAYING, server.games.get(Long.parseLong(id)).estado);
        assertEquals("Bob - your turn", title(list, 0));

        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivChat).getVisibility());
        // A type-10 chat message for this game shows the row's chat icon.
        push("regIdNotificar", "token-A", "tipo", "10", "idPartida", id, "id", "7", "mensaje", "hi", "regIdEnvia", "token-B");
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivChat).getVisibility());
    }

    @Test
    public void aRefusedChallengeIsDeletedAndWithoutServerKept() {
        SelectOnlineActivity list = online();
        String refused = challenge();
        clickRow(list, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        // A refusal deletes the game locally and on the server.
        until(() -> stored(refused) == null);
        assertFalse(server.games.containsKey(Long.parseLong(refused)));

        String kept = challenge();
        server.stop();
        clickRow(list, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        until(Lobby::connectionError);
        // With the server down the accepted challenge is kept unchanged at status 2 rather than
        // started.
        assertEquals(2, stored(kept).finalState);
    }

    @Test
    public void aRandomMatchPairsWithAWaitingPlayerOrWaits() {
        // Bob is already waiting with limit 1, so Alice's request with the same limit is paired
        // with him.
        post("solicitarPartida.php", "regId=token-B&limiteTiempo=1");
        SelectOnlineActivity list = online();
        // 100 saved coins load as 150.
        assertEquals(150, GameUtils.totalCoins);
        click(list.findViewById(R.id.BotonRandom));
        pickTime(1);
        until(() -> list.getListAdapter().getCount() == 1);
        assertTrue(server.requests.contains("solicitarPartida.php regId=token-A&limiteTiempo=1"));
        assertEquals("Bob - waiting for the opponent", title(list, 0));
        // 150 - 70 = 80 is saved, together with the chosen limit.
        assertEquals(80, prefs().getInt("total_coins", 0));
        assertEquals(1, prefs().getInt("limiteTiempo", 0));

        click(list.findViewById(R.id.BotonRandom));
        // Confirms without picking; with no one waiting this time, the new game is listed first as
        // waiting with limit 1, shown as 15 minutes.
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> list.getListAdapter().getCount() == 2);
        assertEquals("Waiting for opponent (time limit: 15 minutes)", title(list, 0));
        // A second 70-coin match takes 80 down to 10.
        assertEquals(10, GameUtils.totalCoins);
    }

    @Test
    public void fewerThan70CoinsOpensTheMarketAndNoServerCostsNothing() {
        prefs().edit().putInt("total_coins", 19).commit();
        SelectOnlineActivity list = online();
        // 19 saved load as 69, one short of the 70 a match costs, so confirming opens
        // MarketActivity.
        assertEquals(69, GameUtils.totalCoins);
        click(list.findViewById(R.id.BotonRandom));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MarketActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // One coin brings the total to exactly 70, enough to send the request.
        GameUtils.addCoins(list, prefs().edit(), 1);
        server.stop();
        click(list.findViewById(R.id.BotonRandom));
        pickTime(0);
        until(Lobby::connectionError);
        // The failed request leaves the coins at 70 and lists no game.
        assertEquals(70, GameUtils.totalCoins);
        assertEquals(0, list.getListAdapter().getCount());
    }

    @Test
    public void withoutTheirLocalTablesTheScreensStillOpenRefreshAndClose() {
        // Dropping the local tables checks that each screen still opens, refreshes on its
        // broadcast and closes without them.
        for (String table : new String[] {"partida", "amigos", "topplayers"}) DatabaseHelper.getInstance(ctx()).execSQL("DROP TABLE " + table);
        SelectOnlineActivity list = online();
        assertEquals(0, list.getListAdapter().getCount());
        LocalBroadcastManager.getInstance(ctx()).sendBroadcast(new Intent("MensajeRecibido"));
        idle();

        AmigosActivity friends = (AmigosActivity) next(list, list.findViewById(R.id.BotonFriends));
        // Waits for the friends fetch to finish, so the broadcast refresh runs after it.
        until(() -> friends.fetchTask.getStatus() == AsyncTask.Status.FINISHED);
        LocalBroadcastManager.getInstance(ctx()).sendBroadcast(new Intent("AmistadRecibido"));
        idle();
        assertEquals(0, friends.getListAdapter().getCount());

        ActivityController<PerfilActivity> profile = Robolectric.buildActivity(PerfilActivity.class, new Intent(ctx(), PerfilActivity.class)).setup();
        until(() -> !profile.get().progressDialog.isShowing());
        assertEquals("1000", ((TextView) profile.get().findViewById(R.id.tvVictorias)).getText().toString());
        // Driving the profile through destroy checks that closing also copes with the missing
        // tables.
        profile.pause().stop().destroy();
    }
}
