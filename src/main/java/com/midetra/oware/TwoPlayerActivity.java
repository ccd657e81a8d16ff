/*
 * Turns the single-player game screen into a two-player game on one device. It reuses the parent's
 * board and flow, and replaces the computer's move choice with taps on the second row of holes.
 * The cpuTurnActive flag decides which side may move: onHoleClicked acts only while it is false,
 * makeMachineMove only while it is true, and showCpuTurn flips it. A second-player tap sows at the
 * given cup and starts CpuTurnTask with the cup number as a string, which pickCpuMove turns back
 * into an int. The top row's hole texts are turned 180 degrees, and saveProgress does nothing.
 */
package com.midetra.oware;

import android.os.Bundle;
import android.view.View;

import app.emoji.Board;
import app.emoji.Cell;
import app.emoji.GameUtils;
import app.emoji.Match;

import java.util.ArrayList;

public class TwoPlayerActivity extends OnePlayerActivity {

    /**
     * Back only finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each of the six second-row holes maps to a 0-based cup, hole 1 to cup 0 through hole 6
        // to cup 5.
        computerHole1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco1");
                makeMachineMove(0);
            }
        });

        computerHole2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco2");
                makeMachineMove(1);
            }
        });

        computerHole3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco3");
                makeMachineMove(2);
            }
        });

        computerHole4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco4");
                makeMachineMove(3);
            }
        });

        computerHole5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco5");
                makeMachineMove(4);
            }
        });

        computerHole6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("TwoPlayerActivity", "TwoPlayer-Player2Hueco6");
                makeMachineMove(5);
            }
        });

        // The loop runs i from 0 through 6, which is seven entries, so holeTexts[0] must hold at
        // least seven views.
        for (int i = 0; i <= 6; i++) {
            holeTexts[0][i].setRotation(180);
        }
    }

    @Override
    public void onHoleClicked(int hueco) {

        // Any exception thrown while moving is caught and ignored.
        try {

            // cpuTurnActive marks whose turn it is here. Taps on this side count only while
            // it is false.
            if (!game.gameOver && !cpuTurnActive) {

                // Besides the turn flag, the match itself must report the human as the current
                // player.
                if (game.currentPlayer == Board.PlayerType.TP_HUMANO) {

                    // When sowAt returns false, nothing is copied or animated.
                    if (game.sowAt(hueco, logText, Board.PlayerType.TP_HUMANO)) {

                        // Builds a separate list so the animation task does not walk
                        // game.selectedCells directly.
                        ArrayList<Cell> pos = new ArrayList<>();
                        for (int i = 0; i < game.selectedCells.size(); i++) pos.add(new Cell(game.selectedCells.get(i)));

                        new MoveAnimationTask().execute(pos);

                        // runEndGameMoves is called in the same pass that launches the animation
                        // task.
                        if (game.gameOver) {

                            runEndGameMoves();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sows for the second player at cup 0 to 5. A move is made only when the game is not over,
     * cpuTurnActive is true and the match's current player is TP_MAQUINA. Any exception is caught
     * and ignored.
     */
    public void makeMachineMove(int cup) {

        if (!game.gameOver && cpuTurnActive) {

            try {
                if (game.currentPlayer == Board.PlayerType.TP_MAQUINA) {
                    if (game.sowAt(cup, logText, Board.PlayerType.TP_MAQUINA)) {
                        // Only a sow that sowAt accepts starts CpuTurnTask, and the cup is passed
                        // to it as a string.
                        new CpuTurnTask().execute(String.valueOf(cup));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showCpuSowing(final int pos) {
        logText.post(new Runnable() {
            @Override
            public void run() {
                logText.setText(getString(R.string.cpusiembra, getString(R.string.twoplayer_name), pos + 1));
            }
        });
    }

    @Override
    public int pickCpuMove(String cup) {
        return Integer.valueOf(cup);
    }

    @Override
    public void showCpuTurn() {

        // The flag flips on every call, even after the game ends; only the message shown depends
        // on gameOver.
        cpuTurnActive = !cpuTurnActive;

        if (!game.gameOver) {
            if (cpuTurnActive) {
                messageText.setText(getString(R.string.msg_cputurn, "Player2"));
            } else {
                messageText.setText(getString(R.string.msg_cputurn, GameUtils.userName));
            }

            messageText.setVisibility(View.VISIBLE);
            messageText.startAnimation(alphaAnim);
        }
    }

    @Override
    public void showResult() {

        // An outcome other than these three sets no text.
        if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {

            logText.setText(getString(R.string.gana_humano, GameUtils.userName));
            messageText.setText(getString(R.string.msg_playerwin, GameUtils.userName));
        } else if (game.outcome == Match.Outcome.EP_GANA_MAQUINA) {

            logText.setText(getString(R.string.gana_maquina, getString(R.string.twoplayer_name)));
            messageText.setText(getString(R.string.msg_playerwin, getString(R.string.twoplayer_name)));
        } else if (game.outcome == Match.Outcome.EP_EMPATE) {

            logText.setText(getString(R.string.gana_empate));
            messageText.setText(getString(R.string.msg_draw));
        }
    }

    @Override
    public void saveProgress() {
        // no hacemos nada
    }
}
