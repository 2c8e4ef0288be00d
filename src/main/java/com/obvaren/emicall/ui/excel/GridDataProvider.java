/*
 * Holds the grid's cell texts and the bookkeeping built on them: pending changes to send, per-row
 * random tags, stored timestamps and the number of line units each row spans. Each write through
 * setCellValue, setCells or loadExcelData remeasures every cell's text with the shared paint and
 * rebuilds the row heights. It then rebuilds the row offset and reverse-lookup maps and asks the
 * grid to redraw. A row's height is counted in units of one line, and a text wider than the column
 * width takes more units.
 */
package com.obvaren.emicall.ui.excel;

import android.graphics.Paint;
import android.graphics.Rect;

import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class GridDataProvider {
    /**
     * Dark grey, anti-aliased text paint, also used to measure each cell's text width.
     */
    public Paint paint = new Paint();
    private Grid grid;
    /**
     * Only cells that have been set or loaded are present.
     */
    private HashMap<CellPosition, CellData> cells;
    private int columnWidth;
    private int rowCount;
    private Rect textBounds;
    /**
     * An 8-character random tag per row, created the first time any cell in that row is set, or
     * taken from loaded data.
     */
    private HashMap<Integer, String> rowRands;
    /**
     * Pending cells for sending, one entry per position, with the latest value replacing an
     * earlier one.
     */
    private HashMap<CellPosition, CellData> sendModifyData;
    private HashMap<CellPosition, CellData> sendEditData;
    /**
     * Units each row spans, with entries only for rows that have at least one cell.
     */
    private HashMap<Integer, Integer> rowWidths;
    /**
     * Stored timestamp for each cell that was loaded.
     */
    private HashMap<CellPosition, String> timeStamps;
    /**
     * Maps a row index to its bottom edge in units; -1 maps to 1 for the header line.
     */
    private HashMap<Integer, Integer> rowPositions;
    /**
     * Maps cumulative row units, excluding the header, to the row that ends there; used to find
     * the row at a position.
     */
    private HashMap<Integer, Integer> rowIndexes;

    public GridDataProvider(Grid grid, float textSize, int columnWidth, int rowCount) {
        this.grid = grid;
        this.cells = new HashMap<>();
        this.rowWidths = new HashMap<>();
        this.rowPositions = new HashMap<>();
        this.rowIndexes = new HashMap<>();
        this.rowRands = new HashMap<>();
        this.sendModifyData = new HashMap<>();
        this.sendEditData = new HashMap<>();
        this.timeStamps = new HashMap<>();
        this.paint.setARGB(255, 51, 51, 51);
        this.paint.setTextSize(textSize);
        this.paint.setAntiAlias(true);
        this.columnWidth = columnWidth;
        this.rowCount = rowCount;
        this.textBounds = new Rect();
    }

    /**
     * Rebuilds only the offsets from the current heights and does not remeasure text.
     */
    public final void refresh() {
        recalculateRowPositions();
        this.grid.invalidate();
    }

    private void recalculateRowWidths() {
        Iterator<CellPosition> it = this.cells.keySet().iterator();
        this.rowWidths.clear();
        while (it.hasNext()) {
            CellPosition next = it.next();
            int row = next.getRow();
            String str = this.cells.get(next).text;
            Logger.info("ExcelDataProvider", "reFresh row:" + row);
            Logger.info("ExcelDataProvider", "reFresh column:" + next.getColumn());
            Logger.info("ExcelDataProvider", "reFresh cellContent:" + str);
            this.paint.getTextBounds(str, 0, str.length(), this.textBounds);
            // Units are the text width divided by the column width, rounded up; for example, width
            // 250 in a column of 100 gives 3.
            int ceil = (int) Math.ceil((float) this.textBounds.width() / this.columnWidth);
            if (this.rowWidths.containsKey(Integer.valueOf(row))) {
                if (ceil > this.rowWidths.get(Integer.valueOf(row)).intValue()) {
                    this.rowWidths.put(Integer.valueOf(row), Integer.valueOf(ceil));
                }
            } else {
                // Only a row's first measured cell is raised from 0 to 1, so an empty first cell
                // still gives the row one unit; later cells replace the value only when larger.
                if (ceil == 0) {
                    ceil = 1;
                }
                this.rowWidths.put(Integer.valueOf(row), Integer.valueOf(ceil));
            }
        }
        // Cleared because the cumulative keys in rowIndexes shift when heights change, and old
        // keys would otherwise remain.
        this.rowPositions.clear();
        this.rowIndexes.clear();
        recalculateRowPositions();
    }

    /**
     * Walks rows 0 to rowCount-1 and adds each row's units, or 1 if the row has none. Example:
     * with rowCount 3 and row 1 spanning 2 units, rowPositions becomes -1→1, 0→2, 1→4, 2→5 and
     * rowIndexes becomes 1→0, 3→1, 4→2.
     */
    private void recalculateRowPositions() {
        int i = 0;
        int i2 = 1;
        this.rowPositions.put(-1, 1);
        int i3 = 0;
        while (true) {
            int i4 = i2;
            if (i3 >= this.rowCount) {
                return;
            }
            if (this.rowWidths.containsKey(Integer.valueOf(i3))) {
                i4 += this.rowWidths.get(Integer.valueOf(i3)).intValue();
                i += this.rowWidths.get(Integer.valueOf(i3)).intValue();
            } else {
                i4++;
                i++;
            }
            this.rowPositions.put(Integer.valueOf(i3), Integer.valueOf(i4));
            this.rowIndexes.put(Integer.valueOf(i), Integer.valueOf(i3));
            i2 = i4;
            i3++;
        }
    }

    /**
     * Rows not in the map, including any at or beyond rowCount, report 1.
     */
    public final int getRowPosition(int i) {
        return this.rowPositions.containsKey(Integer.valueOf(i)) ? this.rowPositions.get(Integer.valueOf(i)).intValue() : 1;
    }

    /**
     * Probes positions i through i+9 for the first key in rowIndexes and returns that key's row;
     * if none matches, i itself is returned. With the keys 1, 3, 4 from the example above,
     * position 2 gives row 1.
     */
    public final int getRowAtPosition(int i) {
        int i2 = i;
        int i3 = 0;
        while (true) {
            if (i3 < 10) {
                if (this.rowIndexes.containsKey(Integer.valueOf(i + i3))) {
                    i2 = this.rowIndexes.get(Integer.valueOf(i + i3)).intValue();
                    break;
                }
                i3++;
            } else {
                break;
            }
        }
        return i2;
    }

    /**
     * Returns null for a cell that is not stored, whereas getCell returns a new empty CellData
     * that is not stored.
     */
    public final String getCellContent(CellPosition cellPosition) {
        CellData cellData = this.cells.get(cellPosition);
        if (cellData == null) {
            return null;
        }
        return cellData.text;
    }

    public final CellData getCell(CellPosition cellPosition) {
        CellData cellData = this.cells.get(cellPosition);
        return cellData == null ? new CellData(null) : cellData;
    }

    public final void setCellValue(CellPosition cellPosition, CellData cellData) {
        Logger.info("ExcelDataProvider", "setCellValue");
        Logger.info("ExcelDataProvider", "setCellValue: row " + cellPosition.getRow());
        Logger.info("ExcelDataProvider", "setCellValue: column " + cellPosition.getColumn());
        Logger.info("ExcelDataProvider", "setCellValue: row " + cellData.text);
        // A row's tag is kept once created, so later cells in that row reuse it.
        if (!this.rowRands.containsKey(Integer.valueOf(cellPosition.getRow()))) {
            this.rowRands.put(Integer.valueOf(cellPosition.getRow()), StringUtils.randomAlphanumeric(8));
        }
        // Every set remeasures all stored cells, so the cost grows with the number of cells.
        this.cells.put(cellPosition, cellData);
        recalculateRowWidths();
        this.grid.invalidate();
    }

    public final void addSendEditData(CellPosition cellPosition, CellData cellData) {
        // A later queued value for a cell replaces the earlier one.
        if (this.sendEditData.containsKey(cellPosition)) {
            this.sendEditData.put(cellPosition, cellData);
            return;
        }
        this.sendEditData.put(cellPosition, cellData);
    }

    public final void addSendModifyData(CellPosition cellPosition, CellData cellData) {
        if (this.sendModifyData.containsKey(cellPosition)) {
            this.sendModifyData.put(cellPosition, cellData);
            return;
        }
        this.sendModifyData.put(cellPosition, cellData);
    }

    /**
     * These getters return the live maps, so changes made by callers affect this provider
     * directly.
     */
    public final HashMap<CellPosition, CellData> getSendModifyData() {
        return this.sendModifyData;
    }

    public final HashMap<CellPosition, CellData> getSendEditData() {
        return this.sendEditData;
    }

    public final HashMap<CellPosition, CellData> getCells() {
        return this.cells;
    }

    public final HashMap<Integer, String> getRowRands() {
        return this.rowRands;
    }

    /**
     * Clears the old map first, which also empties it for anyone still holding it from
     * getRowRands, then keeps a shallow copy of the argument.
     */
    public final void setRowRands(HashMap<Integer, String> hashMap) {
        this.rowRands.clear();
        this.rowRands = (HashMap) hashMap.clone();
    }

    public final void loadExcelData(ArrayList<ExcelData> arrayList) {
        Iterator<ExcelData> it = arrayList.iterator();
        while (it.hasNext()) {
            ExcelData next = it.next();
            // Row and column strings must parse as ints; a loaded tag is used for a row only if
            // that row has no tag yet.
            this.cells.put(new CellPosition(Integer.parseInt(next.row), Integer.parseInt(next.column)), new CellData(next.content));
            if (!this.rowRands.containsKey(Integer.valueOf(Integer.parseInt(next.row)))) {
                this.rowRands.put(Integer.valueOf(Integer.parseInt(next.row)), next.rand);
            }
            // A separate but equal position object is used as the timestamp key, and equality by
            // row and column makes it match the cell key.
            CellPosition cellPosition = new CellPosition(Integer.parseInt(next.row), Integer.parseInt(next.column));
            String str = next.timestamp;
            this.timeStamps.put(cellPosition, str);
        }
        recalculateRowWidths();
        this.grid.invalidate();
    }

    public final HashMap<CellPosition, String> getTimeStamps() {
        return this.timeStamps;
    }

    public final void setCells(HashMap<CellPosition, CellData> hashMap) {
        this.cells.clear();
        this.cells = (HashMap) hashMap.clone();
        recalculateRowWidths();
        this.grid.invalidate();
    }

    public final void setSendModifyData(HashMap<CellPosition, CellData> hashMap) {
        this.sendModifyData.clear();
        this.sendModifyData = (HashMap) hashMap.clone();
    }

    public final void setSendEditData(HashMap<CellPosition, CellData> hashMap) {
        this.sendEditData.clear();
        this.sendEditData = (HashMap) hashMap.clone();
    }
}
