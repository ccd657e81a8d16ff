/*
 * Drives MainActivity under Robolectric and checks several things: what it loads from default
 * shared preferences into static fields, the once-a-day coin bonus with its first-run and rating
 * dialogs, where each button leads, how menu buttons draw, and how the sound toggles and an older
 * saved-game format become stored values. Statics outlive a test, so setUp resets them and marks
 * the first run as done before each test. Helpers then open the activity, move the main looper
 * clock past the click throttle before a click, and read back the newest alert or started intent.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.emoji.GameUtils;
import app.store.DatabaseHelper;
import com.midetra.oware.clases.GTextView;

/** The main menu: state loaded at start, the daily coins and its prompts, the buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The test and the activity reach this store through the same application. A value written
     * here before opening the activity is therefore what it loads, and a value read after a click
     * is what the activity saved.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Statics live across tests: put back what a fresh process holds. */
    static void reset() {
        // With the choreographer paused, frame callbacks such as the coin count-up run only when a
        // helper moves the looper clock. Each test thereby decides how far animations get.
        ShadowChoreographer.setPaused(true);
        GameUtils.registrationId = "";
        GameUtils.userName = "";
        GameUtils.avatar = 0;
        GameUtils.totalCoins = 0;
        GameUtils.updateUser = false;
        GameUtils.lastClickTime = 0;
        // Rows are cleared in place, so the array keeps the shape that the loader indexes into.
        for (boolean[] row : GameUtils.avatarUnlocked) Arrays.fill(row, false);
        DatabaseHelper.database = null;
    }

    /** Lets the clock pass the click throttle's window. */
    static void later() {
        // One second of looper time in ten steps of 100 ms, so delayed posts and frames each run
        // at their own time rather than all at the end.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The daily bonus key of today: set it to keep the bonus out of a test. */
    static String today() {
        // Day of year, then year, unpadded: the same form as the "1_2000" that the daily test
        // writes to force a new day.
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.DAY_OF_YEAR) + "_" + today.get(Calendar.YEAR);
    }

    static MainActivity openMain() {
        return (MainActivity) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static Intent clicked(Activity activity, int id) {
        // Without the wait, a click right after the previous one falls inside the throttle and is
        // dropped. The result is null when the click starts nothing.
        later();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last alert shown, leaving out the ad's loading dialog. */
    static AlertDialog dialog() {
        // Scans from the newest dialog back. ProgressDialog extends AlertDialog, so the instanceof
        // check alone would return the ad's loading dialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
        return null;
    }

    /** Presses a dialog button; its listener runs through the main looper, after the next frame. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // 100 ms lets the posted listener run, so the caller can read preferences right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Before
    public void setUp() {
        reset();
        // Marking the first run done keeps the first-run dialog out of every test except the one
        // that sets the flag back to true.
        prefs().edit().putBoolean("primera_partida", false).commit();
    }

    @Test
    public void loadsTheSavedStateIntoTheStatics() {
        // Worked values: difficulty 2 maps to NIVEL_DIFICIL, and pack2_4 maps to
        // avatarUnlocked[1][4], since pack numbers count from one and rows from zero. The 120
        // coins become 170 because no last_date_coins is stored, so today's 50 are added on top.
        prefs().edit().putInt("avatar", 12).putInt("total_coins", 120).putInt("nivelDificultad", 2)
                .putInt("ELO_online", 1234).putBoolean("pack2_4", true)
                .putBoolean("sonidoON", false).putString("usuario", "Kwame").putInt("totalStars", 9).commit();
        openMain();
        assertEquals(12, GameUtils.avatar);
        assertEquals(DificultadActivity.Level.NIVEL_DIFICIL, MainActivity.difficulty);
        assertEquals(1234, GameUtils.elo);
        assertTrue(GameUtils.avatarUnlocked[1][4]);
        assertFalse(MainActivity.soundOn);
        assertEquals("Kwame", GameUtils.userName);
        assertEquals(9, MainActivity.totalStars);
        assertEquals(170, GameUtils.totalCoins);
    }

    @Test
    public void dailyCoinsOncePerDayAndTheFirstRunDialog() {
        // First run with 100 coins: the first-run dialog takes the alert, so the daily 50 are
        // reported by a toast and added through a count-up on the coin button.
        prefs().edit().putBoolean("primera_partida", true).putInt("total_coins", 100).commit();
        Button coins = openMain().coinButton;
        AlertDialog first = dialog();
        assertEquals(text(R.string.dialog_primera_app_tit), shadowOf(first).getTitle());
        // with the first-run dialog up the coins are told by a toast
        assertEquals(text(R.string.market_dialog_getcoins_dsc, 50), ShadowToast.getTextOfLatestToast());
        // Right after opening, the button still shows the old total, because the count-up moves
        // only as the looper clock advances.
        assertEquals("100", coins.getText().toString());
        later();
        // After one second the count is part way, strictly between 100 and 150. After another
        // second it reaches 150 and the total is saved.
        int shown = Integer.parseInt(coins.getText().toString());
        assertTrue(shown > 100 && shown < 150);
        later();
        assertEquals("150", coins.getText().toString());
        assertEquals(150, prefs().getInt("total_coins", 0));
        press(first, AlertDialog.BUTTON_POSITIVE);
        // The positive button clears the first-run flag.
        assertFalse(prefs().getBoolean("primera_partida", true));

        // A second open on the same day: dialog() still returns the first dialog, so no new alert
        // was shown, and the saved total stays 150.
        openMain();
        assertSame(first, dialog());
        assertEquals(150, prefs().getInt("total_coins", 0));

        // A past day key turns the next open into a new day. The bonus then comes as its own
        // dialog and 150 becomes 200.
        prefs().edit().putString("last_date_coins", "1_2000").commit();
        openMain();
        AlertDialog daily = dialog();
        assertEquals(text(R.string.market_dialog_getcoins_tit), shadowOf(daily).getTitle());
        assertEquals(text(R.string.market_dialog_getcoins_dsc, 50), shadowOf(daily).getMessage());
        assertEquals(200, prefs().getInt("total_coins", 0));
    }

    @Test
    public void ratingPromptAfterSevenGames() {
        // The prompt comes at a count of 7, not 6. Today's key keeps the daily dialog from taking
        // the alert.
        prefs().edit().putInt("numpartidas_votarmarket", 6).putString("last_date_coins", today()).commit();
        openMain();
        assertNull(dialog());
        prefs().edit().putInt("numpartidas_votarmarket", 7).commit();
        MainActivity main = openMain();
        AlertDialog rate = dialog();
        assertEquals(text(R.string.dialog_rate_tit), shadowOf(rate).getTitle());
        // Positive opens the store page for this package and stores -1.
        press(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.midetra.oware", shadowOf(main).getNextStartedActivity().getDataString());
        // Once rated, the count is never raised again, so the prompt does not come back.
        assertEquals(-1, prefs().getInt("numpartidas_votarmarket", 7));
        // The same dialog's negative button stores 0, so counting starts again from zero instead
        // of staying at -1.
        press(rate, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs().getInt("numpartidas_votarmarket", 7));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Fresh preferences hold difficulty 0, so the new-game button goes straight to the level
        // grid with that difficulty as an extra.
        MainActivity main = openMain();
        Intent levels = clicked(main, R.id.txtNuevaPartida);
        assertEquals(LevelSelectActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(0, levels.getIntExtra("nivelDificultadEntra", -1));
        later();
        // Two-player and online are started for a result, so they are read from the for-result
        // queue rather than through clicked().
        main.findViewById(R.id.txtNuevaPartida2).performClick();
        assertEquals(TwoPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A non-empty registration id lets the online button go ahead, and the activity uses
        // request code 2 for it.
        GameUtils.registrationId = "token-1";
        later();
        main.findViewById(R.id.txtOnline).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(PerfilActivity.class.getName(), clicked(main, R.id.BotonPlayer).getComponent().getClassName());
        assertEquals(LogrosActivity.class.getName(), clicked(main, R.id.BotonAwards).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), clicked(main, R.id.BotonHelp).getComponent().getClassName());
        assertEquals(MarketActivity.class.getName(), clicked(main, R.id.BotonCoin).getComponent().getClassName());
        assertEquals("https://www.facebook.com/examplegames", clicked(main, R.id.BotonFacebook).getDataString());
        assertEquals("https://twitter.com/examplegames", clicked(main, R.id.BotonTwitter).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.roperunner", clicked(main, R.id.BotonNinjaRope).getDataString());
        // The share button starts a chooser, and the ACTION_SEND it wraps sits in the chooser's
        // EXTRA_INTENT.
        Intent share = clicked(main, R.id.BotonShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.share_msg_content), share.getStringExtra(Intent.EXTRA_TEXT));

        // With difficulty 1 saved, the same button opens the difficulty picker instead of the
        // level grid.
        prefs().edit().putInt("nivelDificultad", 1).commit();
        main = openMain();
        assertEquals(DificultadActivity.class.getName(), clicked(main, R.id.txtNuevaPartida).getComponent().getClassName());
    }

    @Test
    public void menuButtonsAreWhiteOutlinedInBlackAndSwapWhilePressed() {
        GTextView button = openMain().findViewById(R.id.txtNuevaPartida);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888));
        // Drawing sets the paints, so colours are read after onDraw and not before.
        button.onDraw(canvas);
        assertEquals(Color.BLACK, button.strokePaint.getColor());
        assertEquals(Color.WHITE, button.getPaint().getColor());
        // ACTION_DOWN marks the view pressed, and the next draw swaps fill and outline.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.onDraw(canvas);
        assertEquals(Color.WHITE, button.strokePaint.getColor());
        assertEquals(Color.BLACK, button.getPaint().getColor());
        // A scrolling parent taking the gesture over ends the press too.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(button.pressed);
    }

    @Test
    public void onlineWithoutPushTokenShowsTheToast() {
        MainActivity main = openMain();
        // The token field is swapped and put back in finally, because the messaging instance is
        // shared with every later test.
        String token = FirebaseMessaging.getInstance().token;
        FirebaseMessaging.getInstance().token = "";    // the push service gives no token
        try {
            later();
            main.findViewById(R.id.txtOnline).performClick();
        } finally {
            FirebaseMessaging.getInstance().token = token;
        }
        assertEquals(text(R.string.activity_main_online_error), ShadowToast.getTextOfLatestToast());
        // With no token nothing is started for a result; only the error toast shows.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void soundAndMusicTogglesAreSaved() {
        MainActivity main = openMain();
        // Each click flips both the stored flag and the static, and a second click flips them
        // back.
        main.soundButton.performClick();
        assertFalse(prefs().getBoolean("sonidoON", true));
        assertFalse(MainActivity.soundOn);
        main.soundButton.performClick();
        assertTrue(prefs().getBoolean("sonidoON", false));
        main.musicButton.performClick();
        assertFalse(prefs().getBoolean("musicaON", true));
        assertFalse(MainActivity.musicOn);
    }

    @Test
    public void oldGameStateBecomesStarsOnce() {
        // On open, the old state "4#2" with difficulty 1 becomes the star string: one star for
        // each of the ten levels of the first block and for levels 1 to 3 of the second, 13 in
        // all. Level 4 is kept as the game level.
        prefs().edit().putString("estadoJuego", "4#2").putInt("nivelDificultad", 1).commit();
        openMain();
        assertEquals("111111111111100000000000000000", prefs().getString("numeroEstrellas", ""));
        assertEquals(13, prefs().getInt("totalStars", 0));
        assertEquals(13, MainActivity.totalStars);
        assertEquals(4, prefs().getInt("nivelJuego", 0));
        // The state is rewritten to "1#0", so the next open does not convert it again.
        assertEquals("1#0", prefs().getString("estadoJuego", ""));
        // 13 stars pass the 5-star award but not the 25-star one, and that unlock toast is the
        // last one shown.
        assertTrue(prefs().getBoolean("AWARD_5_STARS", false));
        assertFalse(prefs().getBoolean("AWARD_25_STARS", false));
        assertEquals(text(R.string.awards_unlock, text(R.string.awards_5star_titulo)), ShadowToast.getTextOfLatestToast());

        // Worked sum: ten 2s and three 1s make 23, matching the stored totalStars that the
        // activity shows when no conversion runs.
        prefs().edit().putString("numeroEstrellas", "2222222222" + "1110000000" + "0000000000").putInt("totalStars", 23).commit();
        openMain();
        assertEquals(23, MainActivity.totalStars);
    }
}
