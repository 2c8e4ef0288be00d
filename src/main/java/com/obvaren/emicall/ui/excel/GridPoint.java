/*
 * A row and column pair used as a hash key for grid positions; -1 in either coordinate means it is
 * unset.
 */
package com.obvaren.emicall.ui.excel;

import java.util.regex.PatternSyntaxException;

public class GridPoint implements  Comparable<GridPoint>,Cloneable {
	private int row = -1;
	private int column = -1;
	
	public GridPoint() {
	}
	
	public GridPoint(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	public int row() {
		return row;
	}
	
	public void setRow(int row) {
		this.row = row;
	}
	
	public int column() {
		return column;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}
	
	public void setLocation(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	/**
	 * The signs decide the kind: both non-negative is a cell, both negative is the corner, only
	 * column negative is a row, and only row negative is a column.
	 */
	public boolean isCell() {
		return column >= 0 && row >= 0;
	}
	
	public boolean isCorner() {
		return column < 0 && row < 0;
	}
	
	public boolean isRow() {
		return column < 0 && row >= 0;
	}
	
	public boolean isColumn() {
		return column >= 0 && row < 0;
	}
	@Override
	public boolean equals(Object obj) {
		if (getClass().equals(obj.getClass())) {
			GridPoint g = (GridPoint)obj;
			return g.row == row && g.column == column;
		}
		return false;
	}
	@Override
	public String toString() {
		return row + "x" + column;
	}
	
	/**
	 * Reverses toString, so "3x5" gives (3,5); a PatternSyntaxException leaves the default
	 * (-1,-1).
	 */
	public static GridPoint toGridPoint(String value) {
		GridPoint g = new GridPoint();
		try {
			String [] tmp = value.split("x");
			g = new GridPoint(Integer.parseInt(tmp[0]),Integer.parseInt(tmp[1]));
		} catch (PatternSyntaxException pse) {
			System.out.println(pse.getDescription());
		}
		return g;
	}
	
	@Override
	public int compareTo(GridPoint another) {
		return 0;
	}
	@Override
	public int hashCode() {
		// Equal coordinates give equal hashes, which matches equals; for example, (2,3) gives
		// 17*(697+2)+3 = 11886.
		int hash = 17;
		int code = 41 * hash + row;
		return hash * code + column;
		
	}
	
	
}
