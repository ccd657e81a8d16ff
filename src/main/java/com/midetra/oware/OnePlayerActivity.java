/*
 * Runs one Oware game between the player and the computer on an Android screen, then records the
 * result. A tap on one of the six player holes goes to onHoleClicked, which asks Match to sow and
 * replays the changed cells through MoveAnimationTask. Meanwhile CpuTurnTask picks the computer's
 * reply in the background and replays it once the player's animation is done. The two tasks take
 * turns through the shared cpuTurnActive flag, and both stop early on the destroyed flag that
 * onDestroy sets. When Match reports the game over, an end-phase MoveAnimationTask sweeps the
 * remaining seeds, then onGameEnded shows the result and saveProgress writes stars, awards, level
 * and difficulty to SharedPreferences and to MainActivity's static fields. Only after that can a
 * tap or a back press close the screen and hand the star and level data back to the caller.
 */
package com.midetra.oware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midetra.oware.clases.GCasilla;

import app.emoji.Board;
import app.emoji.Cell;
import app.emoji.GameUtils;
import app.emoji.Match;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The UI methods here run on the main thread, but the two tasks' doInBackground bodies do not.
 * From there, screen changes go through publishProgress, or through the Runnable that
 * showCpuSowing posts.
 */
public class OnePlayerActivity extends Activity {

	// Animations and layout references
	public Animation alphaAnim;
	/**
	 * alphaAnim plays with each turn message, while fadeInAnim plays only with the final result in
	 * onGameEnded.
	 */
	public Animation fadeInAnim;
	public LinearLayout boardLayout;
	public LinearLayout headerLayout;
	public LinearLayout menuLayout;
	public AdView adView;

	// Text views
	public TextView homeComputerText;
	public TextView homePlayerText;
	public TextView computerText1;
	public TextView computerText2;
	public TextView computerText3;
	public TextView computerText4;
	public TextView computerText5;
	public TextView computerText6;
	public TextView playerText1;
	public TextView playerText2;
	public TextView playerText3;
	public TextView playerText4;
	public TextView playerText5;
	public TextView playerText6;

	/**
	 * Row 0 is the computer's side and row 1 the player's. Indexes 0 to 5 are holes and index 6 is
	 * that side's home, the same layout game.board.seeds has when saveProgress and setBoardTheme
	 * read it.
	 */
	public TextView[][] holeTexts;
	/**
	 * Same two-by-seven layout as holeTexts, holding the hole images; setHoleSeeds and
	 * setHomeSeeds push seed counts into these.
	 */
	public GCasilla[][] holeViews;

	public GCasilla computerHole1;
	public GCasilla computerHole2;
	public GCasilla computerHole3;
	public GCasilla computerHole4;
	public GCasilla computerHole5;
	public GCasilla computerHole6;
	public GCasilla computerHome;
	public GCasilla playerHole1;
	public GCasilla playerHole2;
	public GCasilla playerHole3;
	public GCasilla playerHole4;
	public GCasilla playerHole5;
	public GCasilla playerHole6;
	public GCasilla playerHome;
	public TextView logText;
	public TextView messageText;
	/**
	 * saveProgress sets this and previousStars only when a win beats the stored star digit for the
	 * level, and both go back to the caller as intent extras; otherwise both stay 0.
	 */
	public int totalStars;
	public int previousStars;
	/**
	 * The difficulty and level being played, both read from the launching intent; gameLevel below
	 * is the progress level copied from MainActivity.gameLevel, which saveProgress moves on only
	 * when it equals level.
	 */
	public DificultadActivity.Level difficulty;
	public int level;
	// Gameplay state
	public MediaPlayer chopSound;
	public MediaPlayer punchSound;
	/**
	 * These references exist so onDestroy can cancel the tasks. Each new run overwrites the field,
	 * so only the latest task of each kind gets cancelled.
	 */
	public MoveAnimationTask moveTask = null;
	public CpuTurnTask cpuTask = null;
	public int gameLevel;
	/**
	 * Set true only at the end of onGameEnded, after saveProgress; unlike game.gameOver it means
	 * the result has been shown and saved, and both exit paths require it.
	 */
	public boolean gameOver = false;
	/**
	 * Handshake between the two tasks: showCpuTurn sets it when the player's animation ends,
	 * letting CpuTurnTask show its move, and CpuTurnTask.onPostExecute clears it. While it is
	 * true, taps are ignored and a new move animation waits.
	 */
	public boolean cpuTurnActive = false;
	/**
	 * Passed as the first argument to the Match constructor in onCreate.
	 */
	public int moveTimeLimit = 10000;
	/**
	 * Set first thing in onDestroy; every background loop checks it and returns null, and a null
	 * result makes onPostExecute do nothing.
	 */
	public boolean destroyed = false;
	/**
	 * Sent back as the "animar" extra: 0 when nothing advanced, 4 when a level was passed, 5 when
	 * the tenth level was passed and the difficulty went up.
	 */
	public int animateFlag;

	public Match game;
	public Context appContext;
	public ImageView chatIcon;
	public ImageView surrenderIcon;
	public ImageView replayIcon;
	public SharedPreferences preferences;

	// --- Game progression ---
	public void runEndGameMoves() {
		// Called after whichever move ended the match; while the match is still running it does
		// nothing. The surrender icon is hidden only for a decided outcome, and the sweep runs in
		// every case.
		if (game.gameOver) {
			Match.Outcome ep = game.outcome;
			if (ep == Match.Outcome.EP_GANA_HUMANO || ep == Match.Outcome.EP_GANA_MAQUINA || ep == Match.Outcome.EP_EMPATE) {
				surrenderIcon.setVisibility(View.GONE);
			}
			moveTask = new MoveAnimationTask();
			moveTask.endPhase = true;
			// With endPhase set the task builds its own list and ignores its argument, so an empty
			// array is enough.
			moveTask.execute(new ArrayList[0]);
		}
	}

	/**
	 * slot is the player's hole, 0 to 5, as passed by the six click listeners. A tap does nothing
	 * once the match is over, while the computer's turn is on screen, when Match says it isn't the
	 * player's turn, or when sowAt rejects the hole.
	 */
	public void onHoleClicked(int slot) {
		try {
			if (!game.gameOver && !cpuTurnActive && game.currentPlayer == Board.PlayerType.TP_HUMANO) {
				if (game.sowAt(slot, logText, Board.PlayerType.TP_HUMANO)) {
					// The player's animation replays this copied list rather than
					// game.selectedCells, which CpuTurnTask reads again after pickCpuMove.
					ArrayList<Cell> moves = new ArrayList<Cell>();
					for (int i = 0; i < game.selectedCells.size(); i++) {
						moves.add(new Cell(game.selectedCells.get(i)));
					}
					// Started right away. It computes its move while the player's animation runs,
					// then waits on cpuTurnActive before showing anything.
					moveTask = new MoveAnimationTask();
					moveTask.execute(new ArrayList[]{moves});
					if (!game.gameOver) {
						cpuTask = new CpuTurnTask();
						cpuTask.execute(new String[]{""});
					} else {
						// When the player's own move ends the match, no computer task starts and
						// the end-phase sweep is launched instead.
						runEndGameMoves();
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the move is dropped, so a failing tap just has no further effect.
			e.getMessage();
		}
	}

	/**
	 * Called once from onGameEnded. It awards stars only for a win, then moves level and
	 * difficulty on when the level played is the current progress level. Every change goes through
	 * one editor, which is committed at the end.
	 */
	public void saveProgress() {
		int total;
		DificultadActivity.Level mode;
		SharedPreferences.Editor editPref = this.preferences.edit();
		if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {
			// Stars are read from the computer's home, row 0 index 6. For example, 10 seeds there
			// fall in the 8-to-13 band and give 3 stars, while 21 or more give 1.
			int computerSeeds = game.board.seeds[0][6];
			// The fewer seeds the computer stored, the more stars
			if (computerSeeds <= 2) {
				total = 5;
			} else if (computerSeeds <= 7) {
				total = 4;
			} else if (computerSeeds <= 13) {
				total = 3;
			} else if (computerSeeds <= 20) {
				total = 2;
			} else {
				total = 1;
			}
			// starsString holds 30 digit characters, ten per difficulty in the order easy, normal,
			// hard. Character level-1 of a block is that level's best star count.
			String auxFacil = MainActivity.starsString.substring(0, 10);
			String auxNormal = MainActivity.starsString.substring(10, 20);
			String auxDificil = MainActivity.starsString.substring(20);
			int diff = this.difficulty.value;
			// The block starts at difficulty.value times 10; for example, value 1 reads characters
			// 10 to 19.
			StringBuilder myStringAux = new StringBuilder(MainActivity.starsString.substring(diff * 10, diff * 10 + 10));
			// Only a result better than the stored digit counts. With a stored '3', a 4-star win
			// updates it, but a 3-star win changes nothing here.
			if (total > Character.getNumericValue(myStringAux.charAt(this.level - 1))) {
				this.totalStars = total;
				this.previousStars = Character.getNumericValue(myStringAux.charAt(this.level - 1));
				// Adding 48 turns the count 1 to 5 into its digit character, so 4 becomes '4'.
				myStringAux.setCharAt(this.level - 1, (char) (total + 48));
				// The rebuild puts the updated block back in its place and keeps the other two
				// blocks as they were read above.
				String estrellasAux = "";
				if (this.difficulty == DificultadActivity.Level.NIVEL_FACIL) {
					for (int i = 0; i < 10; i++) {
						estrellasAux = new StringBuilder(String.valueOf(estrellasAux)).append(Character.getNumericValue(myStringAux.charAt(i))).toString();
					}
					estrellasAux = new StringBuilder(String.valueOf(estrellasAux)).append(auxNormal).append(auxDificil).toString();
				} else if (this.difficulty == DificultadActivity.Level.NIVEL_NORMAL) {
					String myTemp = auxFacil;
					for (int i = 0; i < 10; i++) {
						myTemp = new StringBuilder(String.valueOf(myTemp)).append(Character.getNumericValue(myStringAux.charAt(i))).toString();
					}
					estrellasAux = new StringBuilder(String.valueOf(myTemp)).append(auxDificil).toString();
				} else if (this.difficulty == DificultadActivity.Level.NIVEL_DIFICIL) {
					estrellasAux = new StringBuilder(String.valueOf(auxFacil)).append(auxNormal).toString();
					for (int i = 0; i < 10; i++) {
						estrellasAux = new StringBuilder(String.valueOf(estrellasAux)).append(Character.getNumericValue(myStringAux.charAt(i))).toString();
					}
				}
				MainActivity.starsString = estrellasAux;
				editPref.putString("numeroEstrellas", estrellasAux);
				// The updated block replaces the matching stale copy, so the sum below includes
				// the new digit.
				if (this.difficulty == DificultadActivity.Level.NIVEL_DIFICIL) {
					auxDificil = myStringAux.toString();
				} else if (this.difficulty == DificultadActivity.Level.NIVEL_NORMAL) {
					auxNormal = myStringAux.toString();
				} else {
					auxFacil = myStringAux.toString();
				}
				// Sums all 30 digits, at most 150 with five stars everywhere. For example, a first
				// 4-star win with nothing else stored gives 4.
				int Sum = 0;
				for (int i = 0; i < 10; i++) {
					int auxF = Character.getNumericValue(auxFacil.charAt(i));
					int auxN = auxF + Character.getNumericValue(auxNormal.charAt(i));
					Sum += auxN + Character.getNumericValue(auxDificil.charAt(i));
				}
				// Awards are checked only when the new sum beats the recorded total. Each award is
				// granted at most once, since its preference flag must still be false, and a toast
				// is shown for it.
				if (Sum > MainActivity.totalStars) {
					MainActivity.totalStars = Sum;
					editPref.putInt("totalStars", Sum);
					LogrosActivity.AwardId awardTypeAux = LogrosActivity.AwardId.AWARD_5_STARS;
					int numStarSum = LogrosActivity.AwardId.threshold(awardTypeAux);
					if (Sum >= numStarSum && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_5star_titulo)}), Toast.LENGTH_SHORT).show();
					}
					LogrosActivity.AwardId awardTypeAux2 = LogrosActivity.AwardId.AWARD_25_STARS;
					int numStarSum2 = LogrosActivity.AwardId.threshold(awardTypeAux2);
					if (Sum >= numStarSum2 && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux2), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux2), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_25star_titulo)}), Toast.LENGTH_SHORT).show();
					}
					LogrosActivity.AwardId awardTypeAux3 = LogrosActivity.AwardId.AWARD_50_STARS;
					int numStarSum3 = LogrosActivity.AwardId.threshold(awardTypeAux3);
					if (Sum >= numStarSum3 && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux3), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux3), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_50star_titulo)}), Toast.LENGTH_SHORT).show();
					}
					LogrosActivity.AwardId awardTypeAux4 = LogrosActivity.AwardId.AWARD_75_STARS;
					int numStarSum4 = LogrosActivity.AwardId.threshold(awardTypeAux4);
					if (Sum >= numStarSum4 && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux4), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux4), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_75star_titulo)}), Toast.LENGTH_SHORT).show();
					}
					LogrosActivity.AwardId awardTypeAux5 = LogrosActivity.AwardId.AWARD_100_STARS;
					int numStarSum5 = LogrosActivity.AwardId.threshold(awardTypeAux5);
					if (Sum >= numStarSum5 && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux5), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux5), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_100star_titulo)}), Toast.LENGTH_SHORT).show();
					}
					LogrosActivity.AwardId awardTypeAux6 = LogrosActivity.AwardId.AWARD_150_STARS;
					int numStarSum6 = LogrosActivity.AwardId.threshold(awardTypeAux6);
					if (Sum >= numStarSum6 && !this.preferences.getBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux6), false)) {
						editPref.putBoolean(LogrosActivity.AwardId.prefKey(awardTypeAux6), true);
						Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_150star_titulo)}), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// mode keeps the difficulty in force before any change below. Replaying an earlier level,
		// or a level at another difficulty, can still raise its stars above but never advances
		// progress.
		if (this.level == this.gameLevel && this.difficulty == (mode = MainActivity.difficulty)) {
			if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {
				// A win moves on one level. From level 10 it wraps to level 1, sets the flag to 5
				// and steps the difficulty from easy to normal, normal to hard, or hard to
				// finished, granting the matching award.
				this.gameLevel++;
				this.animateFlag = 4;
				if (this.gameLevel > 10) {
					this.gameLevel = 1;
					this.animateFlag = 5;
					DificultadActivity.Level level2 = MainActivity.difficulty;
					if (level2 == mode) {
						if (level2 == DificultadActivity.Level.NIVEL_FACIL) {
							MainActivity.difficulty = DificultadActivity.Level.NIVEL_NORMAL;
							Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_1titulo)}), Toast.LENGTH_SHORT).show();
							editPref.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_FACIL), true);
						} else if (MainActivity.difficulty == DificultadActivity.Level.NIVEL_NORMAL) {
							MainActivity.difficulty = DificultadActivity.Level.NIVEL_DIFICIL;
							Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_2titulo)}), Toast.LENGTH_SHORT).show();
							editPref.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_NORMAL), true);
						} else if (MainActivity.difficulty == DificultadActivity.Level.NIVEL_DIFICIL) {
							MainActivity.difficulty = DificultadActivity.Level.NIVEL_SUPERADO;
							Toast.makeText(this, getString(R.string.awards_unlock, new Object[]{getString(R.string.awards_3titulo)}), Toast.LENGTH_SHORT).show();
							editPref.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_DIFICIL), true);
						}
						editPref.putInt("nivelDificultad", MainActivity.difficulty.value);
					}
				}
			}
			// Also reached on a loss, in which case the unchanged gameLevel is written back.
			MainActivity.gameLevel = this.gameLevel;
			editPref.putInt("nivelJuego", this.gameLevel);
		}
		// commit writes the stars, awards and progress synchronously before the screen can be
		// left.
		editPref.commit();
	}

	/**
	 * Replays one list of cells on the hole views, one every 500 ms, after a one-second highlight
	 * of the sown hole. With endPhase set it instead builds the final sweep itself and skips both
	 * the highlight and the wait for the computer.
	 */
	public class MoveAnimationTask extends AsyncTask<ArrayList<Cell>, Cell, Object> {
		/**
		 * Cleared after the first cell is drawn, so only the first hole of a run gets its plain
		 * image back.
		 */
		public boolean firstHole;
		public boolean endPhase;

		public MoveAnimationTask() {
			this.firstHole = true;
			this.endPhase = false;
		}

		@Override
		public Object doInBackground(ArrayList<Cell>... p) {
			// A task started after onDestroy ends at once with null, so onPostExecute does
			// nothing.
			if (OnePlayerActivity.this.destroyed) {
				return null;
			}
			this.firstHole = true;
			ArrayList<Cell> selectedMoves = new ArrayList<Cell>();
			if (this.endPhase) {
				// Once the game is over, sweep the seeds left in every hole
				Match match = OnePlayerActivity.this.game;
				selectedMoves = new ArrayList<Cell>();
				// The sweep runs only when Match has also set evaluated. Otherwise the list stays
				// empty and the task goes straight to onGameEnded.
				if (match.gameOver && match.evaluated) {
					int machineSeeds = match.board.countSeeds(Board.PlayerType.TP_MAQUINA);
					int humanSeeds = match.board.countSeeds(Board.PlayerType.TP_HUMANO);
					// Sides are taken as fromIndex(0), then fromIndex(1), holes 0 to 5 each. Only
					// non-empty holes add their collectSeeds cells, and homes are never swept.
					if (machineSeeds > 0 || humanSeeds > 0) {
						for (int pit = 0; pit < 2; pit++) {
							Board.PlayerType player = Board.PlayerType.fromIndex(pit);
							for (int pos = 0; pos < 6; pos++) {
								Board board = match.board;
								if (board.seeds[player.index][pos] != 0) {
									selectedMoves.addAll(board.collectSeeds(pit, pos, true));
								}
							}
						}
					}
				}
			} else if (!this.endPhase) {
				selectedMoves = p[0];
			}
			// An empty list skips all animation but still returns "", so onPostExecute still runs.
			if (selectedMoves.size() > 0) {
				if (!this.endPhase) {
					// While the computer's turn is on screen, a normal replay waits here, checking
					// every 10 ms; cancel ends the wait and destruction aborts.
					while (OnePlayerActivity.this.cpuTurnActive) {
						if (isCancelled()) {
							break;
						}
						if (OnePlayerActivity.this.destroyed) {
							return null;
						}
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
						}
					}
				}
				if (!OnePlayerActivity.this.destroyed) {
					if (!this.endPhase) {
						// Highlight the hole being sown
						publishProgress(new Cell[]{new Cell(-1, selectedMoves.get(0).position, -1, Cell.CellType.RECOLECTAR)});
						try {
							// A one-second pause lets the highlight show before the seeds move.
							Thread.sleep(1000L);
						} catch (InterruptedException e2) {
						}
					}
					if (!OnePlayerActivity.this.destroyed) {
						int i = 0;
						while (i < selectedMoves.size()) {
							// Holds the same lock onDestroy takes to release the sound players, so
							// the destroyed check and the publish happen together.
							synchronized (OnePlayerActivity.this.appContext) {
								if (!OnePlayerActivity.this.destroyed) {
									publishProgress(new Cell[]{selectedMoves.get(i)});
									if (!OnePlayerActivity.this.destroyed) {
									} else {
										return null;
									}
								} else {
									return null;
								}
							}
							// An interrupted sleep, such as from cancel(true), still advances i.
							// It only cuts one pause short, and the destroyed checks end the loop.
							try {
								Thread.sleep(500L);
								i++;
							} catch (InterruptedException e3) {
								i++;
							}
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
			// Any non-null result counts as a completed run for onPostExecute.
			return "";
		}

		@Override
		public void onPostExecute(Object o) {
			// A null result means the activity was destroyed and nothing happens. A normal run
			// hands over to the computer through showCpuTurn, and an end-phase run finishes the
			// game.
			if (o != null) {
				if (!this.endPhase) {
					OnePlayerActivity.this.showCpuTurn();
					return;
				}
				OnePlayerActivity.this.onGameEnded();
			}
		}

		/**
		 * After cancel, AsyncTask calls this instead of onPostExecute, so a cancelled run never
		 * changes the turn or ends the game.
		 */
		@Override
		public void onCancelled() {
		}

		@Override
		public void onProgressUpdate(Cell... cell) {
			// Runs on the main thread for each published cell. Row j and position i name the hole,
			// seeds is its new count, and type picks the sound and the collection animation.
			int j = cell[0].row;
			int i = cell[0].position;
			Cell.CellType type = cell[0].type;
			// A cell with row and seeds both -1 is the highlight marker. Only the player's row (1)
			// gets the hover image, and no counter or sound is touched.
			if (j == -1 && cell[0].seeds == -1) {
				OnePlayerActivity.this.holeViews[1][cell[0].position].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.hueco_hover));
				return;
			}
			// The counter text is set before the image, so the number updates even when the image
			// step below is skipped.
			OnePlayerActivity.this.holeTexts[j][i].setText(String.valueOf(cell[0].seeds));
			// NORMAL cells chop, while RECOLECTAR and CASA cells punch; other types play nothing.
			// Exceptions from start, such as on a released player, are ignored.
			if (MainActivity.soundOn) {
				try {
					if (type == Cell.CellType.NORMAL) {
						OnePlayerActivity.this.chopSound.start();
					} else if (type == Cell.CellType.RECOLECTAR || type == Cell.CellType.CASA) {
						OnePlayerActivity.this.punchSound.start();
					}
				} catch (Exception e) {
				}
			}
			if (i < 6) {
				// Only the run's first cell puts the plain image back on the hole it names, which
				// clears a hover highlight when that cell is the highlighted hole.
				if (this.firstHole) {
					OnePlayerActivity.this.holeViews[j][i].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.hueco));
					this.firstHole = false;
				}
				OnePlayerActivity.this.setHoleSeeds(j, i, cell[0].seeds);
			} else if (i == 6) {
				OnePlayerActivity.this.setHomeSeeds(j, i, cell[0].seeds);
			}
			// A collection that leaves the hole at zero swaps in the recolectar_plata image and
			// starts it. The cast requires that drawable to be an AnimationDrawable.
			if (type == Cell.CellType.RECOLECTAR && cell[0].seeds == 0) {
				OnePlayerActivity.this.holeViews[j][i].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.recolectar_plata));
				AnimationDrawable frameAnimation = (AnimationDrawable) OnePlayerActivity.this.holeViews[j][i].getDrawable();
				frameAnimation.start();
			}
		}
	}

	/**
	 * Picks the computer's move in the background and replays it. Unlike MoveAnimationTask, it
	 * highlights row 0 and reads its cells directly from game.selectedCells.
	 */
	public class CpuTurnTask extends AsyncTask<String, Cell, Object> {
		public boolean firstHole;

		public CpuTurnTask() {
			this.firstHole = true;
		}

		@Override
		public Object doInBackground(String... strings) {
			if (OnePlayerActivity.this.destroyed) {
				return null;
			}
			this.firstHole = true;
			// The search runs here, off the main thread, while the player's animation is still
			// playing; the string argument is passed through unused.
			int cpuPosicion = OnePlayerActivity.this.pickCpuMove(strings[0]);
			// A negative position skips all animation. onPostExecute still clears cpuTurnActive
			// and either hands the turn back or starts the end phase.
			if (cpuPosicion < 0) {
				return "";
			}
			OnePlayerActivity.this.onCpuTurnStart();
			// Wait until the player's sowing animation has finished
			while (true) {
				// Only showCpuTurn, in the move task's onPostExecute, sets the flag, so this loop
				// ends once the player's animation has fully played. Cancel also ends it.
				if (OnePlayerActivity.this.cpuTurnActive) {
					break;
				}
				if (isCancelled()) {
					break;
				}
				if (OnePlayerActivity.this.destroyed) {
					return null;
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}
			// Posts the log text to the main thread, since this runs in the background.
			OnePlayerActivity.this.showCpuSowing(cpuPosicion);
			publishProgress(new Cell[]{new Cell(-1, cpuPosicion, -1, Cell.CellType.RECOLECTAR)});
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e2) {
			}
			if (!OnePlayerActivity.this.destroyed) {
				int i = 0;
				// Reads game.selectedCells afresh on each pass, so the list must stay unchanged
				// until this replay ends.
				while (i < OnePlayerActivity.this.game.selectedCells.size()) {
					synchronized (OnePlayerActivity.this.appContext) {
						if (!OnePlayerActivity.this.destroyed) {
							publishProgress(new Cell[]{OnePlayerActivity.this.game.selectedCells.get(i)});
							if (!OnePlayerActivity.this.destroyed) {
							} else {
								return null;
							}
						} else {
							return null;
						}
					}
					try {
						Thread.sleep(500L);
						i++;
					} catch (InterruptedException e3) {
						i++;
					}
				}
				return "";
			}
			return null;
		}

		@Override
		public void onPostExecute(Object o) {
			if (o != null) {
				// Clearing the flag lets onHoleClicked accept taps again and lets a waiting move
				// task go on.
				OnePlayerActivity.this.cpuTurnActive = false;
				if (!OnePlayerActivity.this.game.gameOver) {
					OnePlayerActivity.this.showPlayerTurn();
					OnePlayerActivity.this.messageText.setText(OnePlayerActivity.this.getString(R.string.msg_yourturn));
					OnePlayerActivity.this.messageText.setVisibility(View.VISIBLE);
					OnePlayerActivity.this.messageText.startAnimation(OnePlayerActivity.this.alphaAnim);
					return;
				}
				// When the computer's move ended the match, the end-phase sweep starts instead of
				// the turn prompt.
				OnePlayerActivity.this.runEndGameMoves();
			}
		}

		/**
		 * After cancel this runs instead of onPostExecute, so cpuTurnActive stays as it was.
		 */
		@Override
		public void onCancelled() {
		}

		@Override
 		public void onProgressUpdate(Cell... cell) {
 			// Same drawing rules as MoveAnimationTask.onProgressUpdate, except that the highlight
 			// marker lights a hole in the computer's row 0.
 			int j = cell[0].row;
 			int i = cell[0].position;
 			Cell.CellType type = cell[0].type;
 			if (j == -1 && cell[0].seeds == -1) {
 				OnePlayerActivity.this.holeViews[0][cell[0].position].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.hueco_hover));
 				return;
 			}
 			OnePlayerActivity.this.holeTexts[j][i].setText(String.valueOf(cell[0].seeds));
 			if (MainActivity.soundOn) {
 				try {
 					if (type == Cell.CellType.NORMAL) {
 						OnePlayerActivity.this.chopSound.start();
 					} else if (type == Cell.CellType.RECOLECTAR || type == Cell.CellType.CASA) {
 						OnePlayerActivity.this.punchSound.start();
 					}
 				} catch (Exception e) {
 				}
 			}
 			if (i < 6) {
 				// The first drawn cell resets its hole's image, clearing the highlight on the
 				// computer hole that was sown.
 				if (this.firstHole) {
 					OnePlayerActivity.this.holeViews[j][i].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.hueco));
 					this.firstHole = false;
 				}
 				OnePlayerActivity.this.setHoleSeeds(j, i, cell[0].seeds);
 			} else if (i == 6) {
 				OnePlayerActivity.this.setHomeSeeds(j, i, cell[0].seeds);
 			}
 			if (type == Cell.CellType.RECOLECTAR && cell[0].seeds == 0) {
 				OnePlayerActivity.this.holeViews[j][i].setImageDrawable(OnePlayerActivity.this.getResources().getDrawable(R.drawable.recolectar_plata));
 				AnimationDrawable frameAnimation = (AnimationDrawable) OnePlayerActivity.this.holeViews[j][i].getDrawable();
 				frameAnimation.start();
 			}
 		}
 	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oneplayer);
        GameUtils.lastClickTime = 0;
        this.gameOver = false;
        this.appContext = getApplicationContext();
        this.totalStars = 0;
        this.previousStars = 0;
        this.animateFlag = 0;
        this.destroyed = false;

        Intent i = getIntent();
        // Missing extras fall back to level 1 and difficulty value 0.
        this.level = i.getIntExtra("nivel", 1);
        this.difficulty = DificultadActivity.Level.fromValue(i.getIntExtra("nivelDificultadEntra", 0));
        this.gameLevel = MainActivity.gameLevel;
        this.preferences = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());

        // The match must exist before setBoardTheme, which fills every counter from game.board.
        this.game = new Match(this.moveTimeLimit, Board.PlayerType.TP_HUMANO, this, this.preferences);
        // Search depth grows with the level and the difficulty
        DificultadActivity.Level nivelDificultadIA = this.difficulty;
        // Depth is half the level, rounded down, plus 2 for normal or 4 for hard. For example,
        // level 7 on hard gives 3 + 4 = 7, and level 1 on easy gives 0.
        int dificultad = (this.level - 1) / 2;
        if (nivelDificultadIA == DificultadActivity.Level.NIVEL_NORMAL) {
            dificultad += 2;
        } else if (nivelDificultadIA == DificultadActivity.Level.NIVEL_DIFICIL) {
            dificultad += 4;
        }
        // Guards against a level below 1: level -1 gives (-2)/2 = -1, which is raised to 0.
        if (dificultad < 0) {
            dificultad = 0;
        }
        // maxDepth is static, so it applies to every Match until the next game sets it.
        Match.maxDepth = dificultad;
        this.logText = (TextView) findViewById(R.id.tvLogPlayer);
        this.chatIcon = (ImageView) findViewById(R.id.ivChats);
        this.chatIcon.setVisibility(View.INVISIBLE);
        this.surrenderIcon = (ImageView) findViewById(R.id.ivSurrender);
        this.surrenderIcon.setVisibility(View.GONE);
        this.replayIcon = (ImageView) findViewById(R.id.ivReplay);
        this.replayIcon.setVisibility(View.GONE);
        this.boardLayout = (LinearLayout) findViewById(R.id.tablero_view);
        this.headerLayout = (LinearLayout) findViewById(R.id.top_header);
        // The header stays hidden while GameUtils.paused is set.
        if (GameUtils.paused) {
            this.headerLayout.setVisibility(View.GONE);
        }
        this.menuLayout = (LinearLayout) findViewById(R.id.bottom_menu);
        this.homeComputerText = (TextView) findViewById(R.id.textHomeComputer);
        this.homePlayerText = (TextView) findViewById(R.id.textHomePlayer);
        this.computerText1 = (TextView) findViewById(R.id.TextComputer1);
        this.computerText2 = (TextView) findViewById(R.id.TextComputer2);
        this.computerText3 = (TextView) findViewById(R.id.TextComputer3);
        this.computerText4 = (TextView) findViewById(R.id.TextComputer4);
        this.computerText5 = (TextView) findViewById(R.id.TextComputer5);
        this.computerText6 = (TextView) findViewById(R.id.TextComputer6);
        this.playerText1 = (TextView) findViewById(R.id.TextPlayer1);
        this.playerText2 = (TextView) findViewById(R.id.TextPlayer2);
        this.playerText3 = (TextView) findViewById(R.id.TextPlayer3);
        this.playerText4 = (TextView) findViewById(R.id.TextPlayer4);
        this.playerText5 = (TextView) findViewById(R.id.TextPlayer5);
        this.playerText6 = (TextView) findViewById(R.id.TextPlayer6);
        this.computerHole1 = (GCasilla) findViewById(R.id.ivComputer1Hueco);
        this.computerHole2 = (GCasilla) findViewById(R.id.ivComputer2Hueco);
        this.computerHole3 = (GCasilla) findViewById(R.id.ivComputer3Hueco);
        this.computerHole4 = (GCasilla) findViewById(R.id.ivComputer4Hueco);
        this.computerHole5 = (GCasilla) findViewById(R.id.ivComputer5Hueco);
        this.computerHole6 = (GCasilla) findViewById(R.id.ivComputer6Hueco);
        this.computerHome = (GCasilla) findViewById(R.id.ivComputerHome);
        this.playerHole1 = (GCasilla) findViewById(R.id.ivPlayer1Hueco);
        this.playerHole2 = (GCasilla) findViewById(R.id.ivPlayer2Hueco);
        this.playerHole3 = (GCasilla) findViewById(R.id.ivPlayer3Hueco);
        this.playerHole4 = (GCasilla) findViewById(R.id.ivPlayer4Hueco);
        this.playerHole5 = (GCasilla) findViewById(R.id.ivPlayer5Hueco);
        this.playerHole6 = (GCasilla) findViewById(R.id.ivPlayer6Hueco);
        this.playerHome = (GCasilla) findViewById(R.id.ivPlayerHome);
        // Each hole is colored by level, and the homes are also marked large and start with a
        // count of 0 until setBoardTheme fills them.
        this.computerHole1.setColor(this.level);
        this.computerHole2.setColor(this.level);
        this.computerHole3.setColor(this.level);
        this.computerHole4.setColor(this.level);
        this.computerHole5.setColor(this.level);
        this.computerHole6.setColor(this.level);
        this.computerHome.setColor(this.level);
        this.computerHome.isLarge = true;
        this.computerHome.seedCount = 0;
        this.playerHole1.setColor(this.level);
        this.playerHole2.setColor(this.level);
        this.playerHole3.setColor(this.level);
        this.playerHole4.setColor(this.level);
        this.playerHole5.setColor(this.level);
        this.playerHole6.setColor(this.level);
        this.playerHome.setColor(this.level);
        this.playerHome.isLarge = true;
        this.playerHome.seedCount = 0;
        this.messageText = (TextView) findViewById(R.id.ivMensajes);
        this.messageText.setVisibility(View.INVISIBLE);
        this.alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        this.fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Typeface peace_sans = Typeface.createFromAsset(getAssets(), "Wide Latin.ttf");
        this.messageText.setTypeface(peace_sans);
        // Fills the two lookup tables the tasks and setBoardTheme index by [row][position].
        this.holeTexts = new TextView[2][];
        this.holeTexts[0] = new TextView[7];
        this.holeTexts[1] = new TextView[7];
        this.holeTexts[0][0] = this.computerText1;
        this.holeTexts[0][1] = this.computerText2;
        this.holeTexts[0][2] = this.computerText3;
        this.holeTexts[0][3] = this.computerText4;
        this.holeTexts[0][4] = this.computerText5;
        this.holeTexts[0][5] = this.computerText6;
        this.holeTexts[0][6] = this.homeComputerText;
        this.holeTexts[1][0] = this.playerText1;
        this.holeTexts[1][1] = this.playerText2;
        this.holeTexts[1][2] = this.playerText3;
        this.holeTexts[1][3] = this.playerText4;
        this.holeTexts[1][4] = this.playerText5;
        this.holeTexts[1][5] = this.playerText6;
        this.holeTexts[1][6] = this.homePlayerText;
        this.holeViews = new GCasilla[2][];
        this.holeViews[0] = new GCasilla[7];
        this.holeViews[1] = new GCasilla[7];
        this.holeViews[0][0] = this.computerHole1;
        this.holeViews[0][1] = this.computerHole2;
        this.holeViews[0][2] = this.computerHole3;
        this.holeViews[0][3] = this.computerHole4;
        this.holeViews[0][4] = this.computerHole5;
        this.holeViews[0][5] = this.computerHole6;
        this.holeViews[0][6] = this.computerHome;
        this.holeViews[1][0] = this.playerHole1;
        this.holeViews[1][1] = this.playerHole2;
        this.holeViews[1][2] = this.playerHole3;
        this.holeViews[1][3] = this.playerHole4;
        this.holeViews[1][4] = this.playerHole5;
        this.holeViews[1][5] = this.playerHole6;
        this.holeViews[1][6] = this.playerHome;
        // An OutOfMemoryError while loading the themed background is swallowed, so the screen
        // still opens, possibly with the theme and counters only partly applied.
        try {
            setBoardTheme(level);
        } catch (OutOfMemoryError e) {
        }
        this.logText.setText(getString(R.string.msg_inicio));
        // The six holes map to slots 0 to 5. Each touch listener forwards the event and returns
        // false, so the click still fires, and after the game ends a tap on a hole closes the
        // screen like a tap anywhere else.
        this.playerHole1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco1");
                OnePlayerActivity.this.onHoleClicked(0);
            }
        });
        this.playerHole1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        this.playerHole2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco2");
                OnePlayerActivity.this.onHoleClicked(1);
            }
        });
        this.playerHole2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        this.playerHole3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco3");
                OnePlayerActivity.this.onHoleClicked(2);
            }
        });
        this.playerHole3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        this.playerHole4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco4");
                OnePlayerActivity.this.onHoleClicked(3);
            }
        });
        this.playerHole4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        this.playerHole5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco5");
                OnePlayerActivity.this.onHoleClicked(4);
            }
        });
        this.playerHole5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        this.playerHole6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pit) {
                MyApplication.logButtonClick("OnePlayerActivity", "Hueco6");
                OnePlayerActivity.this.onHoleClicked(5);
            }
        });
        this.playerHole6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OnePlayerActivity.this.onTouchEvent(event);
                return false;
            }
        });
        // Both players stay alive until onDestroy releases them; onPause rewinds them in between.
        this.chopSound = MediaPlayer.create(this, R.raw.chop);
        this.punchSound = MediaPlayer.create(this, R.raw.punch);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView = (AdView) findViewById(R.id.adView);
        this.adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so loops that wake from an interrupted sleep see it and return
        // null.
        this.destroyed = true;
        if (moveTask != null) {
            // cancel(true) interrupts the task's sleep; onPostExecute is then replaced by the
            // empty onCancelled.
            moveTask.cancel(true);
        }
        if (cpuTask != null) {
            cpuTask.cancel(true);
        }
        super.onDestroy();
        // Taken so the sound players aren't released in the middle of a task's check-and-publish
        // block, which holds the same object.
        synchronized (this.appContext) {
            this.chopSound.release();
            this.punchSound.release();
            if (this.adView != null) {
                this.adView.destroy();
            }
        }
        System.gc();
    }

    @Override
    public void onPause() {
        try {
            // After stop, a MediaPlayer must be prepared again before start can play it. prepare
            // and seekTo(0) leave it ready from the beginning, and a player in the wrong state
            // just throws and is skipped.
            this.chopSound.stop();
            this.chopSound.prepare();
            this.chopSound.seekTo(0);
        } catch (IllegalStateException e) {
        } catch (IOException e2) {
        }
        try {
            this.punchSound.stop();
            this.punchSound.prepare();
            this.punchSound.seekTo(0);
        } catch (IllegalStateException e3) {
        } catch (IOException e4) {
        }
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
        // Cleared after super.onPause and set again in onResume.
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        MyApplication.inForeground = true;
    }

    /**
     * Called from CpuTurnTask's background thread, so the text change is posted to logText. pos is
     * 0-based, and the message shows pos + 1.
     */
    public void showCpuSowing(final int pos) {
        this.logText.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = OnePlayerActivity.this.logText;
                OnePlayerActivity onePlayerActivity = OnePlayerActivity.this;
                Object[] objArr = new Object[2];
                objArr[0] = onePlayerActivity.getString(R.string.cpu_name);
                objArr[1] = Integer.valueOf(pos + 1);
                textView.setText(onePlayerActivity.getString(R.string.cpusiembra, objArr));
            }
        });
    }

    /**
     * tipo is ignored. CpuTurnTask treats a negative return as having no move to show.
     */
    public int pickCpuMove(String tipo) {
        return this.game.playMachineTurn();
    }

    /**
     * Empty hook, called on CpuTurnTask's background thread once a move was found and before the
     * wait for the player's animation.
     */
    public void onCpuTurnStart() {
    }

    /**
     * Both this and setHomeSeeds pass the count to the view at [pit][idx].
     */
    public void setHoleSeeds(int pit, int idx, int count) {
        this.holeViews[pit][idx].setNumSemillas(count);
    }

    public void setHomeSeeds(int pit, int pos, int count) {
        this.holeViews[pit][pos].setNumSemillas(count);
    }

    /**
     * Shows the result and saves progress, then sets gameOver last. onTouchEvent and onBackPressed
     * need that flag, so a tap or back can leave the screen only after saveProgress has run.
     */
    public void onGameEnded() {
        // The rate-prompt counter goes up only while it lies in 0 to 7. A stored 7 becomes 8 and
        // then stays there, and negative values never change.
        if (GameUtils.ratePromptGames >= 0 && GameUtils.ratePromptGames <= 7) {
            GameUtils.ratePromptGames++;
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putInt("numpartidas_votarmarket", GameUtils.ratePromptGames);
            editor.commit();
        }
        // The result text is set before the message becomes visible and fades in.
        showResult();
        this.messageText.setVisibility(View.VISIBLE);
        this.messageText.startAnimation(this.fadeInAnim);
        saveProgress();
        this.gameOver = true;
    }

    /**
     * The flag is set even when the match is over, which keeps onHoleClicked from accepting
     * further taps.
     */
    public void showCpuTurn() {
        this.cpuTurnActive = true;
        if (!this.game.gameOver) {
            this.messageText.setText(getString(R.string.msg_cputurn, new Object[]{getString(R.string.cpu_name)}));
            this.messageText.setVisibility(View.VISIBLE);
            this.messageText.startAnimation(this.alphaAnim);
        }
    }

    /**
     * Any outcome other than these three leaves both texts unchanged.
     */
    public void showResult() {
        Match.Outcome outcome = this.game.outcome;
        if (outcome == Match.Outcome.EP_GANA_HUMANO) {
            this.logText.setText(getString(R.string.ganas_tu));
            this.messageText.setText(getString(R.string.msg_youwin));
        } else if (outcome == Match.Outcome.EP_GANA_MAQUINA) {
            this.logText.setText(getString(R.string.gana_maquina, new Object[]{getString(R.string.cpu_name)}));
            this.messageText.setText(getString(R.string.msg_youlose));
        } else if (outcome == Match.Outcome.EP_EMPATE) {
            this.logText.setText(getString(R.string.gana_empate));
            this.messageText.setText(getString(R.string.msg_draw));
        }
    }

    /**
     * Empty hook, called from CpuTurnTask.onPostExecute before the turn prompt.
     */
    public void showPlayerTurn() {
    }

    @Override
	public void onBackPressed() {
		if (this.game.gameOver) {
			// As with a tap, the screen is left only once onGameEnded has saved progress.
			if (this.gameOver) super.onBackPressed();
			return;
		}
		// While the match runs, back asks for confirmation. "No" does nothing, and "yes" forfeits.
		AlertDialog alertSalir = new AlertDialog.Builder(this).create();
		alertSalir.setButton(DialogInterface.BUTTON_POSITIVE,
		getString(R.string.dialog_si),
		new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.logButtonClick("OnePlayerActivity","SALIR BACKBUTTON");

					// Instrucciones al presionar OK
					game.forfeit();
					onGameEnded();
					OnePlayerActivity.this.setResult(RESULT_CANCELED);
					finish();
				} 
		}); 
		alertSalir.setButton(DialogInterface.BUTTON_NEGATIVE,
		getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
							// Instrucciones al presionar el boton Cancel
						} 
				}); 
		alertSalir.setMessage(getString(R.string.dialog_salirpartida_msg)); 
		alertSalir.setTitle(getString(R.string.dialog_salirpartida_tit)); 
		alertSalir.setIcon(R.drawable.ios_722); 
		alertSalir.show(); 
	}
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both flags are needed: game.gameOver alone is true during the final sweep, before the
		// result has been saved.
		if (this.game.gameOver && this.gameOver) {
			MyApplication.logButtonClick("OnePlayerActivity", "TouchJuegoTerminado");
			Intent intent = new Intent();
			// The caller gets the new and previous stars for this level, the level played, and
			// animateFlag. The stars are 0 when no record was set.
			intent.putExtra("totalEstrellas", this.totalStars);
			intent.putExtra("totalEstrellasPre", this.previousStars);
			intent.putExtra("nivelEntra", this.level);
			intent.putExtra("animar", this.animateFlag);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
   	public void onWindowFocusChanged(boolean hasFocus) {
		// Views have their laid-out size only once the window has focus, so each hole and home is
		// fitted to its current width and height here.
		this.playerHole1.fitTo(this.playerHole1.getWidth(), this.playerHole1.getHeight());
		this.playerHole2.fitTo(this.playerHole2.getWidth(), this.playerHole2.getHeight());
		this.playerHole3.fitTo(this.playerHole3.getWidth(), this.playerHole3.getHeight());
		this.playerHole4.fitTo(this.playerHole4.getWidth(), this.playerHole4.getHeight());
		this.playerHole5.fitTo(this.playerHole5.getWidth(), this.playerHole5.getHeight());
		this.playerHole6.fitTo(this.playerHole6.getWidth(), this.playerHole6.getHeight());
		this.playerHome.fitTo(this.playerHome.getWidth(), this.playerHome.getHeight());
		this.computerHole1.fitTo(this.computerHole1.getWidth(), this.computerHole1.getHeight());
		this.computerHole2.fitTo(this.computerHole2.getWidth(), this.computerHole2.getHeight());
		this.computerHole3.fitTo(this.computerHole3.getWidth(), this.computerHole3.getHeight());
		this.computerHole4.fitTo(this.computerHole4.getWidth(), this.computerHole4.getHeight());
		this.computerHole5.fitTo(this.computerHole5.getWidth(), this.computerHole5.getHeight());
		this.computerHole6.fitTo(this.computerHole6.getWidth(), this.computerHole6.getHeight());
		this.computerHome.fitTo(this.computerHome.getWidth(), this.computerHome.getHeight());
	}
	/**
	 * themeId is the level, 1 to 10. Besides the background, it sets text colors and fills every
	 * counter and hole view from board. Any other value leaves the board as it is.
	 */
	public void setBoardTheme(int themeId) {
		// Cases 1 to 10 differ in background and text color. Case 1 uses black text with a white
		// shadow; 2, 4, 5, 7, 8 and 10 use white text with a black shadow; 3, 6 and 9 share
		// fondo_tablero3 and give the computer row black text and the player row white text.
		switch(themeId){
			case 1:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero1);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					// pos runs to 6, so each side's home is filled as well as its six holes.
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colornegro));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colorblanco));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 2:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero2);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 3:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero3);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				// COMPUTER
				for (int pos = 0; pos <= 6; pos++) {
					// This case indexes seeds directly by row 0 or 1 rather than through
					// PlayerType.fromIndex.
					if (pos < 6) setHoleSeeds(0, pos, this.game.board.seeds[0][pos]);
					else if (pos == 6) setHomeSeeds(0, pos, this.game.board.seeds[0][pos]);
					 
					holeTexts[0][pos].setTextColor(getResources().getColor(R.color.colornegro));
					holeTexts[0][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colorblanco));
					int auxSemillas = this.game.board.seeds[0][pos];
					holeTexts[0][pos].setText(String.valueOf(auxSemillas));
					holeViews[0][pos].setNumSemillas(auxSemillas);
				}
				// PLAYER
				for (int pos = 0; pos <= 6; pos++) {
					if (pos < 6) setHoleSeeds(1, pos, this.game.board.seeds[1][pos]);
					else if (pos == 6) setHomeSeeds(1, pos, this.game.board.seeds[1][pos]);
					 
					holeTexts[1][pos].setTextColor(getResources().getColor(R.color.colorblanco));
					holeTexts[1][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colornegro));
					int auxSemillas = this.game.board.seeds[1][pos];
					holeTexts[1][pos].setText(String.valueOf(auxSemillas));
					holeViews[1][pos].setNumSemillas(auxSemillas);
				}
				break;
			case 4:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero4);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 5:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero5);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 6:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero3);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				// COMPUTER
				for (int pos = 0; pos <= 6; pos++) {
					if (pos < 6) setHoleSeeds(0, pos, this.game.board.seeds[0][pos]);
					else if (pos == 6) setHomeSeeds(0, pos, this.game.board.seeds[0][pos]);
					 
					holeTexts[0][pos].setTextColor(getResources().getColor(R.color.colornegro));
					holeTexts[0][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colorblanco));
					holeTexts[0][pos].setText(String.valueOf(this.game.board.seeds[0][pos]));
				}
				// PLAYER
				for (int pos = 0; pos <= 6; pos++) {
					if (pos < 6) setHoleSeeds(1, pos, this.game.board.seeds[1][pos]);
					else if (pos == 6) setHomeSeeds(1, pos, this.game.board.seeds[1][pos]);
					 
					holeTexts[1][pos].setTextColor(getResources().getColor(R.color.colorblanco));
					holeTexts[1][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colornegro));
					int auxSemillas = this.game.board.seeds[1][pos];
					holeTexts[1][pos].setText(String.valueOf(auxSemillas));
					holeViews[1][pos].setNumSemillas(auxSemillas);
				}
				break;
			case 7:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero7);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 8:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero8);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			case 9:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero3);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				//COMPUTER
				for (int pos = 0; pos <= 6; pos++) {
					if (pos < 6) setHoleSeeds(0, pos, this.game.board.seeds[0][pos]);
					else if (pos == 6) setHomeSeeds(0, pos, this.game.board.seeds[0][pos]);
					 
					holeTexts[0][pos].setTextColor(getResources().getColor(R.color.colornegro));
					holeTexts[0][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colorblanco));
					holeTexts[0][pos].setText(String.valueOf(this.game.board.seeds[0][pos]));
					int auxSemillas = this.game.board.seeds[0][pos];
					holeTexts[0][pos].setText(String.valueOf(auxSemillas));
					holeViews[0][pos].setNumSemillas(auxSemillas);
				}
				// PLAYER
				for (int pos = 0; pos <= 6; pos++) {
					if (pos < 6) setHoleSeeds(1, pos, this.game.board.seeds[1][pos]);
					else if (pos == 6) setHomeSeeds(1, pos, this.game.board.seeds[1][pos]);
					 
					holeTexts[1][pos].setTextColor(getResources().getColor(R.color.colorblanco));
					holeTexts[1][pos].setShadowLayer(
						0.5f, // Radius
						1,  // dX
						1,  // dY 
						getResources().getColor(R.color.colornegro));
					int auxSemillas = this.game.board.seeds[1][pos];
					holeTexts[1][pos].setText(String.valueOf(auxSemillas));
					holeViews[1][pos].setNumSemillas(auxSemillas);
				}
				break;
			case 10:
				boardLayout.setBackgroundResource(R.drawable.fondo_tablero10);
				headerLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				menuLayout.setBackgroundResource(R.drawable.fondo_bordetablero);
				for (int pit = 0; pit < 2; pit++) {
					Board.PlayerType player = Board.PlayerType.fromIndex(pit);
					for (int pos = 0; pos <= 6; pos++) {
						if (pos < 6) setHoleSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						else if (pos == 6) setHomeSeeds(pit, pos, this.game.board.seeds[player.index][pos]);
						 
						holeTexts[pit][pos].setTextColor(getResources().getColor(R.color.colorblanco));
						holeTexts[pit][pos].setShadowLayer(
							0.5f, // Radius
							1,  // dX
							1,  // dY 
							getResources().getColor(R.color.colornegro));
						int auxSemillas = this.game.board.seeds[player.index][pos];
						holeTexts[pit][pos].setText(String.valueOf(auxSemillas));
						holeViews[pit][pos].setNumSemillas(auxSemillas);
					}
				}
				break;
			// A level outside 1 to 10 leaves backgrounds, colors and counters as the layout set
			// them.
			default:
				break;
		}
	}
	
}
