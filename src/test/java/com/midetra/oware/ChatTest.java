/*
 * Runs ChatActivity against a local GameServer and the app database: it stores games, friends and
 * messages, opens the chat for a game or a friend, then checks the lines shown, paging, sending,
 * emoticon input, incoming pushes and closing. Choreographer frames are paused, so the tests idle
 * the main looper themselves wherever a layout or broadcast must pass, and open waits for the
 * chat's background work before returning.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.emoji.GameUtils;
import app.game.ui.RefreshRunnable;
import app.store.DatabaseHelper;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;
import app.store.MessageEntity;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Context app;
    GameServer server;

    @Before
    public void setUp() throws Exception {
        // Frames are held until a test idles the main looper, which keeps layout and focus under
        // the test's control.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Cleared so each test opens its own database, not a connection left by an earlier test.
        DatabaseHelper.database = null;
        // The user is "me" and named Ana, so messages from "me" show as Ana.
        GameUtils.registrationId = "me";
        GameUtils.userName = "Ana";
        // The stored token, so that a push's registration check keeps "me".
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("registration_id", "me")
                .putInt("appVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
        // Port 0 takes any free port; baseUrl then points every request of the app at this server.
        server = GameServer.start(0);
        GameUtils.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the chat with the extras its callers give and waits until InitTask (and any prefetch) is done. */
    ChatActivity open(Intent intent) {
        // setup takes the activity through create, start and resume.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent.setClass(app, ChatActivity.class)).setup();
        ChatActivity a = c.get();
        // Either the chat closed itself, or InitTask has wired the close button and enabled the
        // older-messages label.
        until(() -> a.isFinishing() || a.closeButton != null && a.closeButton.hasOnClickListeners() && a.loadOlderLabel.isEnabled());
        // The refresh thread scrolls the conversation 100 ms after it opens, which takes the
        // focus: it is done before the test types.
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(RefreshRunnable.class.getName())));
        // The first frame lays the window out; then it gets the focus, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Window focus is given only to a chat that stayed open.
        if (!a.isFinishing()) c.windowFocusChanged(true);
        return a;
    }

    ChatActivity gameChat() {
        return open(new Intent().putExtra("IDPartida", 7L));
    }

    ChatActivity friendChat() {
        // AmigosActivity passes IDPartida as the String "0".
        return open(new Intent().putExtra("IDPartida", "0").putExtra("regIdUsuario", "bob"));
    }

    void storeGame(long id) {
        GameEntity g = new GameEntity();
        g.idOnline = id;
        g.opponentName = "Bob";
        g.idAdversario = "bob";
        new GameDao(app).insert(g);
    }

    void storeFriend(String regId, String name) {
        FriendEntity f = new FriendEntity();
        f.regId = regId;
        f.nombre = name;
        f.estado = 2;
        new FriendDao(app).insert(f);
    }

    /** Messages 1..n, unread, odd ones from the other player, one minute apart. */
    void storeMessages(long game, String other, int from, int n) {
        MessageDao dao = new MessageDao(app);
        for (int i = from; i <= n; i++) {
            MessageEntity m = new MessageEntity();
            m.matchId = game;
            m.onlineId = i;
            // Even numbers are from "me", odd ones from the other player, so line(i) names Ana or
            // Bob to match.
            m.senderId = i % 2 == 0 ? "me" : other;
            m.recipientId = i % 2 == 0 ? other : "me";
            m.message = "m" + i;
            // Message i is dated i minutes after the epoch, which line(i) formats as HH:mm in the
            // default zone.
            m.fecha = new Date(i * 60000L);
            dao.insert(m);
        }
    }

    static String line(String name, Date when, String text) {
        // The same format as a chat line: name, the time as HH:mm in the default locale and zone,
        // then the text.
        return name + " (" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(when) + "): " + text;
    }

    static String line(int i) {
        return line(i % 2 == 0 ? "Ana" : "Bob", new Date(i * 60000L), "m" + i);
    }

    static List<String> shownLines(ChatActivity a) {
        List<String> lines = new ArrayList<>();
        // Child 0 is the older-messages label; lines of a page loaded hidden are left out.
        for (int i = 1; i < a.messagesLayout.getChildCount(); i++) {
            View v = a.messagesLayout.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) lines.add(((TextView) v).getText().toString());
        }
        return lines;
    }

    List<MessageEntity> rows(String where, String... args) {
        List<MessageEntity> rows = new ArrayList<>();
        // Rows come ordered by id_online; a null where reads every message.
        Cursor c = new MessageDao(app).query(where, args, "id_online", null);
        while (c.moveToNext()) rows.add(MessageDao.fromCursor(c));
        c.close();
        return rows;
    }

    void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // Every push is addressed to this user, the registration id stored in setUp.
        data.put("regIdNotificar", "me");
        // The service is created and called directly, as Firebase would call it on a data message.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        // A frame has to pass first: a pending layout holds back the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String notificationText() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the one for the latest push.
        return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void gameChatShowsTheLastTwentyOldestFirstAndMarksThemShown() {
        storeGame(7);
        storeMessages(7, "bob", 1, 25);
        ChatActivity a = gameChat();
        assertEquals("Chat with Bob", a.titleView.getText().toString());
        List<String> lines = shownLines(a);
        // Of 25 messages only the last 20 show, 6 to 25, oldest first, and the label stays because
        // 1 to 5 remain.
        assertEquals(20, lines.size());
        assertEquals(line(6), lines.get(0));
        assertEquals(line(25), lines.get(19));
        assertEquals(View.VISIBLE, a.loadOlderLabel.getVisibility());
        // All 25 are marked shown, even the 5 still hidden.
        assertEquals(0, rows(" mostrado = 0 ").size());
    }

    @Test
    public void friendChatShowsOnlyThatFriendsMessages() {
        storeFriend("bob", "Bob");
        storeFriend("carl", "Carl");
        storeMessages(0, "bob", 1, 3);
        storeMessages(0, "carl", 5, 5);
        storeMessages(7, "bob", 7, 7);
        ChatActivity a = friendChat();
        assertEquals("Chat with Bob", a.titleView.getText().toString());
        // Of game 0, Bob's 1 to 3 show; Carl's 5 and game 7's message 7 do not.
        assertEquals(List.of(line(1), line(2), line(3)), shownLines(a));
        // Three messages are fewer than a page, so no label.
        assertEquals(View.GONE, a.loadOlderLabel.getVisibility());
        // Only this conversation is marked shown.
        assertEquals(2, rows(" mostrado = 0 ").size());
    }

    @Test
    public void anUnknownGameOrFriendClosesTheScreen() {
        storeFriend("bob", "Bob");
        // Game 7 is not stored, carl is not a friend, and an intent without extras names neither;
        // each chat finishes itself.
        assertTrue(gameChat().isFinishing());
        assertTrue(open(new Intent().putExtra("IDPartida", "0").putExtra("regIdUsuario", "carl")).isFinishing());
        assertTrue(open(new Intent()).isFinishing());
    }

    @Test
    public void eachTapShowsTwentyOlderAboveUntilNoneAreLeft() {
        storeGame(7);
        storeMessages(7, "bob", 1, 45);
        ChatActivity a = gameChat();
        // With 45 messages the chat opens on 26 to 45.
        assertEquals(line(26), shownLines(a).get(0));
        a.loadOlderLabel.performClick();
        // The tap showed 6 to 25 at once and started loading 1 to 5 hidden; the wait is for that
        // load to finish.
        until(() -> a.loadOlderLabel.isEnabled() && a.loadedCount == 25);
        List<String> lines = shownLines(a);
        assertEquals(40, lines.size());
        assertEquals(line(6), lines.get(0));
        assertEquals(line(26), lines.get(20));
        assertEquals(View.VISIBLE, a.loadOlderLabel.getVisibility());
        a.loadOlderLabel.performClick();
        // The second tap shows the hidden 1 to 5 at once, so no wait is needed, and allLoaded
        // hides the label.
        assertEquals(45, shownLines(a).size());
        assertEquals(line(1), shownLines(a).get(0));
        assertEquals(View.GONE, a.loadOlderLabel.getVisibility());
    }

    @Test
    public void sendPostsTheMessageThenShowsClearsAndStoresIt() {
        // Both players and game 7 are registered on the server; the friend-chat test below,
        // without them, sees its send refused.
        for (String regId : new String[] {"me", "bob"}) {
            GameServer.User u = new GameServer.User();
            u.regId = regId;
            server.users.put(regId, u);
        }
        GameServer.Game g = new GameServer.Game();
        g.id = 7;
        g.p1 = "me";
        g.p2 = "bob";
        server.games.put(7L, g);
        storeGame(7);
        ChatActivity a = gameChat();
        a.messageInput.setText("hola #i705");
        a.sendButton.performClick();
        until(() -> a.messageInput.getText().length() == 0);
        // A game chat posts an empty regIdRecibe; the text is URL-encoded, space as %20 and # as
        // %23.
        assertEquals(List.of("enviarMensaje.php idPartida=7&regIdEnvia=me&regIdRecibe=&mensaje=hola%20%23i705"), server.requests);
        MessageEntity row = rows(" id_partida = 7 ").get(0);
        // The row takes the id the server gave the message.
        assertEquals(server.messages.get(0).id, row.onlineId);
        // The stored row names bob as recipient though the post left it empty, and is already
        // shown.
        assertEquals("me bob hola #i705 true", row.senderId + " " + row.recipientId + " " + row.message + " " + row.shown);
        assertEquals(List.of(line("Ana", row.fecha, "hola #i705")), shownLines(a));
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void aRefusedSendIsTriedThreeTimesThenTheConnectionErrorShows() {
        storeFriend("bob", "Bob");
        ChatActivity a = friendChat();
        a.messageInput.setText("hola");
        a.sendButton.performClick();
        // The wait ends once the newest dialog is no longer the progress one.
        until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.chat_errorconexion), shadowOf(error).getMessage().toString());
        String post = "enviarMensaje.php idPartida=0&regIdEnvia=me&regIdRecibe=bob&mensaje=hola";
        // Three identical posts: the send is tried again twice before the error shows.
        assertEquals(List.of(post, post, post), server.requests);
        assertFalse(a.progressDialog.isShowing());
        // A failed send keeps the text in the input and stores nothing.
        assertEquals("hola", a.messageInput.getText().toString());
        assertEquals(0, rows(null).size());
    }

    @Test
    public void emoticonPanelsOpenInsertAnImageAndOneBackspaceRemovesIt() {
        storeFriend("bob", "Bob");
        ChatActivity a = friendChat();
        a.emoticonsButton.performClick();
        assertEquals(View.VISIBLE, a.emoticonGroupPanel.getVisibility());
        // Opening the panels hides the conversation and shows group 0.
        assertEquals(View.GONE, a.scrollView.getVisibility());
        assertEquals(View.VISIBLE, a.emoticonPanels[0].getVisibility());
        a.emoticonGroupIcons[2].performClick();
        for (int i = 0; i < 5; i++) assertEquals(i == 2 ? View.VISIBLE : View.GONE, a.emoticonPanels[i].getVisibility());

        a.messageInput.setText("ab");
        // The caret sits between a and b.
        a.messageInput.setSelection(1);
        a.findViewById(R.id.iv_ios705).performClick();
        assertEquals("a#i705b", a.messageInput.getText().toString());
        // The caret lands after the five-character key: 1 + 5.
        assertEquals(6, a.messageInput.getSelectionStart());
        ImageSpan[] images = a.messageInput.getText().getSpans(0, 7, ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(1, a.messageInput.getText().getSpanStart(images[0]));
        assertEquals(6, a.messageInput.getText().getSpanEnd(images[0]));

        // One backspace just after a known key removes all five characters and leaves the caret at
        // 1.
        backspace(a, 6);
        assertEquals("ab", a.messageInput.getText().toString());
        assertEquals(1, a.messageInput.getSelectionStart());

        a.emoticonsButton.performClick();
        assertEquals(View.GONE, a.emoticonGroupPanel.getVisibility());
        assertEquals(View.VISIBLE, a.scrollView.getVisibility());
        for (int i = 0; i < 5; i++) assertEquals(View.GONE, a.emoticonPanels[i].getVisibility());
    }

    static void backspace(ChatActivity a, int caret) {
        a.messageInput.requestFocus();
        a.messageInput.setSelection(caret);
        // deleteSurroundingText(1, 0) asks to delete the one character before the caret.
        a.messageInput.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        // The ordinary delete key reaches the field through the window, after a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backspaceAfterTextOrAnUnknownKeyRemovesOneCharacter() {
        storeFriend("bob", "Bob");
        ChatActivity a = friendChat();
        a.messageInput.setText("#i705x#i014");
        backspace(a, 11);
        // #i014 has no image, so only its last character goes.
        assertEquals("#i705x#i01", a.messageInput.getText().toString());
        backspace(a, 6);
        // Before the caret at 6 is the plain x, so the key ahead of it stays.
        assertEquals("#i705#i01", a.messageInput.getText().toString());
    }

    @Test
    public void aGameChatPushWhileOpenAddsTheLineMarksItShownAndNotifiesWithEmoji() {
        storeGame(7);
        storeGame(8);
        storeMessages(7, "bob", 1, 1);
        ChatActivity a = gameChat();
        push("tipo", "10", "idPartida", "7", "id", "50", "mensaje", "hi #i705 #i147", "regIdEnvia", "bob");
        MessageEntity row = rows(" id_online = 50 ").get(0);
        // The pushed line is added after the stored message 1.
        assertEquals(List.of(line(1), line("Bob", row.fecha, "hi #i705 #i147")), shownLines(a));
        assertTrue(row.shown);
        // The notification shows each key as its emoji: #i705 as one code point and #i147 as two.
        assertEquals("hi " + new String(Character.toChars(0x1F604)) + " " + new String(new int[] {0x1F1E8, 0x1F1F3}, 0, 2),
                notificationText());
        // A message of another game stays out of this chat and unread.
        push("tipo", "10", "idPartida", "8", "id", "51", "mensaje", "other", "regIdEnvia", "bob");
        assertEquals(2, shownLines(a).size());
        // Game 8's message is stored but left unread.
        assertFalse(rows(" id_online = 51 ").get(0).shown);
    }

    @Test
    public void aFriendChatPushWhileOpenAddsTheLine() {
        storeFriend("bob", "Bob");
        ChatActivity a = friendChat();
        // tipo 11 carries the friend's name in amigo instead of a game id.
        push("tipo", "11", "amigo", "Bob", "id", "50", "mensaje", "#i705", "regIdEnvia", "bob");
        MessageEntity row = rows(" id_online = 50 ").get(0);
        assertEquals(List.of(line("Bob", row.fecha, "#i705")), shownLines(a));
        assertTrue(row.shown);
        assertEquals(new String(Character.toChars(0x1F604)), notificationText());
        // The first message line shows the key as one image.
        assertEquals(1, ((Spanned) ((TextView) a.messagesLayout.getChildAt(1)).getText()).getSpans(0, 20, ImageSpan.class).length);
        // Another friend's message stays out of this chat and unread; its crying face is U+1F622.
        push("tipo", "11", "amigo", "Carl", "id", "51", "mensaje", "#i735", "regIdEnvia", "carl");
        assertEquals(1, shownLines(a).size());
        assertFalse(rows(" id_online = 51 ").get(0).shown);
        assertEquals(new String(Character.toChars(0x1F622)), notificationText());
    }

    @Test
    public void closeAndBackLeaveTheChat() {
        storeFriend("bob", "Bob");
        ChatActivity a = friendChat();
        a.closeButton.performClick();
        assertTrue(a.isFinishing() && a.closed);
        ChatActivity b = friendChat();
        // Back ends the chat the same way, closed included.
        b.onBackPressed();
        assertTrue(b.isFinishing() && b.closed);
    }
}
