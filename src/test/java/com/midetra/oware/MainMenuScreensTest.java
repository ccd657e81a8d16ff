/*
 * Tests three screens opened from the main menu's buttons: the market's coin display, the awards
 * list and the eleven-step help. fromMenu opens the menu, clicks the given button and starts the
 * screen from the intent that click produced; no game server is running here. Setup resets the
 * shared state and stores primera_partida as false and last_date_coins as today's date. The help
 * walk checks every step through assertStep, which reads the expected text, clip and image from
 * three parallel arrays indexed by step.
 */
package com.midetra.oware;

import static com.midetra.oware.MainMenuTest.clicked;
import static com.midetra.oware.MainMenuTest.openMain;
import static com.midetra.oware.MainMenuTest.prefs;
import static com.midetra.oware.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens the menu opens: market, awards and help. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreensTest {

    @Before
    public void setUp() {
        MainMenuTest.reset();
        prefs().edit().putBoolean("primera_partida", false).putString("last_date_coins", MainMenuTest.today()).commit();
    }

    static Activity fromMenu(int button) {
        return StartApp.open(clicked(openMain(), button));
    }

    static int image(Activity activity, int id) {
        // Gives the resource id the image's drawable was made from, so tests compare resources
        // rather than pictures.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void marketShowsTheCoinsAndCloses() {
        // The market shows the stored total_coins as plain text.
        prefs().edit().putInt("total_coins", 75).commit();
        Activity market = fromMenu(R.id.BotonCoin);
        assertEquals("75", shown(market, R.id.tvCoins));
        market.findViewById(R.id.BotonCerrar).performClick();
        assertTrue(market.isFinishing());
    }

    @Test
    public void awardsShowTheEarnedOnesAndCountThem() {
        prefs().edit().putBoolean("AWARD_NORMAL", true).putBoolean("AWARD_5_STARS", true).commit();
        Activity awards = fromMenu(R.id.BotonAwards);
        // Two of the fourteen awards are marked earned, and the title counts them.
        assertEquals(text(R.string.awards_titulo, 2, 14), shown(awards, R.id.tvAwardsTitulo));
        // An award not earned shows the awards_none image with an empty title and description,
        // while an earned one shows its own image and text.
        assertEquals(R.drawable.awards_none, image(awards, R.id.ivAwardsFacil));
        assertEquals("", shown(awards, R.id.tvAwardsFacilTitulo));
        assertEquals("", shown(awards, R.id.tvAwards150SDescripcion));
        assertFalse(R.drawable.awards_none == image(awards, R.id.ivAwardsNormal));
        assertFalse(shown(awards, R.id.tvAwardsNormalTitulo).isEmpty());
        assertFalse(shown(awards, R.id.tvAwards5SDescripcion).isEmpty());
        awards.findViewById(R.id.BotonCerrar).performClick();
        assertTrue(awards.isFinishing());
    }

    // what each of the eleven steps shows: its text, the clip playing (0: none) and the image (0: not checked)
    static final int[] TEXTS = {R.string.help2_inst1, R.string.help2_inst2, R.string.help2_inst3, R.string.help2_inst3_2,
            R.string.help2_inst4, R.string.help2_inst5, R.string.help2_inst5_2, R.string.help2_inst6,
            R.string.help2_inst6_2, R.string.help2_inst7, R.string.help2_inst8};
    /**
     * Steps 2 and 3 share clip 1, and steps 5 and 6 share clip 3.
     */
    static final int[] CLIPS = {0, 0, R.raw.help_video1, R.raw.help_video1, R.raw.help_video2, R.raw.help_video3,
            R.raw.help_video3, 0, 0, 0, R.raw.help_video4};
    /**
     * Steps 2 to 6 play a clip, so their image is not checked; steps 0 and 1 share help1new, and
     * steps 9 and 10 share help4new.
     */
    static final int[] IMAGES = {R.drawable.help1new, R.drawable.help1new, 0, 0, 0, 0, 0,
            R.drawable.help2new, R.drawable.help3new, R.drawable.help4new, R.drawable.help4new};

    static void assertStep(HelpActivity help, int step) {
        assertEquals(text(TEXTS[step]), help.logText.getText().toString());
        VideoView video = help.demoVideo;
        assertEquals(CLIPS[step] == 0 ? View.GONE : View.VISIBLE, video.getVisibility());
        // The clip is checked by its android.resource URI, built from the package name and the raw
        // resource id.
        if (CLIPS[step] != 0)
            assertEquals("android.resource://com.midetra.oware/" + CLIPS[step], shadowOf(video).getVideoURIString());
        if (IMAGES[step] != 0)
            assertEquals(IMAGES[step], image(help, R.id.imgVideo));
        // The back button is hidden on the first step alone, and the next button reads the finish
        // text on the last step, 10, alone.
        assertEquals(step == 0 ? View.GONE : View.VISIBLE, help.prevButton.getVisibility());
        assertEquals(text(step == 10 ? R.string.help2_fin : R.string.help2_sig), help.nextButton.getText().toString());
    }

    @Test
    public void helpWalksElevenStepsBothWaysAndClosesAtTheEnd() {
        HelpActivity help = (HelpActivity) fromMenu(R.id.BotonHelp);
        assertStep(help, 0);
        // Forward to the last step and back to the first, checking every step in each direction.
        for (int step = 1; step <= 10; step++) {
            help.nextButton.performClick();
            assertStep(help, step);
        }
        for (int step = 9; step >= 0; step--) {
            help.prevButton.performClick();
            assertStep(help, step);
        }
        // Ten clicks reach step 10 again; the screen stays open until the next click on that step
        // closes it.
        for (int step = 1; step <= 10; step++) help.nextButton.performClick();
        assertFalse(help.isFinishing());
        help.nextButton.performClick();
        assertTrue(help.isFinishing());
    }
}
