/*
 * Commits the text of the grid's cell editor to the selected cell, then closes the editor and
 * keyboard. Finally it recolours the send label to show whether anything is pending.
 */
package com.obvaren.emicall.ui.excel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvaren.emicall.utils.Logger;

final class GridInputFinishClickListener implements View.OnClickListener {
    final Grid grid;

    GridInputFinishClickListener(Grid grid) {
        this.grid = grid;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Logger.info("Grid", "excelGridPointInputFinished");
        String obj = this.grid.editText.getText().toString();
        Logger.info("Grid", "inputText:" + obj);
        if (obj != null) {
            // Three cases are checked against the stored cell. An existing cell with changed text
            // that is not already in the modify set is stored and queued in the edit set. An
            // existing cell already in the modify set with changed text is queued there again. A
            // new cell with non-empty text is stored and queued in the modify set. Unchanged text,
            // or empty text on a new cell, changes nothing.
            if (this.grid.gridModel.getCells().containsKey(this.grid.selectedCell) && !this.grid.gridModel.getSendModifyData().containsKey(this.grid.selectedCell) && !((CellData) this.grid.gridModel.getCells().get(this.grid.selectedCell)).text.equals(obj)) {
                Logger.info("Grid", "modify!");
                // Fresh position copies are stored, so later changes to selectedCell do not move
                // these keys.
                this.grid.gridModel.setCellValue(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
                this.grid.gridModel.addSendEditData(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
            } else if (this.grid.gridModel.getCells().containsKey(this.grid.selectedCell) && !((CellData) this.grid.gridModel.getCells().get(this.grid.selectedCell)).text.equals(obj)) {
                Logger.info("Grid", "change");
                this.grid.gridModel.setCellValue(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
                this.grid.gridModel.addSendModifyData(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
            } else if (!this.grid.gridModel.getCells().containsKey(this.grid.selectedCell) && !obj.equals("")) {
                Logger.info("Grid", "edit!");
                this.grid.gridModel.setCellValue(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
                this.grid.gridModel.addSendModifyData(new CellPosition(this.grid.selectedCell.getRow(), this.grid.selectedCell.getColumn()), new CellData(obj));
            }
        }
        this.grid.editorLayout.setVisibility(View.GONE);
        ((InputMethodManager) this.grid.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
        this.grid.excelGridPointDismiss();
        // The label is grey and not clickable when both send maps are empty, and blue and
        // clickable otherwise.
        if (this.grid.getSendEditDataHashMap().size() <= 0 && this.grid.getSendModifyDataHashMap().size() <= 0) {
            this.grid.labelView.setTextColor(Color.parseColor("#9B9B9B"));
            this.grid.labelView.setClickable(false);
        } else {
            this.grid.labelView.setTextColor(Color.parseColor("#18aeed"));
            this.grid.labelView.setClickable(true);
        }
    }
}
