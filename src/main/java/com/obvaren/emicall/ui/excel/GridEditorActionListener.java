package com.obvaren.emicall.ui.excel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Writes the editor text into the selected cell when the Enter key (code 66) is reported.
 */
final class GridEditorActionListener implements TextView.OnEditorActionListener {
    final Grid grid;

    GridEditorActionListener(Grid grid) {
        this.grid = grid;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // keyEvent can be null for IME actions, so it is checked before use. Every path returns true,
        // consuming the action.
        if (keyEvent != null && keyEvent.getKeyCode() == 66) {
            this.grid.gridModel.setCellValue(this.grid.selectedCell, new CellData(this.grid.editText.getText().toString()));
            this.grid.editorLayout.setVisibility(View.GONE);
            ((InputMethodManager) this.grid.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
            this.grid.excelGridPointDismiss();
            return true;
        }
        return true;
    }
}
