/*
 * Tests avatar choice in three places: the profile screen's local part (the name check and the
 * avatar pick), the avatar screen's three pack entries, and the purchase of a locked avatar in a
 * pack. Setup resets the shared state through MainMenuTest, starts a game server on a free port
 * and points GameUtils at it. It also stores primera_partida as false and last_date_coins as
 * today's date before any screen opens. Bought avatars are kept as preference flags such as
 * pack2_2, and coins as total_coins. The pack screen, GameUtils.totalCoins and the menu's coin
 * button all show that total.
 */
package com.midetra.oware;

import static com.midetra.oware.MainMenuTest.dialog;
import static com.midetra.oware.MainMenuTest.later;
import static com.midetra.oware.MainMenuTest.openMain;
import static com.midetra.oware.MainMenuTest.prefs;
import static com.midetra.oware.MainMenuTest.press;
import static com.midetra.oware.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import app.emoji.GameUtils;
import gameserver.GameServer;

/** Avatars: the free ones, the packs bought with coins, and the profile's local part. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAvatarTest {

    GameServer server;

    @Before
    public void setUp() throws Exception {
        MainMenuTest.reset();
        server = GameServer.start(0);
        GameUtils.baseUrl = server.url();
        prefs().edit().putBoolean("primera_partida", false).putString("last_date_coins", MainMenuTest.today()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the intent through StartApp and casts the activity it gives back, so a wrong screen
     * fails with ClassCastException.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return cls.cast(StartApp.open(intent));
    }

    /** Opens a pack the app's way: the avatar screen's pack entry. */
    static UnlockAvatarActivity openPack(AvatarActivity avatars, int entry) {
        avatars.findViewById(entry).performClick();
        // The pack screen is built from the intent the entry click started, so it reads the extras
        // the avatar screen put there.
        return open(UnlockAvatarActivity.class, shadowOf(avatars).getNextStartedActivity());
    }

    @Test
    public void profileKeepsNamesOfFourCharactersAndSavesTheAvatar() {
        // The name field is filled from GameUtils.userName when the screen is created.
        GameUtils.userName = "Kwame";
        ActivityController<PerfilActivity> controller = Robolectric.buildActivity(PerfilActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class)).setup();
        PerfilActivity profile = controller.get();
        EditText name = profile.findViewById(R.id.etNombreUsuario);
        assertEquals("Kwame", name.getText().toString());

        later();
        // Tapping the logo asks for an avatar with request code 1; avatar 9 is then saved and
        // shown as avatar009.
        profile.findViewById(R.id.ivLogo).performClick();
        MainMenuFirstRunTest.pickAvatar(profile, 1, R.id.ivAvatar9);
        assertEquals(9, prefs().getInt("avatar", 0));
        ImageView logo = profile.findViewById(R.id.ivLogo);
        assertEquals(R.drawable.avatar009, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // A three-letter name is refused with the format toast, and the field goes back to the
        // last accepted name.
        name.setText("Abc");
        profile.findViewById(R.id.BotonCerrar).performClick();
        assertEquals(text(R.string.activity_primerarranque_formato), ShadowToast.getTextOfLatestToast());
        assertEquals("Kwame", name.getText().toString());
        assertFalse(profile.isFinishing());
        name.setText("Abc");
        // Pausing with a refused name in the field leaves GameUtils.userName unchanged.
        controller.pause().resume();
        assertEquals("Kwame", GameUtils.userName);

        // Four letters pass: the screen closes, and once it is paused the new name is in
        // GameUtils.
        name.setText("Kofi");
        profile.findViewById(R.id.BotonCerrar).performClick();
        assertTrue(profile.isFinishing());
        controller.pause();
        assertEquals("Kofi", GameUtils.userName);
    }

    @Test
    public void packEntriesOpenTheirPacks() {
        AvatarActivity avatars = open(AvatarActivity.class, new Intent(openMain(), AvatarActivity.class));
        int[] entries = {R.id.unlock_pack1, R.id.unlock_pack2, R.id.unlock_pack3};
        IntentForResult next = null;
        for (int pack = 1; pack <= 3; pack++) {
            avatars.findViewById(entries[pack - 1]).performClick();
            // Each entry starts UnlockAvatarActivity for a result with request code 1 and its pack
            // number, 1 to 3, as the pack extra.
            next = shadowOf(avatars).getNextStartedActivityForResult();
            assertEquals(UnlockAvatarActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(pack, next.intent.getIntExtra("pack", 0));
            assertEquals(1, next.requestCode);
        }
        assertFalse(avatars.isFinishing());
        // An OK result from a pack closes the avatar screen as well.
        shadowOf(avatars).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(avatars.isFinishing());
    }

    @Test
    public void lockedAvatarIsBoughtForTwoHundredFiftyCoinsThenChosen() {
        prefs().edit().putInt("total_coins", 300).commit();
        MainActivity main = openMain();
        AvatarActivity avatars = open(AvatarActivity.class, new Intent(main, AvatarActivity.class));
        UnlockAvatarActivity pack = openPack(avatars, R.id.unlock_pack2);
        // Index 2 of the pack's price texts belongs to the third avatar, priced at 250.
        assertEquals("250", pack.coinTexts[2].getText().toString());
        pack.findViewById(R.id.llAvatar3).performClick();
        AlertDialog ask = dialog();
        assertEquals(text(R.string.coins_unlock), shadowOf(ask).getMessage());
        // Confirming stores pack2_2 and leaves 300 − 250 = 50 coins; it also hides the price and
        // keeps the pack open for a choice.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("pack2_2", false));
        assertEquals(50, prefs().getInt("total_coins", 0));
        assertEquals(View.GONE, pack.findViewById(R.id.llAvatar3Coins).getVisibility());
        assertFalse(pack.isFinishing());
        // After two later calls the menu's coin button shows the new total of 50.
        later();
        later();
        assertEquals("50", main.coinButton.getText().toString());

        // A second tap on the bought avatar now chooses it: avatar 302 is set, and the pack
        // returns RESULT_OK and closes.
        pack.findViewById(R.id.llAvatar3).performClick();
        assertEquals(302, GameUtils.avatar);
        assertEquals(Activity.RESULT_OK, shadowOf(pack).getResultCode());
        assertTrue(pack.isFinishing());

        openMain();
        // Reopening pack 2 shows the purchase was kept: the third price is hidden, while the
        // second, not bought, is still shown.
        pack = open(UnlockAvatarActivity.class, new Intent(main, UnlockAvatarActivity.class).putExtra("pack", 2));
        assertEquals(View.GONE, pack.coinLayouts[2].getVisibility());
        assertEquals(View.VISIBLE, pack.coinLayouts[1].getVisibility());
    }

    @Test
    public void withTooFewCoinsTheMarketIsOffered() {
        // One coin short of the 250 price.
        prefs().edit().putInt("total_coins", 249).commit();
        MainActivity main = openMain();
        UnlockAvatarActivity pack = openPack(open(AvatarActivity.class, new Intent(main, AvatarActivity.class)), R.id.unlock_pack1);
        pack.findViewById(R.id.llAvatar1).performClick();
        AlertDialog market = dialog();
        // The dialog names the 250 needed, and its positive button opens the market without
        // unlocking or charging anything.
        assertEquals(text(R.string.coins_youneed_dsc, 250), shadowOf(market).getMessage());
        press(market, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MarketActivity.class.getName(), shadowOf(pack).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("pack1_0", false));
        assertEquals(249, GameUtils.totalCoins);

        // Adding one coin through GameUtils makes 250, and the purchase then leaves exactly 0.
        GameUtils.addCoins(main, prefs().edit(), 1);
        pack.findViewById(R.id.llAvatar1).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("pack1_0", false));
        assertEquals(0, prefs().getInt("total_coins", -1));
    }
}
