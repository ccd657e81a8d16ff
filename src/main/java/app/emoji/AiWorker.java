package app.emoji;

import app.emoji.Board.PlayerType;

/**
 * Base for searchers that run on their own thread; bestMove is -1 until a search sets it.
 */
public abstract class AiWorker implements Runnable {
	public Board board;    /** Board to search a solution */
	public int bestMove;   /** Calculated best move from AI */
	public PlayerType player; /** Which player's move */
	public boolean done;   /** Set when the search has finished */

	public AiWorker(PlayerType player) {
		bestMove = -1;
		this.player = player;
	}
}
