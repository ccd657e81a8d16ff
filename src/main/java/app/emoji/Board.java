/*
 * Models a two-row sowing board where row 0 belongs to the machine and row 1 to the human, each
 * with `houses` playing houses plus a store at index `houses`. Seeds travel counterclockwise,
 * skipping both stores and the starting house. sow changes the board without reporting anything,
 * while sowSteps does the same work and also records each touched Cell. checkMove replays sow on
 * copies to classify a move, and legalMoves uses it to list playable houses. matchesSowResult
 * rebuilds a board from text and compares it with this board after a machine sow.
 */
package app.emoji;

import java.util.ArrayList;

public class Board {
	//La casa 0 es la más cerca del humano y la casa (houses) es el almacén
	//[0] fila maquina, [1] fila humano
	public int houses;
	/**
	 * seeds[row][i] for i below houses are playing houses and seeds[row][houses] is that row's
	 * store, so each row has houses+1 entries.
	 */
	public int[][] seeds;

	/**
	 * Codes returned by checkMove; only MOV_OK counts as legal in legalMoves.
	 */
	public enum MoveResult {
		MOV_HUECONOEXISTE(-1),
		MOV_OK(0),
		MOV_NOHAYSEMILLAS(1),
		MOV_OBLIGACIONDESEMBRAR(2);
		
		
		MoveResult(int value1) {
		}
	}
	
	public enum PlayerType {
		TP_MAQUINA(0),
		TP_HUMANO(1);
		public int index;
		private PlayerType (int index) {
			this.index=index;
		}
		
		/**
		 * Any index other than 0 maps to TP_HUMANO, including out-of-range values.
		 */
		public static PlayerType fromIndex (int index) {
			return index==0 ? TP_MAQUINA : TP_HUMANO;
		}
	}

	public Board () {
		this.houses = 6;
		this.seeds = new int[2][this.houses+1];
		//Inicializa con cuatro semillas cada casa
		for (int i=0; i<houses; i++) {
			seeds[0][i] = 4;
			seeds[1][i] = 4;
		}
		//Inicializa el almacén a 0
		seeds[0][houses] = 0;
		seeds[1][houses] = 0;
	}
	
	/**
	 * Fills a new array, so sowing the copy, as checkMove does, leaves the source board unchanged.
	 */
	public Board (Board board) {
		this.houses = board.houses;
		this.seeds = new int[2][this.houses+1];
		//Copia las semillas de cada casa y del almacén
		for (int i=0; i<=houses; i++) {
			seeds[0][i] = board.seeds[0][i];
			seeds[1][i] = board.seeds[1][i];
		}
	}
	
	/**
	 * A fresh board gives "4_4_4_4_4_4_0", the same shape matchesSowResult parses.
	 */
	public String getTop () {
		String top="";
		for (int i=0; i<=houses; i++) {
			if (i!=0) {
				top += "_";
			}
			top+=String.valueOf(seeds[0][i]);
		}
		return top;
	}
	public String getBottom () {
		String bottom="";
		for (int i=0; i<=houses; i++) {
			if (i!=0) {
				bottom += "_";
			}
			bottom+=String.valueOf(seeds[1][i]);
		}
		return bottom;
	}
	
	public int getSeeds(int row, int house) {
		return seeds[row][house];
	}
	
	/**
	 * With userOwner false the seeds go to the other row's store, which credits the sower when
	 * capturing from the opponent's row. Returns the emptied house as RECOLECTAR, then the store
	 * with its new total as CASA.
	 */
	public ArrayList<Cell> collectSeeds(int row, int house, boolean userOwner) {
		int owner;
		if (userOwner) {
			owner=row;
		} else {
			owner=Math.abs(row-1);
		}
		ArrayList<Cell> cells = new ArrayList<Cell>();
		//Los almacenamos en la casa almacén del usuario
		seeds[owner][houses] +=seeds[row][house];
		//Actualizamos la casa
		seeds[row][house] = 0;
		//Primera celda la casa actualizada a 0
		Cell cell = new Cell(row, house, 0,Cell.CellType.RECOLECTAR);
		cells.add(cell);
		cells.add(new Cell(owner, houses, seeds[owner][houses], Cell.CellType.CASA));
		return cells;
	}
	
	public void setSeeds(int row, int house, int seeds) {
		this.seeds[row][house] = seeds;
	}

	/**
	 * Only playing houses are checked; seeds in the store do not make a side non-empty.
	 */
	public boolean isSideEmpty (PlayerType side) {
		boolean isSideEmpty = true;
		for (int i=0; i<houses && isSideEmpty; i++) {
			if (seeds[side.index][i]>0) {
				isSideEmpty=false;
			}
		}
		return isSideEmpty;
	}
	
	/**
	 * Realiza la acción de sembrar en la board.
	 * No compruba movimiento
	 * @param index [0_houses]
	 * @param side
	 */
	public void sow (int index, PlayerType side) {
		// Nothing is validated here, so callers must pass an in-range house, as checkMove does.
		int seed = seeds[side.index][index];
		seeds[side.index][index] = 0;
		int row=side.index;
		int house=index;
		// Row 0 walks down to house 0 and wraps to row 1 house 0; row 1 walks up to houses-1 and
		// wraps to row 0 house houses-1, so stores are never reached. Example: the machine sowing
		// house 2 of a fresh board drops into row 0 houses 1 and 0, then row 1 houses 0 and 1.
		while (seed>0) {
			//Giro en contra
			if (row==0) {
				house--;
				if (house<0) {
					//giro por debajo
					house=0;
					row=1;
				}
			} else {
				if (row==1) {
					house++;
					if (house>=houses) {
						house=houses-1;
						row=0;
					}
				}
			}

			// The starting house is skipped without spending a seed, so a lap of 12 or more seeds
			// passes over it.
			if (!(row==side.index && house==index)) {
				seeds[row][house] +=1;
				seed--;
			}
		}
		//Capturamos si la última semilla cae en el lado contrario
		boolean caer = row==side.index ? false : true;
		// A capture needs the last seed on the opposite row leaving 2 or 3 there; it then walks
		// back against the sowing direction, taking each house with 2 or 3 until another count or
		// the row's end. In the example above row 1 house 1 ends with 5, so nothing is taken.
		while (caer) {
			if (seeds[row][house]>1 && 
					seeds[row][house]<4) {
				seeds[Math.abs(row-1)][houses] +=seeds[row][house];
				seeds[row][house] = 0;
				if (row==0) {
					house++;
					if (house>=houses) {
						caer=false;
					}
				} else {
					if (row==1) {
						house--;
						if (house<0) {
							caer=false;
						}
					}
				}
			} else{
				caer=false;
			}
		}
	}
	
	
	/**
	 * Realiza la acción de sembrar 
	 * @param index [0_houses]
	 * @param side
	 * @return
	 */
	public ArrayList<Cell> sowSteps (int index, PlayerType side) {
		ArrayList<Cell> cells = new ArrayList<Cell>();
		int seed = seeds[side.index][index];
		seeds[side.index][index] = 0;
		int row=side.index;
		int house=index;
		//Añadimos celda inicial
		Cell cell=new Cell(row, index, seeds[row][index], Cell.CellType.DISTRIBUIR);
		cells.add(cell);
		
		while (seed>0) {
			//Giro en contra
			if (row==0) {
				house--;
				if (house<0) {
					//giro por debajo
					house=0;
					row=1;
				}
			} else {
				if (row==1) {
					house++;
					if (house>=houses) {
						house=houses-1;
						row=0;
					}
				}
			}

			if (!(row==side.index && house==index)) {
				seeds[row][house] +=1;
				cell=new Cell(row, house, seeds[row][house], Cell.CellType.NORMAL);
				cells.add(cell);
				seed--;
			}
		}
		//Capturamos si la última semilla cae en el lado contrario
		boolean caer = row==side.index ? false : true;
		while (caer) {
			if (seeds[row][house]>1 && 
					seeds[row][house]<4) {
				// Adds two cells per captured house: the emptied house, then the updated store.
				cells.addAll(collectSeeds(row, house, false));
				if (row==0) {
					house++;
					if (house>=houses) {
						caer=false;
					}
				} else {
					if (row==1) {
						house--;
						if (house<0) {
							caer=false;
						}
					}
				}
			} else{
				caer=false;
			}
		}
		return cells;
	}
	

	/**
	 * Expects "house:top@bottom" in the getTop/getBottom format, e.g.
	 * "2:4_4_4_4_4_4_0@4_4_4_4_4_4_0". True only if the machine sowing that house on the described
	 * board yields exactly this board, stores included.
	 */
	public boolean matchesSowResult(String solution) {
		boolean match = true;
		int solX=0;
		Board board = new Board ();
		String[] sowAttributes = solution.split(":");
		if (sowAttributes.length!=2) {
			return false;
		}
		solX = Integer.valueOf(sowAttributes[0]);
		//Comprobación rápida de dimensiones
		if (solX<houses && solX>=0) {
			String[] sides=sowAttributes[1].split("@");
			String[] top = sides[0].split("_");
			String[] bottom = sides[1].split("_");
			for (int i=0; i<=houses; i++) {
				board.setSeeds(0, i, Integer.parseInt(top[i]));
				board.setSeeds(1, i, Integer.parseInt(bottom[i]));
			}
			board.sow(solX, PlayerType.TP_MAQUINA);
			
			if (board.houses==houses) {
				for (int i = 0; match && i<=(board.houses); i++) {
					if (!(//Comprobamos mano de la máquina
							board.getSeeds(0, i)==this.getSeeds(0, i) &&
							//Comprobamos mano del humano
							board.getSeeds(1, i)==getSeeds(1, i))) {
						match = false;
					}
				}
			} else {
				match=false;
			}
		} else {
			match=false;
		}
		return match;
	}
	
	/**
	 * Checks run in order: range, then an empty house, then a simulation on a copy. A move that
	 * leaves the opponent no seeds in play gets MOV_OBLIGACIONDESEMBRAR only if another non-empty
	 * house of the same side would leave them seeds; otherwise it stays MOV_OK.
	 */
	public MoveResult checkMove (int index, PlayerType side) {
		MoveResult result = MoveResult.MOV_OK;
		//Comprobación rápida de dimensiones
		if (!(index>=houses || index<0)) {
			//Comprobamos que hay semillas
			if (seeds[side.index][index]>0) {
				Board boardtemp = new Board(this);
				boardtemp.sow(index, side);
				if (side==PlayerType.TP_MAQUINA && boardtemp.isSideEmpty(PlayerType.TP_HUMANO)) {
					boolean encontrado=false;
					for (int i=0; i<houses && encontrado==false; i++) {
						if (i!=index && seeds[side.index][i]>0) {
							boardtemp = new Board(this);
							boardtemp.sow(i, side);
							if (!boardtemp.isSideEmpty(PlayerType.TP_HUMANO)) {
								encontrado=true;
								result = MoveResult.MOV_OBLIGACIONDESEMBRAR;
							}
						}
					}
				} else {
					if (side==PlayerType.TP_HUMANO && boardtemp.isSideEmpty(PlayerType.TP_MAQUINA)) {
						boolean encontrado=false;
						for (int i=0; i<houses && encontrado==false; i++) {
							if (i!=index && seeds[side.index][i]>0) {
								boardtemp = new Board(this);
								boardtemp.sow(i, side);
								if (!boardtemp.isSideEmpty(PlayerType.TP_MAQUINA)) {
									encontrado=true;
									result = MoveResult.MOV_OBLIGACIONDESEMBRAR;
								}
							}
						}
					}
				}
			} else {
				result = MoveResult.MOV_NOHAYSEMILLAS;
			}
		} else {
			result = MoveResult.MOV_HUECONOEXISTE;
		}
		return result;
	}
	
	/**
	 * Sums only playing houses, excluding the store.
	 */
	public int countSeeds(PlayerType playerType) {
		int result=0;
		for (int i=0; i<houses; i++) {
			result +=this.seeds[playerType.index][i];
		}
		return result;
	}
	
	/**
	 * Each Cell is a house whose checkMove result is MOV_OK, carrying its current seed count.
	 */
	public ArrayList<Cell> legalMoves(PlayerType side) {
		ArrayList<Cell> legalsMoves = new ArrayList<Cell>();
		for (int i=0; i<houses; i++) {
			if (checkMove(i, side)==MoveResult.MOV_OK) {
				legalsMoves.add(new Cell(side.index, i, seeds[side.index][i], Cell.CellType.NORMAL));
			}
		}
		return legalsMoves;
	}
}
