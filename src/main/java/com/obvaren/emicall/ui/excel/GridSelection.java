/*
 * Tracks what is highlighted in the grid: whole rows, whole columns, one anchor cell and extra
 * cells added alongside. isSelected counts a cell as selected if any of these covers it. A call
 * that is not additive clears everything before recording the new choice.
 */
package com.obvaren.emicall.ui.excel;

import android.graphics.Paint;

import java.util.HashSet;

public final class GridSelection {
    /**
     * Shared static paints for all instances: a light grey fill for the background and an orange
     * fill for highlights.
     */
    private static Paint backgroundPaint = new Paint();
    private static Paint highlightPaint = new Paint();
    /**
     * A value of -1 means there is no anchor cell.
     */
    private int selectedRow = -1;
    private int selectedColumn = -1;
    private HashSet<Integer> selectedRows = new HashSet<>();
    private HashSet<Integer> selectedColumns = new HashSet<>();
    private HashSet<CellPosition> selectedCells = new HashSet<>();

    static {
        backgroundPaint.setARGB(255, 232, 232, 232);
        backgroundPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setARGB(255, 255, 170, 0);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    public static Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public final void addSelectedRow(int rowIndex, boolean rowAdd) {
        if (!rowAdd) {
            clearSelection();
        }
        this.selectedRows.add(Integer.valueOf(rowIndex));
    }

    public final void addSelectedColumn(int columnIndex, boolean columnAdd) {
        if (!columnAdd) {
            clearSelection();
        }
        this.selectedColumns.add(Integer.valueOf(columnIndex));
    }

    /**
     * An additive call adds the cell to the extra set and keeps the anchor; otherwise everything
     * is cleared and the cell becomes the anchor. Example: select (1,2), then add (3,4), and both
     * cells are selected.
     */
    public final void selectCell(CellPosition cellNum, boolean cellAdd) {
        if (cellAdd) {
            this.selectedCells.add(cellNum);
            return;
        }
        clearSelection();
        this.selectedColumn = cellNum.getColumn();
        this.selectedRow = cellNum.getRow();
    }

    public final boolean isSelected(CellPosition cellNum) {
        return this.selectedRows.contains(Integer.valueOf(cellNum.getRow())) || this.selectedColumns.contains(Integer.valueOf(cellNum.getColumn())) || (cellNum.getRow() == this.selectedRow && cellNum.getColumn() == this.selectedColumn) || this.selectedCells.contains(cellNum);
    }

    private void clearSelection() {
        this.selectedColumn = -1;
        this.selectedRow = -1;
        this.selectedRows.clear();
        this.selectedColumns.clear();
        this.selectedCells.clear();
    }
}
