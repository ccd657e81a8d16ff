/*
 * Holds one pit's row, position, seed count and type; the no-argument constructor gives an empty
 * NORMAL pit at row 0, position 0.
 */
package app.emoji;

public class Cell {
	public enum CellType {
		NORMAL
		,DISTRIBUIR
		,RECOLECTAR
		,CASA;
	};
	
	public int row;
	public int position;
	public int seeds;
	
	public CellType type;
	
	/**
	 * Copies field by field, so later changes to either cell leave the other as it was.
	 */
	public Cell(Cell other) {	
		row = other.row;
	    position = other.position;
	    seeds = other.seeds;
	    type = other.type;
	};
	
	public Cell() {
	    row = 0;
	    position = 0;
	    seeds = 0;
	    type = CellType.NORMAL;
	};
	
	public Cell(int row2, int position2, int seeds2, CellType type2) {
		row = row2;
	    position = position2;
	    seeds = seeds2;
	    type = type2;
	}
};
