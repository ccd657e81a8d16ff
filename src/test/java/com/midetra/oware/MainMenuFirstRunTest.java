/*
 * Tests the first-run screen, where a name and an avatar lead to the main menu and clear the
 * primerArranque flag. The avatar is chosen either from the logo or when asked for after the name.
 * After the screen stops, the name and avatar go to the server at once if a push token is known.
 * Without a token, the updateUser flag stays set, and the main menu sends the kept rename when it
 * resumes after a token exists. The last test checks that the logo's blink runs on the main looper
 * and ends once the screen is destroyed.
 */
package com.midetra.oware;

import static com.midetra.oware.MainMenuTest.later;
import static com.midetra.oware.MainMenuTest.prefs;
import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.emoji.GameUtils;
import gameserver.GameServer;

/** The first-run screen: name, avatar, then the main menu; the rename sent or kept for later. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuFirstRunTest {

    GameServer server;

    @Before
    public void setUp() throws Exception {
        MainMenuTest.reset();
        server = GameServer.start(0);
        GameUtils.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers a player as the push service would, by handing the service a new token. */
    void register(final String token) throws Exception {
        // The service saves the token off the test thread, so the wait on the stored
        // registration_id marks the end of registration.
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken(token);
        until(() -> token.equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", "")));
    }

    static ActivityController<PrimerArranqueActivity> firstRun() {
        return Robolectric.buildActivity(PrimerArranqueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrimerArranqueActivity.class)).setup();
    }

    /** Opens the avatar screen asked for, taps an avatar there and hands the result back. */
    static void pickAvatar(Activity from, int requestCode, int avatarId) {
        // Picks up the screen the caller started for a result and checks it was asked for with the
        // expected request code.
        IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        Activity avatars = Robolectric.buildActivity(AvatarActivity.class, pick.intent).setup().get();
        avatars.findViewById(avatarId).performClick();
        assertTrue(avatars.isFinishing());
        // The result handed back is RESULT_CANCELED with no data, yet the tests still find the
        // chosen avatar saved, so the choice does not travel in the result.
        shadowOf(from).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void nameAndAvatarOpenTheMenuAndTheRenameIsSent() throws Exception {
        register("tok-1");
        ActivityController<PrimerArranqueActivity> controller = firstRun();
        PrimerArranqueActivity first = controller.get();
        // A three-letter name is refused with the format toast, and no avatar screen is started.
        first.nameInput.setText("Kwa");
        first.sendButton.performClick();
        assertEquals(first.getString(R.string.activity_primerarranque_formato), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivityForResult());

        first.nameInput.setText("Kwame");
        first.sendButton.performClick();
        // With no avatar chosen yet, sending the name asks for one with request code 2, and the
        // choice then goes straight on to the menu.
        pickAvatar(first, 2, R.id.ivAvatar7);
        assertEquals(7, prefs().getInt("avatar", 0));
        assertFalse(prefs().getBoolean("primerArranque", true));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The rename goes out after pause and stop; with tok-1 known, it reaches the server with
        // avatar "7" and the flag ends false.
        controller.pause().stop();
        until(() -> "Kwame".equals(prefs().getString("usuario", "")));
        assertEquals("Kwame", server.users.get("tok-1").nombre);
        assertEquals("7", server.users.get("tok-1").avatar);
        assertFalse(prefs().getBoolean("updateUser", true));
    }

    @Test
    public void withoutPushTokenTheRenameWaitsForTheMenu() throws Exception {
        ActivityController<PrimerArranqueActivity> controller = firstRun();
        PrimerArranqueActivity first = controller.get();
        // Here the logo asks first, with request code 1, so the later send needs no second pick
        // and starts the menu at once.
        later();
        first.logoImage.performClick();
        pickAvatar(first, 1, R.id.ivAvatar3);
        assertEquals(3, prefs().getInt("avatar", 0));
        first.nameInput.setText("Kwame");
        first.sendButton.performClick();
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the menu comes up before the first-run screen stops, as on a device
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class, main).setup();

        controller.pause().stop();
        // With no token, nothing is posted and updateUser stays true to keep the rename for later.
        assertTrue(prefs().getBoolean("updateUser", false));
        assertTrue(server.requests.isEmpty());

        // once a token is known, the menu sends the kept name when it comes back
        register("tok-2");
        menu.pause().resume();
        until(() -> !prefs().getBoolean("updateUser", true));
        // The request at index 0 is tok-2's registration, so the rename is at index 1, carrying
        // the kept name and avatar 3.
        assertTrue(server.requests.get(1).startsWith("cambiarNombre.php regId=tok-2&nombre=Kwame&avatar=3"));
        assertEquals("Kwame", prefs().getString("usuario", ""));
    }

    @Test
    public void theLogoBlinksUntilTheScreenIsClosed() {
        ActivityController<PrimerArranqueActivity> controller = firstRun();
        ImageView logo = controller.get().logoImage;
        later();
        // Half a second on the main looper changes the logo's background, which is the blink.
        int blink = shadowOf(logo.getBackground()).getCreatedFromResId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(blink, shadowOf(logo.getBackground()).getCreatedFromResId());
        controller.pause().stop().destroy();
        // After destroy, the background stays the same across another half second, so the blink no
        // longer runs.
        blink = shadowOf(logo.getBackground()).getCreatedFromResId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(blink, shadowOf(logo.getBackground()).getCreatedFromResId());
    }
}
