package com.obvaren.emicall.ui.excel;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Commits the editor text as the finish button does (cell value and send set) when the Enter key
 * (code 66) is reported.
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
            new GridInputFinishClickListener(this.grid).onClick(textView);
            return true;
        }
        return true;
    }
}
