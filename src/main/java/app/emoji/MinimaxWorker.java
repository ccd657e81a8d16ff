package app.emoji;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Random;

import app.emoji.Board.PlayerType;

/**
 * Alpha-beta search where the human maximizes and the machine minimizes, so lower values favor the
 * machine.
 */
public class MinimaxWorker extends AiWorker {
	public SharedPreferences prefs;

	public MinimaxWorker(PlayerType jugador, SharedPreferences prefs2) {
		super(jugador);
		prefs = prefs2;
	}
	/** @brief Alpha-beta minimax search, returns the value of the board
	        @param [in] tablero Partial board in search
	                    Must never be changed, only copied
	        @param [in] jugador Player to search for
	        @param [in] depth Search current depth
	        @param [in] dmax Search max depth, never change
	        @param [in] alfa Maximize player aspiration
	        @param [in] beta Minimize player aspiration
	    */

	public int minimax(Board tablero, PlayerType jugador, int depth, int dmax, Integer alfa, Integer beta) {
		int hijos;

		ArrayList<Cell> opciones = tablero.legalMoves(jugador);
		hijos = opciones.size();

		//The minimax criterion happens here
		if ((depth != dmax) && (hijos != 0)) {
			//Max player
			if (jugador == PlayerType.TP_HUMANO) {
				Integer valor = alfa;
				Board newBoard;
				for (int jugada = 0; jugada < hijos; ++jugada) {
					newBoard = new Board(tablero);
					newBoard.sow(opciones.get(jugada).position, jugador);
					int hijo = minimax(newBoard, PlayerType.TP_MAQUINA, depth + 1, dmax, valor, beta);
					// At depth 0 bestMove changes only when a child strictly beats the bound, so
					// ties keep the earlier move.
					if (hijo > valor) {
						valor = hijo;
						if (depth == 0) {
							bestMove = opciones.get(jugada).position;
						}
					}
					// The minimizing caller already has beta, so no later child here can change
					// its choice.
					if (valor >= beta) {
						break;
					}
				}
				return valor;
			}
			else {
				//Min player
				Integer valor = beta;
				Board newBoard;
				for (int jugada = 0; jugada < hijos; ++jugada) {
					newBoard = new Board(tablero);
					newBoard.sow(opciones.get(jugada).position, jugador);
					int hijo = minimax(newBoard, PlayerType.TP_HUMANO, depth + 1, dmax, alfa, valor);
					// At depth 0 the first move is taken even when every move scores a certain loss.
					if (hijo < valor || (depth == 0 && jugada == 0)) {
						valor = hijo;
						if (depth == 0) {
							bestMove = opciones.get(jugada).position;
						}
					}
					if (alfa >= valor) {
						break;
					}
				}
				return valor;
			}
		}
		else {
			//Leaf node: evaluate the board
			int valor = 0;
			int[][] seeds = tablero.seeds;
			int houseCount = tablero.houses;
			// A store of 24 or more scores as a certain win: MAX_VALUE for the human, MIN_VALUE
			// for the machine.
			if (seeds[1][houseCount] >= 24) {
				valor = Integer.MAX_VALUE;
			}
			else if (seeds[0][houseCount] >= 24) {
				valor = Integer.MIN_VALUE;
			}
			else {
				// Pits holding exactly 1 or 2 seeds (the ordinals of DISTRIBUIR and RECOLECTAR)
				// score 1 or 2 for the side that does not own them.
				for (int i = 0; i < tablero.houses; ++i) {
					if (seeds[1][i] == Cell.CellType.DISTRIBUIR.ordinal()) {
						valor -=1;
					}
					else {
						if (seeds[1][i] == Cell.CellType.RECOLECTAR.ordinal()) {
							valor -= 2;
						}
					}
					if (seeds[0][i] == Cell.CellType.DISTRIBUIR.ordinal()) {
						valor +=1;
					}
					else {
						if (seeds[0][i] == Cell.CellType.RECOLECTAR.ordinal()) {
							valor += 2;
						}
					}
				}
				// Stores weigh 4 per seed. For example, human 10 against machine 7 adds 12.
				valor = valor + (seeds[1][houseCount] - seeds[0][houseCount]) * 4;
			}
			return valor;
		}
	}
	
	/** @brief Search the best move, with depth limited by Match.maxDepth and the stored "nivelTope"
	        "nivelTope" is lowered when the search takes longer than Match.timeLimit
	    */
	@Override
	public void run() {
		// Depth is the smaller of Match.maxDepth and the stored nivelTope, which defaults to 99.
		int dmax = Match.maxDepth;
		int otroTope = prefs.getInt("nivelTope", 99);

		if (otroTope < dmax) {
			dmax = otroTope;
		}

		Integer alfa = Integer.MIN_VALUE;
		Integer beta = Integer.MAX_VALUE;
		long then = System.currentTimeMillis();
		// Depth 0 picks a uniformly random legal move; nextInt throws if there is none.
		if (dmax == 0) {
			ArrayList<Cell> opciones = board.legalMoves(PlayerType.TP_MAQUINA);
			int hijos = opciones.size();
			Random random = new Random();
			int jugada = random.nextInt(hijos);
			bestMove = opciones.get(jugada).position;
		}
		else {
			minimax(board, player, 0, dmax, alfa, beta);
		}

		long elapsed = System.currentTimeMillis() - then;
		// A search slower than timeLimit lowers nivelTope by one for later searches. Nothing here
		// raises it again, and reaching 0 switches to random moves.
		if (elapsed > Match.timeLimit) {
			dmax = dmax - 1;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("nivelTope", dmax);
			editor.commit();
		}

		// Match's polling loop reads done under this same lock.
		synchronized(this) {
			done = true;
		}
	}

}
