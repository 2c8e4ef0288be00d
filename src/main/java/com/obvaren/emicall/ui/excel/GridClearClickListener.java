/*
 * Empties the grid's shared cell editor field when the clear control is tapped.
 */
package com.obvaren.emicall.ui.excel;

import android.view.View;

final class GridClearClickListener implements View.OnClickListener {
    final Grid grid;

    GridClearClickListener(Grid grid) {
        this.grid = grid;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.grid.editText.setText("");
    }
}
