/*
 * Checks the Oware rules of Board and Match on hand-built positions: sowing with the lap skip,
 * captures, the must-feed rule, the 25-seed win, the end on an empty side and the computer's
 * search. Rows are seeds[0] for the computer and seeds[1] for the player, and the traces below
 * show sowing runs up the player's row and down the computer's.
 */
package app.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.emoji.Board.MoveResult;
import app.emoji.Board.PlayerType;
import app.emoji.Match.Outcome;

@RunWith(RobolectricTestRunner.class)
public class OwareRulesTest {

    /** A board holding only the given rows (six houses then the store). */
    static Board board(int[] machine, int[] human) {
        Board b = new Board();
        // Each row is cloned, so sowing never changes a test's array literal.
        b.seeds = new int[][] {machine.clone(), human.clone()};
        return b;
    }

    static Match match(int[] machine, int[] human) {
        Match m = new Match(10000, PlayerType.TP_HUMANO, RuntimeEnvironment.getApplication(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        m.board = board(machine, human);
        return m;
    }

    @Test
    public void twelveSeedsSkipTheOriginHouseOnTheLap() {
        Board b = new Board();
        b.seeds[1][0] = 12;
        ArrayList<Cell> steps = new Board(b).sowSteps(0, PlayerType.TP_HUMANO);
        b.sow(0, PlayerType.TP_HUMANO);
        // 12 seeds: player houses 1 to 5 take 5, computer houses 5 down to 0 take 6, house 0 is
        // passed over and the last goes to house 1, making 4 + 1 + 1 = 6.
        assertArrayEquals(new int[] {5, 5, 5, 5, 5, 5, 0}, b.seeds[0]);
        assertArrayEquals(new int[] {0, 6, 5, 5, 5, 5, 0}, b.seeds[1]);
        assertEquals(13, steps.size());
        // The check starts at step 1, so step 0 is free to be the origin; no later step of the 13
        // lands there.
        for (int i = 1; i < steps.size(); i++) assertFalse(steps.get(i).row == 1 && steps.get(i).position == 0);
    }

    @Test
    public void capturesOfTwoOrThreeWalkBackUntilAnotherCount() {
        // The player's last seed makes 2 in house 3; house 4 makes 3; house 5 makes 4 and stops the walk.
        Board b = board(new int[] {0, 0, 1, 1, 2, 3, 0}, new int[] {0, 0, 0, 0, 0, 3, 0});
        ArrayList<Cell> steps = new Board(b).sowSteps(5, PlayerType.TP_HUMANO);
        b.sow(5, PlayerType.TP_HUMANO);
        // Trace: the 3 seeds fall in computer houses 5, 4, 3 making 4, 3, 2; houses 3 and 4 are
        // taken, 2 + 3 = 5 into the player's store.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 4, 0}, b.seeds[0]);
        assertEquals(5, b.seeds[1][6]);
        // The last step reports a CASA cell holding 5, the store's new count.
        assertEquals(Cell.CellType.CASA, steps.get(steps.size() - 1).type);
        assertEquals(5, steps.get(steps.size() - 1).seeds);
        // The computer's captures walk back the other way along the player's row.
        b = board(new int[] {2, 0, 0, 0, 0, 0, 0}, new int[] {1, 2, 1, 0, 0, 0, 0});
        b.sow(0, PlayerType.TP_MAQUINA);
        // The 2 seeds go to player houses 0 and 1, making 2 and 3; both are taken, 5 in all.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 0}, b.seeds[1]);
        assertEquals(5, b.seeds[0][6]);
        // A last seed on the sower's own row captures nothing.
        b = board(new int[] {0, 0, 0, 0, 0, 0, 0}, new int[] {2, 1, 0, 0, 0, 0, 0});
        b.sow(0, PlayerType.TP_HUMANO);
        assertArrayEquals(new int[] {0, 2, 1, 0, 0, 0, 0}, b.seeds[1]);
    }

    @Test
    public void aMoveThatStarvesTheOpponentIsRefusedOnlyWhenAnotherFeedsThem() {
        Board b = board(new int[] {0, 0, 0, 0, 0, 1, 0}, new int[] {1, 0, 0, 0, 0, 1, 0});
        // House 5's one seed makes 2 in computer house 5, which is captured and leaves the
        // computer empty; house 0 leaves it that seed, so 5 is refused.
        assertEquals(MoveResult.MOV_OBLIGACIONDESEMBRAR, b.checkMove(5, PlayerType.TP_HUMANO));
        assertEquals(MoveResult.MOV_OK, b.checkMove(0, PlayerType.TP_HUMANO));
        assertEquals(MoveResult.MOV_NOHAYSEMILLAS, b.checkMove(1, PlayerType.TP_HUMANO));
        assertEquals(MoveResult.MOV_HUECONOEXISTE, b.checkMove(6, PlayerType.TP_HUMANO));
        assertEquals(1, b.legalMoves(PlayerType.TP_HUMANO).size());
        assertEquals(0, b.legalMoves(PlayerType.TP_HUMANO).get(0).position);
        b.seeds[1][0] = 0;
        assertEquals(MoveResult.MOV_OK, b.checkMove(5, PlayerType.TP_HUMANO));
        // The same rule binds the computer.
        b = board(new int[] {1, 0, 0, 1, 0, 0, 0}, new int[] {1, 0, 0, 0, 0, 0, 0});
        // Computer house 0 would capture the player's only 2 seeds; house 3 sows on its own row
        // instead, so 0 is refused.
        assertEquals(MoveResult.MOV_OBLIGACIONDESEMBRAR, b.checkMove(0, PlayerType.TP_MAQUINA));
    }

    @Test
    public void twentyFiveSeedsWinAtOnce() {
        Match m = match(new int[] {4, 4, 4, 4, 4, 4, 24}, new int[] {4, 4, 4, 4, 4, 4, 0});
        assertEquals(Outcome.EP_JUGANDO, m.outcomeFor(PlayerType.TP_HUMANO));
        m.board.seeds[1][6] = 25;
        assertEquals(Outcome.EP_GANA_HUMANO, m.outcomeFor(PlayerType.TP_HUMANO));
        m.board.seeds[0][6] = 25;
        // With both stores at 25 the computer is reported as winner.
        assertEquals(Outcome.EP_GANA_MAQUINA, m.outcomeFor(PlayerType.TP_HUMANO));
        assertFalse(m.evaluated);
    }

    @Test
    public void anEmptySideToMoveEndsTheGameByCountingEachSidesSeeds() {
        // The player's store is larger, but the computer's seeds left on its side count for it.
        Match m = match(new int[] {0, 0, 0, 3, 0, 0, 18}, new int[] {0, 0, 0, 0, 0, 0, 20});
        assertEquals(Outcome.EP_JUGANDO, m.outcomeFor(PlayerType.TP_MAQUINA));
        assertFalse(m.evaluated);
        // Player to move with no seeds: the computer counts 18 + 3 = 21 against the player's 20.
        assertEquals(Outcome.EP_GANA_MAQUINA, m.outcomeFor(PlayerType.TP_HUMANO));
        assertTrue(m.evaluated);
        m = match(new int[] {0, 0, 0, 0, 0, 0, 24}, new int[] {1, 0, 0, 3, 0, 0, 20});
        // Computer to move and empty: 24 against 20 + 1 + 3 = 24, a draw.
        assertEquals(Outcome.EP_EMPATE, m.outcomeFor(PlayerType.TP_MAQUINA));
    }

    @Test
    public void theComputerSearchesToTheLevelsDepth() {
        // At depth 1 the computer takes the 3 seeds its hole 1 captures rather than the quiet hole 4.
        Match.maxDepth = 1;
        Match m = match(new int[] {1, 0, 0, 1, 0, 0, 0}, new int[] {2, 0, 2, 0, 0, 0, 0});
        m.currentPlayer = PlayerType.TP_MAQUINA;
        // Hole 1 is index 0: its seed makes 3 in player house 0, which is captured; the index is
        // returned and the turn passes to the player.
        assertEquals(0, m.playMachineTurn());
        assertEquals(3, m.board.seeds[0][6]);
        assertEquals(PlayerType.TP_HUMANO, m.currentPlayer);
        // When every move leaves the player's 24 seeds in store, the search still names one.
        MinimaxWorker w = new MinimaxWorker(PlayerType.TP_MAQUINA,
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        w.board = board(new int[] {0, 0, 1, 0, 0, 0, 0}, new int[] {1, 0, 0, 0, 0, 0, 24});
        // run is called on the test thread, so bestMove is set when it returns; house 2 is the
        // computer's only non-empty house.
        w.run();
        assertEquals(2, w.bestMove);
    }
}
