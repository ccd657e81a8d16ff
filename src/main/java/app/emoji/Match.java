package app.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.midetra.oware.R;

import java.util.ArrayList;

import app.emoji.Board.MoveResult;
import app.emoji.Board.PlayerType;

import static app.emoji.Board.MoveResult.MOV_OK;
import static app.emoji.Match.Outcome.EP_EMPATE;
import static app.emoji.Match.Outcome.EP_GANA_HUMANO;
import static app.emoji.Match.Outcome.EP_GANA_MAQUINA;
import static app.emoji.Match.Outcome.EP_JUGANDO;

/**
 * Holds one game's state (board, turn and result) and runs the machine's turn on a MinimaxWorker
 * thread.
 */
public class Match {
	
	public enum Outcome {
		EP_JUGANDO,
		EP_GANA_HUMANO,
		EP_GANA_MAQUINA,
		EP_EMPATE,
	};
	
	public Context context;
	
	public Board board;				// Game board
	public MinimaxWorker searcher;		// AI searcher used to make the machine's move

	/**
	 * Static, so MinimaxWorker reads them directly; each Match constructor overwrites timeLimit
	 * for all games.
	 */
	public static int maxDepth;			// Max search depth
	public static int timeLimit;		// Max ms to take a move

	public boolean gameOver = false;    // Flag to denote game ended or still go on
	public boolean evaluated = false;	// Set when the result was decided by counting the remaining seeds
	public Outcome outcome = EP_JUGANDO;// Game result, EP_GANA_HUMANO for the human and EP_GANA_MAQUINA for the machine
	public ArrayList<Cell> selectedCells = new ArrayList<Cell>();
	public PlayerType currentPlayer;	// TP_HUMANO or TP_MAQUINA
	
	//Turnos
	public int turnCount = 0;

	public int moveLimit = 1000;
	
	/**
	 * dificultad becomes timeLimit, the milliseconds the machine's turn waits for its search.
	 */
	public Match(int dificultad, PlayerType turno, Context context, final SharedPreferences sharedPrefs) {
		this.context = context;
		board = new Board();
		searcher = new MinimaxWorker(PlayerType.TP_MAQUINA, sharedPrefs);

		timeLimit = dificultad;
		currentPlayer = turno;
		outcome = EP_JUGANDO;
	}
	
	/** @brief Sow from the given pit if it is that player's turn and the move is legal */
	public boolean sowAt(final int pit, final TextView statusView, PlayerType player) {
		// Net effect: the sow goes ahead only when currentPlayer equals player.
		PlayerType actualPlayer = currentPlayer;
		if ((player == PlayerType.TP_MAQUINA)) {
			if(actualPlayer == PlayerType.TP_HUMANO) {
				actualPlayer = PlayerType.TP_MAQUINA;
			}
			else {
				actualPlayer = PlayerType.TP_HUMANO;
			}
		}
		if (actualPlayer == PlayerType.TP_HUMANO) {
			MoveResult result;
			result = board.checkMove(pit, player);
			if (result != MOV_OK) {
				if (result == MoveResult.MOV_OBLIGACIONDESEMBRAR) {
					// UI changes are posted to statusView, so this method may be called off the UI
					// thread.
					statusView.post(new Runnable() {
						  public void run() {
							  statusView.setText(context.getString(R.string.msg_obligacion_siembra));
							  Toast.makeText(context, context.getString(R.string.msg_obligacion_siembra_toast), Toast.LENGTH_SHORT).show();
						  }
						});
				}
				
				selectedCells.clear();
				return false;
			}

			this.turnCount++;
			this.selectedCells = board.sowSteps(pit, player);

			statusView.post(new Runnable() {
				  public void run() {
					  statusView.setText(context.getString(R.string.msg_siembra, Integer.valueOf(pit + 1)));
				  }
			});

			PlayerType nextPlayer;
			if (player == PlayerType.TP_MAQUINA) {
				nextPlayer = PlayerType.TP_HUMANO;
			}
			else {
				nextPlayer = PlayerType.TP_MAQUINA;
			}
			
			//Detectamos final juego y calculamos ganador si fuera preciso
			Outcome status = outcomeFor(nextPlayer);
			if (status == EP_GANA_HUMANO) {
				gameOver = true;
				outcome = EP_GANA_HUMANO;
			}
			else if (status == EP_GANA_MAQUINA) {
				gameOver = true;
				outcome = EP_GANA_MAQUINA;
			}
			else if (status == EP_EMPATE) {
				gameOver = true;
				outcome = EP_EMPATE;
			}
			currentPlayer = nextPlayer;
			return true;
		}
		selectedCells.clear();
		return false;
	}
	
	/** @brief Check end of game through kalahs and empty sides */
	public Outcome outcomeFor(PlayerType player) {
		Outcome status = EP_JUGANDO;
		
		// Column houses is a player's store; row 0 is the machine, row 1 the human. 25 in a
		// store wins outright.
		if (board.seeds[0][board.houses] >= 25) {
			status = EP_GANA_MAQUINA;
		}
		else if (board.seeds[1][board.houses] >= 25) {
			status = EP_GANA_HUMANO;
		}
		
		if ((status != EP_GANA_HUMANO) && (status != EP_GANA_MAQUINA)) {
			// Each side's remaining seeds go to its own score. For example, machine store 20 plus
			// 3 left against human 22 plus 0 is a machine win.
			if ((board.isSideEmpty(PlayerType.TP_MAQUINA) && (player==PlayerType.TP_MAQUINA)) || 
				(board.isSideEmpty(PlayerType.TP_HUMANO) && (player==PlayerType.TP_HUMANO))) { 
				int p1, p2;

				p1 = board.seeds[0][board.houses] + board.countSeeds(PlayerType.TP_MAQUINA);
				p2 = board.seeds[1][board.houses] + board.countSeeds(PlayerType.TP_HUMANO);

				// Set only on this path, never by a 25-seed win.
				evaluated = true;

				if (p1>p2) {
					status = EP_GANA_MAQUINA;
				} 
				else if (p2>p1) {
					status = EP_GANA_HUMANO;
				} 
				else {
					status = EP_EMPATE;
				}
			}
		}
		
		return status;
	}

	/** @brief Play the next computer turn if game didn't end, with minimax threads */
	public int playMachineTurn() {
		int bestMove = -1;
		// Runs only on the machine's turn while the game is still open.
		if ((currentPlayer == PlayerType.TP_MAQUINA) && (outcomeFor(PlayerType.TP_MAQUINA) == EP_JUGANDO)) {
			synchronized (searcher) {
				searcher.done = false;
			}
			// The thread searches new Board(board), not board itself.
			searcher.board = new Board(board);
			new Thread(searcher).start();

			long then = System.currentTimeMillis();
			long elapsed = 0;

			//Espera a que el searcher termine o se agote el tiempo
			while (true) {
				boolean done;
				synchronized (searcher) {
					done = searcher.done;
				}
				if (done || (elapsed >= timeLimit)) {
					break;
				}
				elapsed = System.currentTimeMillis() - then;
				try {
					Thread.sleep(10);

				} catch (InterruptedException e) {
				}

			}
			bestMove = searcher.bestMove;

			MoveResult result;
			result = board.checkMove(bestMove, PlayerType.TP_MAQUINA);

			//Si el pit no es válido, escogemos el primero que sea válido
			if (result != MOV_OK) {
				ArrayList<Cell> legalMoves = board.legalMoves(PlayerType.TP_MAQUINA);

				for (int i = 0; i < legalMoves.size(); ++i) {
					bestMove = legalMoves.get(i).position;
					//El movimiento es válido
					if (board.checkMove(bestMove, PlayerType.TP_MAQUINA) == MOV_OK) {
						result = MOV_OK;
						break;
					}
				}
			}

			// If no fallback passes, result keeps the searcher's outcome, and
			// MOV_OBLIGACIONDESEMBRAR still sows bestMove.
			if ((result == MOV_OK) || (result == MoveResult.MOV_OBLIGACIONDESEMBRAR)) {
				selectedCells = board.sowSteps(bestMove, PlayerType.TP_MAQUINA);
				++turnCount;
				if (currentPlayer == PlayerType.TP_HUMANO) {
					currentPlayer = PlayerType.TP_MAQUINA;
				}
				else {
					currentPlayer = PlayerType.TP_HUMANO;
				}
			}
			else {
				//Si la máquina no tiene movimiento válido, termina la partida
				selectedCells.clear();
				gameOver = true;
			}
		}
		// The final check is made from the human's side; if the game goes on, the turn passes to
		// the human.
		if ((outcomeFor(PlayerType.TP_HUMANO) == EP_GANA_HUMANO) || (outcomeFor(PlayerType.TP_HUMANO) == EP_GANA_MAQUINA) || (outcomeFor(PlayerType.TP_HUMANO) == EP_EMPATE)) {
			gameOver = true;
			outcome = outcomeFor(PlayerType.TP_HUMANO);
		}
		else {
			currentPlayer = PlayerType.TP_HUMANO;
		}

		return bestMove;
	}
	
	/** @brief Ends the game with EP_GANA_MAQUINA as outcome */
	public void forfeit() {
		gameOver = true;
		outcome = Outcome.EP_GANA_MAQUINA;
	}
}
