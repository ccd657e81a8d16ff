/*
 * Plays a two-player game on one device. Player two's texts are turned upside down, each player
 * can sow only from their own row, the turn passes after each sowing, and the winner is named with
 * no level progress saved. Player two uses the computer row, so the single-player board() helper
 * and view ids serve here as well.
 */
package com.midetra.oware;

import static com.midetra.oware.OfflinePlayTest.board;
import static com.midetra.oware.OfflinePlayTest.idle;
import static com.midetra.oware.OfflinePlayTest.text;
import static com.midetra.oware.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTwoPlayerTest {

    @Test
    public void playersTakeTurnsOnTheirOwnRowsAndTheWinnerIsNamed() throws Exception {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        MainActivity.soundOn = false;
        // MainActivity starts it with no extras.
        TwoPlayerActivity two = (TwoPlayerActivity) StartApp.open(new Intent(app, TwoPlayerActivity.class));
        // Player two's numbers face the far side of the device.
        assertEquals(180f, two.computerText1.getRotation(), 0f);
        assertEquals(0f, two.playerText1.getRotation(), 0f);
        // Player two's hole 1 ends on player one's hole 2 with 2 seeds: the capture fills a 25-seed store.
        board(two, 0, 0, 2, 0, 3, 1, 0, 6, 23, 1, 0, 1, 1, 3, 1);

        // Player one moves first, so a tap on player two's row changes nothing.
        two.findViewById(R.id.ivComputer1Hueco).performClick();
        assertEquals(2, two.game.board.seeds[0][0]);
        two.findViewById(R.id.ivPlayer1Hueco).performClick();
        idle(100);
        assertEquals(app.getString(R.string.msg_siembra, 1), text(two, R.id.tvLogPlayer));
        until(() -> two.cpuTurnActive);
        assertEquals(app.getString(R.string.msg_cputurn, "Player2"), text(two, R.id.ivMensajes));
        // During player two's turn, player one's holes are ignored.
        two.findViewById(R.id.ivPlayer4Hueco).performClick();
        assertEquals(1, two.game.board.seeds[1][3]);

        // The capture adds 2 to the 23 already in player two's store, making the 25 checked below.
        two.findViewById(R.id.ivComputer1Hueco).performClick();
        String second = app.getString(R.string.twoplayer_name);
        until(() -> app.getString(R.string.cpusiembra, second, 1).equals(text(two, R.id.tvLogPlayer)));
        until(() -> two.gameOver);
        assertEquals(app.getString(R.string.gana_maquina, second), text(two, R.id.tvLogPlayer));
        assertEquals(app.getString(R.string.msg_playerwin, second), text(two, R.id.ivMensajes));
        assertEquals("25", text(two, R.id.textHomeComputer));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Two-player games save no level and no stars.
        assertFalse(prefs.contains("nivelJuego"));
        assertFalse(prefs.contains("numeroEstrellas"));
    }
}
