/*
 * Holds one grid coordinate as a row and a column, where a negative value (-1 by default) means
 * that part is absent. One object can therefore stand for a cell, a whole row or a whole column.
 * Equality and hashing use both fields, so positions serve as keys in the grid's maps.
 */
package com.obvaren.emicall.ui.excel;

public final class CellPosition implements Cloneable, Comparable {
    /**
     * Both fields start at -1, so a position made with the no-argument constructor is neither a
     * cell, a row nor a column.
     */
    private int row = -1;
    private int column = -1;

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return 0;
    }

    public CellPosition() {
    }

    public CellPosition(int aRow, int aColumn) {
        this.row = aRow;
        this.column = aColumn;
    }

    public final int getRow() {
        return this.row;
    }

    /**
     * Changing row or column of a position already used as a map key changes its hash and
     * equality.
     */
    public final void setRow(int row) {
        this.row = row;
    }

    public final int getColumn() {
        return this.column;
    }

    public final void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final boolean isCellPosition() {
        return this.column >= 0 && this.row >= 0;
    }

    public final boolean isRowOnly() {
        return this.column < 0 && this.row >= 0;
    }

    public final boolean isColumnOnly() {
        return this.column >= 0 && this.row < 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (getClass().equals(o.getClass())) {
            CellPosition pos = (CellPosition) o;
            return pos.row == this.row && pos.column == this.column;
        }
        return false;
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.row + "x" + this.column;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: row 2, column 3 gives (2 + 697) * 17 + 3 = 11886.
        return (this.row + 697) * 17 + this.column;
    }
}
