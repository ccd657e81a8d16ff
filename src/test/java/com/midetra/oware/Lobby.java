/*
 * Shared helpers for the lobby tests. start resets the app's static state and saved preferences
 * and starts a local GameServer whose URL becomes GameUtils.baseUrl, so it must run before
 * register, post or online. register and push drive GCMIntentService the way the push service
 * would, and post speaks for another player. The screen helpers click views, open the activity a
 * click started, build list rows through the adapter and press dialog buttons, idling the main
 * looper after each so queued work has run before a test asserts.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import com.google.firebase.messaging.RemoteMessage;

import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.store.DatabaseHelper;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import gameserver.GameServer;

/** What the lobby tests share: the stand-in server, players registered the app's way, screens, dialogs and rows. */
class Lobby {
    /**
     * Set by start; the test classes stop it in tearDown, and some stop it mid-test to exercise
     * connection errors.
     */
    static GameServer server;

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx());
    }

    /** A fresh server and database; the saved coins MainActivity will load. */
    static void start(int coins) throws Exception {
        ShadowChoreographer.setPaused(true);
        // Static fields can carry over between tests in one JVM, so the cached database,
        // registration id and retry counters are reset each time.
        DatabaseHelper.database = null;
        GameUtils.registrationId = "";
        BuscarAdversariosActivity.retries = AmigosActivity.retries = PerfilActivity.retryCount = 0;
        // A saved user with first run done, so MainActivity is reached rather than the name
        // screen, plus the coins it will load.
        prefs().edit().putString("usuario", "Alice").putBoolean("primerArranque", false).putInt("total_coins", coins).commit();
        server = GameServer.start(0);
        // Read after start, so every request the app makes goes to this server instance.
        GameUtils.baseUrl = server.url();
    }

    /** The push service hands a new token to the app while the player is called name, each player on a device of its own. */
    static void register(String token, String name) {
        GameUtils.userName = name;
        // Clearing the stored id first means the wait below ends only once onNewToken has saved
        // this token, not one left by an earlier call.
        ctx().getSharedPreferences("MainActivity", 0).edit().remove("registration_id").commit();
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken(token);
        until(() -> token.equals(ctx().getSharedPreferences("MainActivity", 0).getString("registration_id", "")));
    }

    /** The push service delivers a data message (key, value, ...) to this device. */
    static void push(String... kv) {
        java.util.Map<String, String> data = new java.util.HashMap<String, String>();
        // Arguments are read in key, value pairs: push("tipo", "10", "id", "7") gives {tipo=10,
        // id=7}; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        idle();
    }

    /** Another player's own client talking to the server. */
    static String post(String endpoint, String body) {
        HttpPoster poster = new HttpPoster();
        poster.postForm(server.url() + endpoint, body);
        // The reply body is read from the poster after postForm returns, so later steps can pull
        // ids out of it.
        return poster.response;
    }

    static String id(String reply) {
        // Keeps only the digits of the quoted id: a reply like {"ok":true,"id":"42"} gives "42";
        // if nothing matches, the reply comes back unchanged.
        return reply.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }

    /** The first row the app stored: a game (GameDao) or a friend (FriendDao). */
    static GameEntity firstGame() {
        Cursor c = new GameDao(ctx()).queryOrderBy(null);
        // Null when the table is empty, so callers can assert that nothing was stored.
        GameEntity g = c.moveToFirst() ? GameDao.fromCursor(c) : null;
        c.close();
        return g;
    }

    static FriendEntity firstFriend() {
        Cursor c = new FriendDao(ctx()).queryOrderBy(null);
        FriendEntity f = c.moveToFirst() ? FriendDao.fromCursor(c) : null;
        c.close();
        return f;
    }

    /** The main menu (it loads the saved state) and its online button. */
    static SelectOnlineActivity online() {
        Activity main = StartApp.open(new Intent(ctx(), MainActivity.class));
        // The online button starts SelectOnlineActivity from the menu, so the screen opens with
        // the state MainActivity loaded.
        return (SelectOnlineActivity) next(main, main.findViewById(R.id.txtOnline));
    }

    /** Runs what is due, past the frames a view's redraw holds the queue for. */
    static void idle() {
        // Advances the main looper by 100 ms rather than only running what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void click(View view) {
        // A full second first, so work left by the previous step has run before the click is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** Clicks and opens the screen the click started. */
    static Activity next(Activity from, View view) {
        click(view);
        // getNextStartedActivity consumes the intent, so each click can be followed only once.
        return StartApp.open(shadowOf(from).getNextStartedActivity());
    }

    static View row(ListActivity a, int position) {
        // Builds the row anew with no recycled view, so it shows the adapter's current data
        // without needing a layout pass.
        return a.getListAdapter().getView(position, null, a.getListView());
    }

    static String title(ListActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvTitulo)).getText().toString();
    }

    static int colour(ListActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvTitulo)).getCurrentTextColor();
    }

    static void clickRow(ListActivity a, int position) {
        // The position is passed as both position and row id.
        a.getListView().performItemClick(row(a, position), position, position);
        idle();
    }

    static AlertDialog dialog() {
        // The latest dialog shown, which may still be one from an earlier step if the last action
        // opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Picks a time limit in the open dialog and confirms with its -70 coins button. */
    static void pickTime(int option) {
        // Selects a time option by index before confirming; index 1 is the limit the random-match
        // test later finds stored as limiteTiempo 1.
        shadowOf(dialog()).clickOnItem(option);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static boolean connectionError() {
        // String.valueOf avoids a null pointer when the latest dialog has no message; it then
        // simply does not match.
        return dialog() != null && ctx().getString(R.string.chat_errorconexion).equals(String.valueOf(shadowOf(dialog()).getMessage()));
    }

}
