/*
 * Feeds data messages to GCMIntentService the way the push service delivers them. For each message
 * type it checks the stored game, friend or chat rows, the notification, the local broadcast, and
 * where a tap on the notification leads. Setup, teardown, player ids, boards and row helpers come
 * from OnlineGameTest, and a receiver records every broadcast of the three actions. Each push()
 * builds a new service and waits for its work, and sent() takes and clears the last notification
 * and broadcast, so every check sees only what the latest push produced.
 */
package com.midetra.oware;

import static com.midetra.oware.OnlineGameTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;
import app.store.MessageEntity;

/** Every push type handed to GCMIntentService as the push service would: its rows, notification and broadcast, and a tap on the notification. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGamePushTest {

    /**
     * Broadcasts in arrival order; sent() takes the newest.
     */
    final List<String> broadcasts = new ArrayList<String>();
    final BroadcastReceiver recorder = new BroadcastReceiver() {
        public void onReceive(Context context, Intent i) {
            // Written as "action game last", with -9 when there is no game id. The last part is
            // the hueco extra, else the message id, else the regId, so a friend push reads
            // "AmistadRecibido -9 <regId>".
            broadcasts.add(i.getAction() + " " + i.getLongExtra("IDPartida", -9) + " "
                    + (i.hasExtra("hueco") ? i.getStringExtra("hueco") : i.hasExtra("IDMensaje") ? i.getLongExtra("IDMensaje", -9) : i.getStringExtra("regId")));
        }
    };

    @Before
    public void setUp() throws Exception {
        OnlineGameTest.begin();
        // Registered before each test and unregistered after it, so no receiver from an earlier
        // test writes into this list.
        for (String action : new String[] {"MensajeRecibido", "ChatRecibido", "AmistadRecibido"}) {
            LocalBroadcastManager.getInstance(ctx).registerReceiver(recorder, new IntentFilter(action));
        }
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(recorder);
        OnlineGameTest.end();
    }

    /** A data message for this player (regIdNotificar ME unless given), delivered to the service. */
    static void push(String... kv) {
        Map<String, String> data = new HashMap<String, String>();
        // Put first, so a regIdNotificar among the pairs replaces it, as in the push meant for
        // another player.
        data.put("regIdNotificar", ME);
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service per push, called directly on its message handler. settle() then lets its
        // queued work finish before the checks.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
    }

    static NotificationManager manager() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title|text" of the notification shown, then cleared, and the last broadcast; "null|null" when none. */
    String sent() {
        // Only notification id 1 is read, and cancelAll clears it so the next call sees only a new
        // one.
        Notification n = shadowOf(manager()).getNotification(1);
        manager().cancelAll();
        String b = broadcasts.isEmpty() ? null : broadcasts.remove(broadcasts.size() - 1);
        // Worked results: a new-game push gives "title|text|MensajeRecibido 20 -1", and no
        // notification with no broadcast gives "null|null".
        return (n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT)) + "|" + b;
    }

    static String shows(int title, int text, Object... args) {
        // The expected "title|text|" part, to which each test appends the broadcast.
        return s(title) + "|" + s(text, args) + "|";
    }

    @Test
    public void gamePushes() {
        storeGame(20, START, true, 4, "", false);   // a random game waiting for an opponent
        push("tipo", "0", "id", "20", "adversario", "Cid", "jugada", START, "adversarioID", "tokCid", "avatar", "3");
        // The opponent's regId, name and avatar from the push are saved on the row.
        assertEquals("1 true true " + START + " ", stored(20));
        assertEquals("tokCid Cid 3", row(20).idAdversario + " " + row(20).opponentName + " " + row(20).avatar);
        assertEquals(shows(R.string.push_nuevapartida_tit, R.string.push_nuevapartida_dsc, "Cid") + "MensajeRecibido 20 -1", sent());

        // the opponent's winning move: "ganada" 2 is the mover's win, so this player lost
        storeGame(21, START, false, 1, "", false);
        push("tipo", "1", "id", "21", "adversario", "Bob", "jugada", "0_0_0_0_0_0_25@0_0_0_0_0_0_23", "movimiento", "4", "ganada", "2");
        // The row ends with finalState 8, one loss is counted, and the broadcast carries the moved
        // hueco, 4.
        assertEquals("8 true true 0_0_0_0_0_0_25@0_0_0_0_0_0_23 4:" + START, stored(21));
        assertEquals(1, prefs().getInt("perdidas_online", 0));
        assertEquals(shows(R.string.push_nuevomov_tit, R.string.push_nuevomov_dsc, "Bob") + "MensajeRecibido 21 4", sent());
        // a finished game is left alone
        push("tipo", "40", "id", "21", "adversario", "Bob");
        assertEquals(8, row(21).finalState);
        assertEquals("null|null", sent());

        storeGame(22, START, false, 1, "", false);
        // ganada 3 counts a draw: finalState 9 and one draw.
        push("tipo", "1", "id", "22", "adversario", "Bob", "jugada", "0_0_0_0_0_0_24@0_0_0_0_0_0_24", "movimiento", "0", "ganada", "3");
        assertEquals(9, row(22).finalState);
        assertEquals(1, prefs().getInt("empatadas_online", 0));

        storeGame(23, START, false, 1, "", false);
        // A surrender counts a win: finalState 7 and the first online award.
        push("tipo", "40", "id", "23", "adversario", "Bob");
        assertEquals(7, row(23).finalState);
        assertTrue(prefs().getBoolean("AWARD_1_ONLINE", false));
        assertEquals(shows(R.string.push_surrender_tit, R.string.push_surrender_dsc, "Bob") + "MensajeRecibido 23 40", sent());

        storeGame(24, START, false, 1, "", false);
        // Type 42 deletes the row and sends a broadcast but no notification.
        push("tipo", "42", "id", "24");
        assertNull(stored(24));
        assertEquals("null|MensajeRecibido 24 -1", sent());

        storeGame(25, START, false, 1, "", false);
        // Type 43 also counts a win, the second one after game 23.
        push("tipo", "43", "id", "25", "adversario", "Bob");
        assertEquals(7, row(25).finalState);
        assertEquals(2, prefs().getInt("ganadas_online", 0));
        assertEquals(shows(R.string.push_timeoutwin_tit, R.string.push_timeoutwin_dsc, "Bob") + "MensajeRecibido 25 43", sent());

        storeGame(26, START, true, 1, "", false);
        // Type 44 counts a second loss, and its notification names no opponent.
        push("tipo", "44", "id", "26");
        assertEquals(8, row(26).finalState);
        assertEquals(2, prefs().getInt("perdidas_online", 0));
        assertEquals(shows(R.string.push_timeoutlose_tit, R.string.push_timeoutlose_dsc) + "MensajeRecibido 26 44", sent());

        storeGame(27, START, false, 1, "1:" + START, false);
        // Type 50 with limiteTiempo 1 stores the new board and shows the 15-minute warning.
        push("tipo", "50", "id", "27", "jugada", AFTER, "limiteTiempo", "1");
        assertEquals("1 true true " + AFTER + " ", stored(27));
        assertEquals(shows(R.string.push_timeout_warning_tit, R.string.push_timeout_warning_dsc_15min) + "MensajeRecibido 27 50", sent());
    }

    static FriendEntity friend(String regId) {
        // Returns the first friend row with that regId, or null when there is none; the cursor is
        // closed before returning.
        Cursor c = new FriendDao(ctx).query(" regId = ? ", new String[] {regId}, null, "1");
        FriendEntity f = c.moveToFirst() ? FriendDao.fromCursor(c) : null;
        c.close();
        return f;
    }

    @Test
    public void challengeAndFriendPushes() {
        // A challenge creates the game row with the opponent's id and time limit 3.
        push("tipo", "20", "id", "30", "adversario", "Bob", "id_adversario", OPP, "jugada", START, "avatar", "2", "limiteTiempo", "3");
        assertEquals("2 false true " + START + " ", stored(30));
        assertEquals(OPP + " 3", row(30).idAdversario + " " + row(30).timeLimit);
        assertEquals(shows(R.string.push_nuevoreto_tit, R.string.push_nuevoreto_dsc, "Bob") + "MensajeRecibido 30 -1", sent());

        storeGame(31, START, false, 3, "", false);
        // The local named sent does not hide the sent() method, because Java keeps variable and
        // method names apart.
        GameEntity sent = row(31);
        sent.timeLimit = 2;
        new GameDao(ctx).update(sent);
        // Acceptance with aceptaLim 0 overwrites the limit of 2 set locally with 0.
        push("tipo", "21", "id", "31", "aceptaLim", "0");
        assertEquals("1 true false " + START + " ", stored(31));
        assertEquals(0, row(31).timeLimit);
        assertEquals(shows(R.string.push_nuevoreto_tit_aceptado, R.string.push_nuevoreto_dsc_aceptado, "Bob") + "MensajeRecibido 31 -1", sent());
        // A refusal deletes the challenge row.
        push("tipo", "22", "id", "31");
        assertNull(stored(31));
        assertEquals(shows(R.string.push_nuevoreto_tit_denegado, R.string.push_nuevoreto_dsc_denegado, "Bob") + "MensajeRecibido 31 -1", sent());

        // A friend request stores the asker with estado 0.
        push("tipo", "30", "id", "5", "regIdSolicita", OPP, "nombre", "Bob", "avatar", "1", "puntuacion", "1010");
        assertEquals(0, friend(OPP).estado);
        assertEquals(shows(R.string.push_amistad_tit, R.string.push_amistad_dsc, "Bob") + "AmistadRecibido -9 " + OPP, sent());
        // A row in estado 1 is this player's own pending request; acceptance moves it to 2.
        FriendEntity asked = new FriendEntity();
        asked.idOnline = 6;
        asked.regId = "tokCid";
        asked.nombre = "Cid";
        asked.estado = 1;
        new FriendDao(ctx).insert(asked);
        push("tipo", "31", "id", "6", "regId", "tokCid", "nombre", "Cid", "avatar", "0", "puntuacion", "0");
        assertEquals(2, friend("tokCid").estado);
        assertEquals(shows(R.string.push_amistad_tit_aceptado, R.string.push_amistad_dsc_aceptado, "Cid") + "AmistadRecibido -9 tokCid", sent());
        // A refusal removes the friend row.
        push("tipo", "32", "id", "5", "regId", OPP, "nombre", "Bob", "avatar", "0", "puntuacion", "0");
        assertNull(friend(OPP));
        assertEquals(shows(R.string.push_amistad_tit_denegado, R.string.push_amistad_dsc_denegado, "Bob") + "AmistadRecibido -9 " + OPP, sent());
    }

    static MessageEntity lastMessage() {
        // Newest message first by _id, limited to one row.
        Cursor c = new MessageDao(ctx).query(null, null, "_id DESC", "1");
        MessageEntity m = c.moveToFirst() ? MessageDao.fromCursor(c) : null;
        c.close();
        return m;
    }

    @Test
    public void chatPushesAreStoredWhilePingAndPushesForAnotherPlayerDoNothing() {
        storeGame(40, START, true, 1, "", false);
        // Type 10 is a chat inside game 40. The message keeps the game and online ids and is
        // marked unshown, and the title's name comes from the stored game, since the push carries
        // none.
        push("tipo", "10", "idPartida", "40", "id", "77", "mensaje", "hola", "regIdEnvia", OPP);
        MessageEntity m = lastMessage();
        assertEquals("40 77 " + OPP + " " + ME + " hola false", m.matchId + " " + m.onlineId + " " + m.senderId + " " + m.recipientId + " " + m.message + " " + m.shown);
        assertEquals(s(R.string.push_nuevochat_tit, "Bob") + "|hola|ChatRecibido 40 " + m.id, sent());
        // Type 11 is a friend chat: game id 0, with the title taken from the amigo field.
        push("tipo", "11", "amigo", "Cid", "id", "78", "mensaje", "hey", "regIdEnvia", "tokCid");
        m = lastMessage();
        assertEquals("0 78 tokCid " + ME + " hey false", m.matchId + " " + m.onlineId + " " + m.senderId + " " + m.recipientId + " " + m.message + " " + m.shown);
        assertEquals(s(R.string.push_nuevochat_tit, "Cid") + "|hey|ChatRecibido 0 " + m.id, sent());

        // An unknown type and a push for another player change nothing: no row update, no
        // notification, no loss counted.
        push("tipo", "111", "id", "40");
        push("regIdNotificar", "tokSomeoneElse", "tipo", "44", "id", "40");
        assertEquals("1 true true " + START + " ", stored(40));
        assertEquals("null|null", sent());
        assertEquals(0, prefs().getInt("perdidas_online", 0));
    }

    @Test
    public void eventsFromOutsideEndTheOpenGameOrWarn() {
        storeGame(50, START, true, 1, "", false);
        // With game 50 open, pushes show their title and text as one toast "title, text".
        OnlinePlayerActivity a = open(50);
        // Type 50 with limit 2 gives the 24-hour warning and leaves the game running.
        push("tipo", "50", "id", "50", "jugada", START, "limiteTiempo", "2");
        assertEquals(s(R.string.push_timeout_warning_tit) + ", " + s(R.string.push_timeout_warning_dsc_24h), ShadowToast.getTextOfLatestToast());
        assertFalse(a.game.gameOver);
        // A timeout loss ends the open game and names the opponent as winner.
        push("tipo", "44", "id", "50");
        assertEquals(s(R.string.push_timeoutlose_tit) + ", " + s(R.string.push_timeoutlose_dsc), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.gana_maquina, "Bob") + s(R.string.msg_youlose), text(a, R.id.tvLogPlayer) + text(a, R.id.ivMensajes));

        storeGame(51, START, false, 1, "", false);
        OnlinePlayerActivity b = open(51);
        // A surrender ends the open game as this player's win.
        push("tipo", "40", "id", "51", "adversario", "Bob");
        assertEquals(s(R.string.push_surrender_tit) + ", " + s(R.string.push_surrender_dsc, "Bob"), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.gana_humano, "Ana") + s(R.string.msg_youwin), text(b, R.id.tvLogPlayer) + text(b, R.id.ivMensajes));
    }

    /** Taps the notification shown: MainActivity opens and the screen it starts is returned, opened. */
    static Activity tap() {
        // The saved intent of the notification's PendingIntent is what a tap sends.
        Intent tapped = shadowOf(shadowOf(manager()).getNotification(1).contentIntent).getSavedIntent();
        // Android replaces the extras of a PendingIntent updated with FLAG_UPDATE_CURRENT; Robolectric
        // merges them into the old ones, so the next notification gets a new one
        ShadowPendingIntent.reset();
        // The tapped intent opens MainActivity, which starts the target screen; that screen is
        // then opened and returned.
        return start(shadowOf(start(tapped)).getNextStartedActivity());
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void tapsLeadToTheGameTheGamesListTheFriendsAndTheChat() {
        storeGame(60, BEFORE, false, 1, "", false);
        // The tap opens the game screen on game 60, showing the board after the move.
        pushMove(60);
        OnlinePlayerActivity game = (OnlinePlayerActivity) tap();
        assertEquals(60, game.gameId);
        assertEquals(AFTER, board(game));

        push("tipo", "20", "id", "61", "adversario", "Bob", "id_adversario", OPP, "jugada", START, "avatar", "2", "limiteTiempo", "0");
        // A challenge tap opens the online game list.
        assertEquals(SelectOnlineActivity.class, tap().getClass());

        push("tipo", "30", "id", "5", "regIdSolicita", OPP, "nombre", "Bob", "avatar", "1", "puntuacion", "1010");
        // A friend request tap leads to a screen that starts AmigosActivity.
        assertEquals(".AmigosActivity", next(tap()));

        push("tipo", "10", "idPartida", "60", "id", "7", "mensaje", "hola", "regIdEnvia", OPP);
        // A game chat tap opens a screen that starts ChatActivity for game 60.
        Activity list = tap();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(60, chat.getLongExtra("IDPartida", -1));

        push("tipo", "11", "amigo", "Bob", "id", "8", "mensaje", "hey", "regIdEnvia", OPP);
        // A friend chat tap opens the chat with game id 0 and the friend's regId.
        chat = shadowOf(tap()).getNextStartedActivity();
        assertEquals(0, chat.getLongExtra("IDPartida", -1));
        assertEquals(OPP, chat.getStringExtra("regIdUsuario"));
    }
}
