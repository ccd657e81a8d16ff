/*
 * Plays single-player games through the real activities under Robolectric: the difficulty picker,
 * the level grid with its stars and locks, taps on the board, the computer's reply, and the end of
 * a game with how stars, level and awards are saved. setUp puts the MainActivity and GameUtils
 * statics back to a first-level, easy, silent state and registers the two sound clips with the
 * shadow media player. Helpers find views by id or by names built from the level number. board()
 * overwrites the seed array and redraws it, so each test starts from a chosen position.
 */
package com.midetra.oware;

import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.emoji.GameUtils;
import app.emoji.Match;
import app.twitter.TwitterHelper;
import com.midetra.oware.clases.GCasilla;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {
    /**
     * Ten zeros, one digit per level of a difficulty; three of them make the 30-digit star string
     * of a fresh player.
     */
    static final String ZEROS = "0000000000";
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Frames run only when the looper clock moves, so sowing animations advance through idle()
        // and until().
        ShadowChoreographer.setPaused(true);
        MainActivity.difficulty = DificultadActivity.Level.NIVEL_FACIL;
        MainActivity.gameLevel = 1;
        MainActivity.starsString = ZEROS + ZEROS + ZEROS;
        MainActivity.totalStars = 0;
        MainActivity.soundOn = false;
        GameUtils.ratePromptGames = 0;
        GameUtils.paused = false;
        GameUtils.lastClickTime = 0;
        // ShadowMediaPlayer needs media info for a data source before it will prepare it. Each
        // clip is given a 100 ms length and no preparation delay.
        for (int raw : new int[] {R.raw.chop, R.raw.punch}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the ids ivStar<level>_1 to _5 by name and counts the images created from star_big_on;
     * a level stored as '3' gives 3.
     */
    static int stars(Activity select, int level) {
        int on = 0;
        for (int e = 1; e <= 5; e++) {
            int id = select.getResources().getIdentifier("ivStar" + level + "_" + e, "id", select.getPackageName());
            Drawable d = ((ImageView) select.findViewById(id)).getDrawable();
            if (shadowOf(d).getCreatedFromResId() == android.R.drawable.star_big_on) on++;
        }
        return on;
    }

    static int lock(Activity select, int level) {
        return select.findViewById(select.getResources().getIdentifier("ivNivel" + level + "Lock", "id", select.getPackageName())).getVisibility();
    }

    /** Empties the board, fills it from {row, house, seeds} triples and shows it. */
    static void board(OnePlayerActivity game, int... cells) {
        // Rows are zeroed first so only the given triples hold seeds. Row 0 is the computer's and
        // row 1 the player's, and index 6 of a row is its store.
        for (int[] row : game.game.board.seeds) java.util.Arrays.fill(row, 0);
        for (int i = 0; i < cells.length; i += 3) game.game.board.seeds[cells[i]][cells[i + 1]] = cells[i + 2];
        // Redrawing through the level's theme puts the new counts on the holes.
        game.setBoardTheme(game.level);
    }

    LevelSelectActivity openLevels(int difficulty) {
        Intent intent = new Intent(app, LevelSelectActivity.class).putExtra("nivelDificultadEntra", difficulty);
        LevelSelectActivity select = (LevelSelectActivity) StartApp.open(intent);
        // One second lets the grid finish its start-up posts and clears the click throttle for the
        // first tap.
        idle(1000);
        return select;
    }

    OnePlayerActivity openLevel(int level, int difficulty) {
        return (OnePlayerActivity) StartApp.open(new Intent(app, OnePlayerActivity.class)
                .putExtra("nivel", level).putExtra("nivelDificultadEntra", difficulty));
    }

    @Test
    public void theOnePlayerButtonOffersOnlyTheUnlockedDifficulties() {
        // With difficulty 1 saved, the new-game button opens the picker with normal unlocked and
        // difficult not.
        prefs.edit().putBoolean("primerArranque", false).putInt("nivelDificultad", 1).commit();
        Activity main = StartApp.open(new Intent(app, MainActivity.class));
        idle(1000);
        main.findViewById(R.id.txtNuevaPartida).performClick();
        Activity levels = StartApp.open(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.rlNormal).getVisibility());
        assertEquals(View.GONE, levels.findViewById(R.id.rlDificil).getVisibility());
        // performClick returns false when no click listener is set, so the hidden difficult entry
        // does nothing even when clicked directly.
        assertFalse(levels.findViewById(R.id.txtDificil).performClick());
        idle(1000);
        // Choosing normal opens the level grid for difficulty 1 and closes the picker.
        levels.findViewById(R.id.txtNormal).performClick();
        Intent next = shadowOf(levels).getNextStartedActivity();
        assertEquals(LevelSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("nivelDificultadEntra", -1));
        assertTrue(levels.isFinishing());

        // The picker opened on its own also closes with its close button.
        Activity again = StartApp.open(new Intent(app, DificultadActivity.class));
        again.findViewById(R.id.BotonCerrar).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void levelGridShowsStarsLocksAndRedrawsOnAResult() {
        // Level 3 is the highest reached, and the first two digits give levels 1 and 2 five and
        // three stars.
        MainActivity.gameLevel = 3;
        MainActivity.starsString = "5300000000" + ZEROS + ZEROS;
        LevelSelectActivity select = openLevels(0);
        assertEquals(5, stars(select, 1));
        assertEquals(3, stars(select, 2));
        assertEquals(View.INVISIBLE, lock(select, 3));
        assertEquals(View.VISIBLE, lock(select, 4));

        // A locked level only shows a toast and starts nothing.
        select.findViewById(R.id.ivNivel4).performClick();
        assertEquals(app.getString(R.string.level_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        select.findViewById(R.id.ivNivel3).performClick();
        // Games start for a result with request code 1, carrying the level and difficulty as
        // extras.
        ShadowActivity.IntentForResult play = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(OnePlayerActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(1, play.requestCode);
        assertEquals(3, play.intent.getIntExtra("nivel", 0));
        assertEquals(0, play.intent.getIntExtra("nivelDificultadEntra", -1));

        // Level 3 won with 4 stars: the game has moved the statics on and hands back its extras.
        MainActivity.gameLevel = 4;
        MainActivity.starsString = "5340000000" + ZEROS + ZEROS;
        // receiveResult hands the result to the grid, which redraws from the statics: level 3 now
        // shows 4 stars and level 4 loses its lock.
        shadowOf(select).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("totalEstrellas", 4)
                .putExtra("totalEstrellasPre", 0).putExtra("nivelEntra", 3).putExtra("animar", 4));
        assertEquals(4, stars(select, 3));
        assertEquals(View.INVISIBLE, lock(select, 4));
        // Waiting clears the click throttle, so the tap on the new level 4 is taken.
        idle(1000);
        select.findViewById(R.id.ivNivel4).performClick();
        assertEquals(4, shadowOf(select).getNextStartedActivityForResult().intent.getIntExtra("nivel", 0));
    }

    @Test
    public void aTapSowsRefusesEmptyAndStarvingHolesAndTheComputerReplies() throws Exception {
        OnePlayerActivity game = openLevel(1, 0);
        // A new board holds 4 seeds in each hole.
        assertEquals("4", text(game, R.id.TextPlayer1));
        assertEquals(app.getString(R.string.msg_inicio), text(game, R.id.tvLogPlayer));
        // Each computer hole sits above the player hole it is sown into from.
        View top = game.findViewById(R.id.ivComputer6Hueco), bottom = game.findViewById(R.id.ivPlayer6Hueco);
        // Equal child indexes in the two rows show computer hole 6 drawn above player hole 6.
        assertEquals(((ViewGroup) bottom.getParent()).indexOfChild(bottom), ((ViewGroup) top.getParent()).indexOfChild(top));
        // Position: player holes 1 and 6 hold one seed each, and the computer has a single seed in
        // its hole 6.
        board(game, 0, 5, 1, 1, 0, 1, 1, 5, 1);

        // Hole 3 is empty, so the tap is ignored and the log keeps its opening text.
        game.findViewById(R.id.ivPlayer3Hueco).performClick();
        idle(100);
        assertEquals(app.getString(R.string.msg_inicio), text(game, R.id.tvLogPlayer));

        // Sowing hole 6 would capture the computer's last seeds while hole 1 leaves it some.
        game.findViewById(R.id.ivPlayer6Hueco).performClick();
        idle(100);
        assertEquals(app.getString(R.string.msg_obligacion_siembra), text(game, R.id.tvLogPlayer));
        assertEquals(app.getString(R.string.msg_obligacion_siembra_toast), ShadowToast.getTextOfLatestToast());
        // Refused: the seed is still in player hole 6.
        assertEquals(1, game.game.board.seeds[1][5]);

        game.findViewById(R.id.ivPlayer1Hueco).performClick();
        // The second tap comes during the sowing and sows nothing; only hole 1's single seed
        // moves, into hole 2.
        game.findViewById(R.id.ivPlayer2Hueco).performClick();
        idle(100);
        assertEquals(app.getString(R.string.msg_siembra, 1), text(game, R.id.tvLogPlayer));
        // until() waits for the computer's turn to start and then to end. The computer sows its
        // hole 6, which leaves its seed in hole 5.
        until(() -> game.cpuTurnActive);
        assertEquals(app.getString(R.string.msg_cputurn, app.getString(R.string.cpu_name)), text(game, R.id.ivMensajes));
        assertEquals("1", text(game, R.id.TextPlayer2));
        until(() -> !game.cpuTurnActive);
        assertEquals(app.getString(R.string.cpusiembra, app.getString(R.string.cpu_name), 6), text(game, R.id.tvLogPlayer));
        assertEquals(app.getString(R.string.msg_yourturn), text(game, R.id.ivMensajes));
        assertEquals("0", text(game, R.id.TextComputer6));
        assertEquals("1", text(game, R.id.TextComputer5));
        // Player hole 2 still holds the seed sown from hole 1, so the reply captured nothing.
        assertEquals(1, game.game.board.seeds[1][1]);
        // With sound off, the chop clip is prepared but never started, so it stays PREPARED.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.chopSound).getState());
    }

    @Test
    public void winningTheLastEasyLevelSweepsSavesAwardsAndOffersTheTweet() throws Exception {
        // Level 10 is the last of the easy block. Level 1 already holds 2 stars, so totalStars is
        // 2.
        MainActivity.gameLevel = 10;
        MainActivity.starsString = "2000000000" + ZEROS + ZEROS;
        MainActivity.totalStars = 2;
        // Sound on, so the clips are played and leave the PREPARED state.
        MainActivity.soundOn = true;
        LevelSelectActivity select = openLevels(0);
        select.findViewById(R.id.ivNivel10).performClick();
        ShadowActivity.IntentForResult play = shadowOf(select).getNextStartedActivityForResult();
        OnePlayerActivity game = (OnePlayerActivity) StartApp.open(play.intent);
        // Hole 6 captures the computer's last 3 seeds; the count then sweeps the player's 2 left.
        board(game, 0, 5, 2, 0, 6, 9, 1, 4, 2, 1, 5, 1, 1, 6, 20);
        game.findViewById(R.id.ivPlayer6Hueco).performClick();
        // Back waits, as a tap does, until the sweep has ended and the progress is saved.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        // Once the game is over, the stars and awards checked below have been saved.
        until(() -> game.gameOver);

        assertTrue(game.game.evaluated);
        assertEquals("25", text(game, R.id.textHomePlayer));
        assertEquals("0", text(game, R.id.TextPlayer5));
        assertEquals("0", text(game, R.id.TextComputer6));
        assertEquals(app.getString(R.string.ganas_tu), text(game, R.id.tvLogPlayer));
        assertEquals(app.getString(R.string.msg_youwin), text(game, R.id.ivMensajes));
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.chopSound).getState());
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.punchSound).getState());
        // 9 seeds in the computer's store give 3 stars; 2 + 3 stars reach the 5-star award.
        assertEquals("2000000003" + ZEROS + ZEROS, prefs.getString("numeroEstrellas", ""));
        assertEquals(5, prefs.getInt("totalStars", 0));
        // Finishing the last easy level moves the player to level 1 of difficulty 1, and the
        // static difficulty follows.
        assertEquals(1, prefs.getInt("nivelJuego", 0));
        assertEquals(1, prefs.getInt("nivelDificultad", 0));
        assertTrue(prefs.getBoolean("AWARD_5_STARS", false));
        assertTrue(prefs.getBoolean("AWARD_FACIL", false));
        assertEquals(DificultadActivity.Level.NIVEL_NORMAL, MainActivity.difficulty);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.awards_unlock, app.getString(R.string.awards_5star_titulo))));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.awards_unlock, app.getString(R.string.awards_1titulo))));

        // After the game is over, any touch on a hole ends the activity with RESULT_OK.
        game.findViewById(R.id.ivPlayer1Hueco).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // The game's own result intent makes the grid show the new stars, then the easy award
        // panel, then the tweet offer.
        shadowOf(select).receiveResult(play.intent, Activity.RESULT_OK, shadowOf(game).getResultIntent());
        assertEquals(3, stars(select, 10));
        assertEquals(View.VISIBLE, select.findViewById(R.id.llMensajes).getVisibility());
        assertEquals(R.drawable.awards_facil, shadowOf(select.findViewById(R.id.ivPremio).getBackground()).getCreatedFromResId());
        AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.partidas_tweet_tit), shadowOf(tweet).getTitle().toString());
        // Positive sends the second tweet text and shows the sending toast.
        tweet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(app.getString(R.string.partidas_tweet_msg2), TwitterHelper.lastTweet);
        assertEquals(app.getString(R.string.partidas_tweet_toast_twitteando), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksFirstAndYesForfeitsTheGame() {
        OnePlayerActivity game = openLevel(1, 0);
        // Back in a running game asks first, and the negative button leaves the game as it was.
        game.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_salirpartida_tit), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(game.isFinishing());
        assertFalse(game.game.gameOver);

        game.onBackPressed();
        // Yes forfeits: the computer wins and level 1 stays saved. The games count for the rating
        // prompt rises from 0 to 1, and the activity closes with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Match.Outcome.EP_GANA_MAQUINA, game.game.outcome);
        assertEquals(app.getString(R.string.gana_maquina, app.getString(R.string.cpu_name)), text(game, R.id.tvLogPlayer));
        assertEquals(app.getString(R.string.msg_youlose), text(game, R.id.ivMensajes));
        assertEquals(1, prefs.getInt("nivelJuego", 0));
        assertEquals(1, prefs.getInt("numpartidas_votarmarket", 0));
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
    }

    @Test
    public void starsFollowTheSeedsInTheComputersStore() {
        // gameLevel 5 is above the level played, so replaying level 1 never writes nivelJuego.
        MainActivity.gameLevel = 5;
        OnePlayerActivity game = openLevel(1, 0);
        game.game.outcome = Match.Outcome.EP_GANA_HUMANO;
        // Pairs of seeds in the computer's store and expected stars, taken at the edges of each
        // band: up to 2 gives 5, 3 to 7 give 4, 8 to 13 give 3, 14 to 20 give 2, and 21 gives 1.
        int[][] storeStars = {{2, 5}, {3, 4}, {7, 4}, {8, 3}, {13, 3}, {14, 2}, {20, 2}, {21, 1}};
        for (int[] s : storeStars) {
            // The star string is cleared each round, so every value is saved against no earlier
            // record.
            MainActivity.starsString = ZEROS + ZEROS + ZEROS;
            game.game.board.seeds[0][6] = s[0];
            game.saveProgress();
            assertEquals(s[1], Character.getNumericValue(prefs.getString("numeroEstrellas", "").charAt(0)));
        }
        // A worse win keeps the record.
        game.game.board.seeds[0][6] = 0;
        // 0 seeds saves 5 stars. 21 would then give 1, but the stored '5' stays.
        game.saveProgress();
        game.game.board.seeds[0][6] = 21;
        game.saveProgress();
        assertEquals('5', prefs.getString("numeroEstrellas", "").charAt(0));
        assertFalse(prefs.contains("nivelJuego"));
    }

    @Test
    public void eachLevelHasItsBoardSeedColourTextColourAndDepth() {
        // Indexed by level: level 1 uses the unnumbered board, and levels 6 and 9 reuse board 3.
        String[] backgrounds = {"", "1", "2", "3", "4", "5", "3", "7", "8", "3", "10"};
        GCasilla.CasillaColor[] colours = GCasilla.CasillaColor.values();
        int dark = app.getColor(R.color.colornegro), light = app.getColor(R.color.colorblanco);
        for (int level = 1; level <= 10; level++) {
            // Difficulty is level % 3, so the ten levels cover all three difficulties.
            OnePlayerActivity game = openLevel(level, level % 3);
            int background = shadowOf(game.findViewById(R.id.tablero_view).getBackground()).getCreatedFromResId();
            assertEquals("fondo_tablero" + backgrounds[level], app.getResources().getResourceEntryName(background));
            // Hole colours cycle through five values, so levels 1 and 6 share one.
            assertEquals(colours[(level - 1) % 5], game.playerHole1.color);
            assertEquals(colours[(level - 1) % 5], game.computerHome.color);
            // Computer texts are dark on level 1 and every third level; player texts are dark on
            // level 1 only.
            assertEquals(level == 1 || level % 3 == 0 ? dark : light, game.computerText1.getCurrentTextColor());
            assertEquals(level == 1 ? dark : light, game.playerText1.getCurrentTextColor());
            // Worked depth: level 8 at difficulty 2 gives 7 / 2 + 2 × 2 = 3 + 4 = 7, and level 1
            // at difficulty 1 gives 0 + 2 = 2.
            assertEquals((level - 1) / 2 + 2 * (level % 3), Match.maxDepth);
        }
    }
}
