/*
 * Drives the online game screen under Robolectric against a local GameServer: each test stores a
 * game row through GameDao, may register the same game on the server, and opens
 * OnlinePlayerActivity with its id. It then taps holes, pushes server messages or presses dialog
 * buttons, and checks the board text, the stored row, the requests the server logged and the
 * preferences. begin() and end() run around every test and reset the shared static state: the
 * database handle, the GameUtils counters and base URL, the server and the list of opened
 * controllers. Boards have the form top@bottom, six hole counts then the store, joined by
 * underscores; the top row is Bob's and the bottom row is this player's.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.emoji.GameUtils;
import app.store.DatabaseHelper;
import app.store.GameDao;
import app.store.GameEntity;
import app.twitter.TwitterHelper;
import gameserver.GameServer;

/** The online game screen against the game-server stand-in: open, play, receive, replay, surrender, after the game. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    /**
     * ME and OPP are the two players' registration tokens; START is the opening board, with four
     * seeds in every hole and both stores empty.
     */
    static final String ME = "tokAna", OPP = "tokBob", START = "4_4_4_4_4_4_0@4_4_4_4_4_4_0";
    static GameServer server;
    static Context ctx;
    /**
     * Holds every controller start() builds so end() can destroy them; it is static because
     * begin() and end() are static.
     */
    static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        begin();
    }

    @After
    public void tearDown() throws Exception {
        end();
    }

    /** Fresh database and counters, the stand-in server with a second player, and this player registered. */
    static void begin() throws Exception {
        // Pauses frame callbacks so they fire only when a test moves the clock on; settle() and
        // click() depend on this.
        ShadowChoreographer.setPaused(true);
        ctx = RuntimeEnvironment.getApplication();
        // Drops the cached handle so no database handle survives from the previous test; end()
        // closes the handle this test opens.
        DatabaseHelper.database = null;
        // Registers both sound resources with ShadowMediaPlayer, each 100 ms long with no
        // preparation delay, so the screen can prepare and play them under Robolectric.
        for (int raw : new int[] {R.raw.chop, R.raw.punch}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + raw)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // A new server is started for every test, and the app sends every request to its URL.
        server = GameServer.start(0);
        GameUtils.baseUrl = server.url();
        GameUtils.userName = "Ana";
        // These counters and the coins are static, so they carry over between tests unless reset
        // here; 100 coins covers exactly one 70-coin rematch, leaving 30.
        GameUtils.wins = GameUtils.losses = GameUtils.draws = 0;
        GameUtils.totalCoins = 100;
        GameUtils.timeLimit = GameEntity.TimeLimit.fromValue(0);
        // the player registers as the push service would have it: a new token handed to GCMIntentService
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken(ME);
        // Polls because the registration finishes asynchronously; tests must not start before
        // registration_id has been written.
        until(() -> ctx.getSharedPreferences("MainActivity", 0).contains("registration_id"));
        // Bob exists only on the server, keyed by his token, so that stored games, pushes and
        // rematch requests can name him.
        GameServer.User bob = new GameServer.User();
        bob.regId = OPP;
        bob.nombre = "Bob";
        server.users.put(OPP, bob);
    }

    /** Destroys the screens the test opened and lets their background tasks end before the next test. */
    static void end() throws InterruptedException {
        // Destroys each screen first, so no screen queues new background work after the executor
        // is drained.
        for (ActivityController<?> c : opened) c.destroy();
        opened.clear();
        server.stop();
        // A task on AsyncTask's serial executor runs only after every task queued before it, so
        // the latch drops once earlier background work is done; after 20 seconds the wait gives up
        // without failing.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(20, TimeUnit.SECONDS);
        // Closes the handle this test opened so the next begin() starts without it.
        if (DatabaseHelper.database != null) DatabaseHelper.database.close();
        DatabaseHelper.database = null;
    }

    /** Lets the main looper run what is due; a shown window holds plain messages back until a frame passes. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A game stored on the device and, when onServer, being played there. */
    static void storeGame(long id, String state, boolean myTurn, int finalState, String previous, boolean onServer) {
        GameEntity g = new GameEntity();
        g.idOnline = id;
        g.idAdversario = OPP;
        g.opponentName = "Bob";
        g.state = state;
        g.userTurn = myTurn;
        // Stored games count as started; the rematch test expects its new request row to be stored
        // with started false.
        g.started = true;
        g.finalState = finalState;
        g.previousState = previous;
        new GameDao(ctx).insert(g);
        // Without a server entry, a move or surrender sent for this id gets an error reply, which
        // the retry test relies on.
        if (onServer) {
            GameServer.Game sg = new GameServer.Game();
            sg.id = id;
            sg.p1 = ME;
            sg.p2 = OPP;
            sg.estado = GameServer.Game.PLAYING;
            server.games.put(id, sg);
        }
    }

    static GameEntity row(long id) {
        // The limit "1" returns at most one row for the online id; row() returns null when there
        // is none.
        Cursor c = new GameDao(ctx).query(" id_online = ? ", new String[] {String.valueOf(id)}, "1");
        GameEntity g = c.moveToFirst() ? GameDao.fromCursor(c) : null;
        c.close();
        return g;
    }

    /** The stored game as "finalState started userTurn state previousState". */
    static String stored(long id) {
        GameEntity g = row(id);
        // Keeps the asserts short; for example, game 8 after its move reads "1 true false
        // 4_4_4_4_4_5_0@4_4_0_5_5_5_0 ", where the trailing space is the empty previousState.
        return g == null ? null : g.finalState + " " + g.started + " " + g.userTurn + " " + g.state + " " + g.previousState;
    }

    /** Opens the game screen with the intent the games list uses. */
    static OnlinePlayerActivity open(long id) {
        // IDPartida carries the online id of the stored game.
        return (OnlinePlayerActivity) start(new Intent(ctx, OnlinePlayerActivity.class).putExtra("IDPartida", id));
    }

    /** Starts the activity the intent names, as Android would; end() destroys it. */
    static Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            opened.add(c);
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String s(int res, Object... args) {
        return ctx.getString(res, args);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The counts the board shows, in the stored form "top@bottom". */
    static String board(Activity a) {
        int[] ids = {R.id.TextComputer1, R.id.TextComputer2, R.id.TextComputer3, R.id.TextComputer4, R.id.TextComputer5, R.id.TextComputer6, R.id.textHomeComputer,
                R.id.TextPlayer1, R.id.TextPlayer2, R.id.TextPlayer3, R.id.TextPlayer4, R.id.TextPlayer5, R.id.TextPlayer6, R.id.textHomePlayer};
        StringBuilder sb = new StringBuilder();
        // The '@' goes before the eighth view, the player's first hole, so the start board reads
        // 4_4_4_4_4_4_0@4_4_4_4_4_4_0.
        for (int i = 0; i < 14; i++) sb.append(i == 0 ? "" : i == 7 ? "@" : "_").append(text(a, ids[i]));
        return sb.toString();
    }

    static List<String> requests(String endpoint) {
        List<String> out = new ArrayList<String>();
        // The server logs each request as "endpoint query". This walks a copy of the log and keeps
        // only the query part of matching entries, in arrival order.
        for (String r : new ArrayList<String>(server.requests)) if (r.startsWith(endpoint + " ")) out.add(r.substring(endpoint.length() + 1));
        return out;
    }

    static void click(Activity a, int id) {
        // Two seconds pass before the tap so that any work the screen posted with a delay has
        // already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
        settle();
    }

    static AlertDialog dialog(int title, Object... args) {
        // Checks only the most recent dialog; if its title differs from the formatted string, the
        // test fails here.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(title, args), shadowOf(d).getTitle().toString());
        return d;
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        settle();
    }

    @Test
    public void opensTheStoredBoardOnTheOpponentsTurnWithUnreadChat() {
        // Game 7 is on Bob's turn, and a chat push of tipo 10 arrives before the screen opens, so
        // the chat button must show its unread image.
        storeGame(7, "1_2_3_4_5_6_7@8_9_0_1_2_0_0", false, 1, "", true);
        OnlineGamePushTest.push("tipo", "10", "idPartida", "7", "id", "1", "mensaje", "hi", "regIdEnvia", OPP);
        OnlinePlayerActivity a = open(7);
        assertEquals("1_2_3_4_5_6_7@8_9_0_1_2_0_0", board(a));
        assertEquals(s(R.string.msg_cputurn, "Bob"), text(a, R.id.ivMensajes));
        assertEquals(R.drawable.botonmenu_chat_on, shadowOf(((ImageView) a.findViewById(R.id.ivChats)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, shown(a, R.id.ivSurrender));
        // not this player's turn: a tap sows nothing
        click(a, R.id.ivPlayer1Hueco);
        assertEquals("1_2_3_4_5_6_7@8_9_0_1_2_0_0", board(a));
        // An empty log shows the tap sent no move.
        assertTrue(requests("realizarMovimiento.php").isEmpty());
    }

    @Test
    public void aMoveIsSownSentAndTheTurnPassed() {
        // Game 8 starts on this player's turn, and its chat button must show the read image.
        storeGame(8, START, true, 1, "", true);
        OnlinePlayerActivity a = open(8);
        assertEquals(R.drawable.botonmenu_chat_off, shadowOf(((ImageView) a.findViewById(R.id.ivChats)).getDrawable()).getCreatedFromResId());
        // Hole 3 holds 4 seeds. They go into holes 4 to 6 and one into the top row's last shown
        // hole, with both stores untouched, giving 4_4_0_5_5_5_0 below and 4_4_4_4_4_5_0 above;
        // movimiento is the zero-based index 2.
        click(a, R.id.ivPlayer3Hueco);
        // Waits on both the screen flag and the stored row, because the send and the save finish
        // asynchronously.
        until(() -> a.cpuTurnActive && !row(8).userTurn);
        assertEquals("[regId=" + ME + "&idPartida=8&estadoP1=4_4_0_5_5_5_0&estadoP2=4_4_4_4_4_5_0&movimiento=2]", requests("realizarMovimiento.php").toString());
        // After this player's own move, finalState stays 1 and previousState stays empty.
        assertEquals("1 true false 4_4_4_4_4_5_0@4_4_0_5_5_5_0 ", stored(8));
        assertEquals("4_4_4_4_4_5_0@4_4_0_5_5_5_0", board(a));
        assertEquals(s(R.string.msg_cputurn, "Bob"), text(a, R.id.ivMensajes));
    }

    @Test
    public void aWinningMoveRecordsTheResultCountersAwardAndOffersTheTweet() {
        // Hole 6 holds one seed. Sowing it makes the top row's last shown hole 2, and that hole is
        // captured: 23 + 2 = 25 against Bob's 18.
        storeGame(9, "1_1_1_1_1_1_18@0_0_0_0_0_1_23", true, 1, "", true);
        OnlinePlayerActivity a = open(9);
        click(a, R.id.ivPlayer6Hueco);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && text(a, R.id.ivMensajes).equals(s(R.string.msg_youwin)));
        assertTrue(requests("realizarMovimiento.php").get(0).endsWith("&estadoP1=0_0_0_0_0_0_25&estadoP2=1_1_1_1_1_0_18&movimiento=5"));
        // The server records ME as winner.
        assertEquals(ME, server.games.get(9L).winner);
        // A win leaves finalState 7 stored, with the turn passed.
        assertEquals("7 true false 1_1_1_1_1_0_18@0_0_0_0_0_0_25 ", stored(9));
        assertEquals(s(R.string.gana_humano, "Ana"), text(a, R.id.tvLogPlayer));
        // This is the first online win, so the counter is 1, the one-win award unlocks with a
        // toast, and the ten-win award stays locked.
        assertEquals(1, prefs().getInt("ganadas_online", 0));
        assertTrue(prefs().getBoolean("AWARD_1_ONLINE", false));
        assertFalse(prefs().getBoolean("AWARD_10_ONLINE", false));
        assertTrue(ShadowToast.showedToast(s(R.string.awards_unlock, s(R.string.awards_4titulo))));
        // Accepting the tweet posts the final score 25 to 18 against Bob.
        press(dialog(R.string.partidas_tweet_tit), AlertDialog.BUTTON_POSITIVE);
        assertEquals(s(R.string.partidas_tweet_msg, "Bob", 25, 18), TwitterHelper.lastTweet);
        assertEquals(s(R.string.partidas_tweet_toast_twitteando), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSendIsRetriedTwiceThenAskedRetryOrCancel() {
        storeGame(10, START, true, 1, "", false);   // unknown to the server: "error":"1"
        OnlinePlayerActivity a = open(10);
        click(a, R.id.ivPlayer1Hueco);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = dialog(R.string.partidas_error_movimiento_tit);
        // The dialog comes only after one send and two retries. Retry starts another round of
        // three, and the sixth request is still hole 1, sent as index 0.
        assertEquals(3, requests("realizarMovimiento.php").size());
        press(first, AlertDialog.BUTTON_POSITIVE);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals(6, requests("realizarMovimiento.php").size());
        assertTrue(requests("realizarMovimiento.php").get(5).endsWith("&movimiento=0"));
        // Cancel closes the screen and leaves the stored row as it was: still this player's turn,
        // on START.
        press(dialog(R.string.partidas_error_movimiento_tit), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals("1 true true " + START + " ", stored(10));
    }

    /**
     * BEFORE is game 8's board after its move. Bob's hole at index 2 holds 4; sowing it adds one
     * each to his holes at index 1 and 0 and to this player's first two holes, which gives AFTER.
     */
    static final String BEFORE = "4_4_4_4_4_5_0@4_4_0_5_5_5_0", AFTER = "5_5_0_4_4_5_0@5_5_0_5_5_5_0";

    /** The opponent's move as the server pushes it: hole 2 of the top row; sown on BEFORE it gives AFTER. */
    static void pushMove(long id) {
        // tipo 1 marks a move push, and jugada carries the whole board after the move; with ganada
        // "null" the game goes on, as the test below shows.
        OnlineGamePushTest.push("tipo", "1", "id", String.valueOf(id), "adversario", "Bob", "jugada", AFTER, "movimiento", "2", "ganada", "null");
    }

    @Test
    public void theOpponentsMoveIsSownOnTheOpenGameAndTheTurnComesBack() {
        storeGame(11, BEFORE, false, 1, "", true);
        OnlinePlayerActivity a = open(11);
        pushMove(11);
        // cpuTurnActive clears once the screen has finished playing Bob's move.
        until(() -> !a.cpuTurnActive);
        assertEquals(AFTER, board(a));
        // The log names the hole one-based, so index 2 shows as 3.
        assertEquals(s(R.string.cpusiembra, "Bob", 3), text(a, R.id.tvLogPlayer));
        assertEquals(s(R.string.msg_yourturn), text(a, R.id.ivMensajes));
        assertEquals(View.VISIBLE, shown(a, R.id.ivReplay));
        // previousState becomes the move index, a colon and the board before it; the replay sows
        // from this again.
        assertEquals("1 true true " + AFTER + " 2:" + BEFORE, stored(11));
        // the turn is back: a tap sows and is sent
        click(a, R.id.ivPlayer1Hueco);
        until(() -> requests("realizarMovimiento.php").size() == 1);
    }

    @Test
    public void aMoveReceivedWhileClosedIsShownOnOpeningAndReplayed() {
        storeGame(12, BEFORE, false, 1, "", true);
        // The move is pushed before the screen exists, so the stored row alone must carry it.
        pushMove(12);
        OnlinePlayerActivity a = open(12);
        assertEquals(AFTER, board(a));
        assertEquals(View.VISIBLE, shown(a, R.id.ivReplay));
        click(a, R.id.ivReplay);
        // During the replay the board shows BEFORE and the button is hidden; the button comes back
        // once the move has been sown again to AFTER.
        press(dialog(R.string.partidas_replay_tit), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, shown(a, R.id.ivReplay));
        assertEquals(s(R.string.partidas_replay_mensajecentral), text(a, R.id.ivMensajes));
        assertEquals(BEFORE, board(a));
        until(() -> shown(a, R.id.ivReplay) == View.VISIBLE);
        assertEquals(AFTER, board(a));
        // The replay leaves the stored row as it found it.
        assertEquals("1 true true " + AFTER + " 2:" + BEFORE, stored(12));
        // a previous state that does not sow to the board offers no replay
        storeGame(13, AFTER, true, 1, "3:" + BEFORE, true);
        // Index 3 of BEFORE also holds 4, but sowing it does not give AFTER, so no replay is
        // offered.
        assertEquals(View.GONE, shown(open(13), R.id.ivReplay));
    }

    @Test
    public void surrenderIsSentAndTheGameLost() {
        storeGame(14, START, true, 1, "", true);
        OnlinePlayerActivity a = open(14);
        click(a, R.id.ivSurrender);
        // The surrender request carries only the token and the game id, and the server then names
        // Bob the winner.
        press(dialog(R.string.partidas_surrender_tit), AlertDialog.BUTTON_POSITIVE);
        until(() -> shown(a, R.id.ivSurrender) == View.GONE);
        assertEquals("[regId=" + ME + "&idPartida=14]", requests("rendirse.php").toString());
        assertEquals(OPP, server.games.get(14L).winner);
        // A lost game is stored with finalState 8, and the online loss counter rises to 1.
        assertEquals(8, row(14).finalState);
        assertEquals(1, prefs().getInt("perdidas_online", 0));
        assertEquals(s(R.string.gana_maquina, "Bob"), text(a, R.id.tvLogPlayer));
        assertEquals(s(R.string.msg_youlose), text(a, R.id.ivMensajes));
    }

    @Test
    public void afterALossTheRematchCosts70CoinsOrOpensTheMarket() {
        // A lost game, finalState 8, that the server does not know; Bob won 30 to 18.
        storeGame(15, "0_0_0_0_0_0_30@0_0_0_0_0_0_18", false, 8, "", false);
        OnlinePlayerActivity a = open(15);
        assertEquals(View.GONE, shown(a, R.id.ivSurrender));
        // Window focus is given by hand; the test needs it to bring up the result and the rematch
        // offer.
        a.onWindowFocusChanged(true);
        assertEquals(s(R.string.gana_maquina, "Bob"), text(a, R.id.tvLogPlayer));
        assertEquals(s(R.string.msg_youlose), text(a, R.id.ivMensajes));
        AlertDialog offer = dialog(R.string.adversarios_retar_tit);
        assertEquals(s(R.string.adversarios_retar_msg, "Bob"), shadowOf(offer).getMessage().toString());
        press(offer, AlertDialog.BUTTON_POSITIVE);
        AlertDialog time = dialog(R.string.adversarios_retar_tiempo_tit);
        // The third time-limit item, index 2, is sent as limiteTiempo=2 and stored as the new
        // game's timeLimit.
        shadowOf(time).clickOnItem(2);
        press(time, AlertDialog.BUTTON_POSITIVE);
        until(a::isFinishing);
        assertEquals("[regId=" + ME + "&regIdAdversario=" + OPP + "&limiteTiempo=2]", requests("solicitarPartidaAmigo.php").toString());
        // The rematch is the only game on the server, because game 15 was never put there.
        long id = server.games.keySet().iterator().next();
        // The new row waits for Bob: finalState 3, not started, not this player's turn, on START.
        assertEquals("3 false false " + START + " ", stored(id));
        assertEquals(2, row(id).timeLimit);
        // 100 - 70 = 30 coins are left.
        assertEquals(30, prefs().getInt("total_coins", 0));
        // with fewer than 70 coins the market is offered instead
        OnlinePlayerActivity b = open(15);
        b.onWindowFocusChanged(true);
        // With 30 < 70 coins, the title is formatted with -70, and its positive button starts
        // MarketActivity instead of sending a second rematch request.
        press(dialog(R.string.market_dialog_onlinegame_tit, -70), AlertDialog.BUTTON_POSITIVE);
        assertEquals(MarketActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, requests("solicitarPartidaAmigo.php").size());
    }
}
