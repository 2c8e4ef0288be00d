/*
 * Reacts to every change of the grid's cell editor text. The clear icon is shown only while the
 * field has text, and only digits are accepted while column 3 is selected.
 */
package com.obvaren.emicall.ui.excel;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

import java.util.regex.Pattern;

final class GridInputWatcher implements TextWatcher {
    final Grid grid;

    GridInputWatcher(Grid grid) {
        this.grid = grid;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Editable text = this.grid.editText.getText();
        if (text.toString().length() > 0) {
            this.grid.iconView.setVisibility(View.VISIBLE);
        } else {
            this.grid.iconView.setVisibility(View.INVISIBLE);
        }
        Logger.info("Grid", "excelGridPointInput");
        // In column 3 any text that is not all digits brings up a toast and empties the whole
        // field, not just the bad character; an empty field matches [0-9]* and passes.
        if (this.grid.selectedCell.getColumn() == 3 && !Pattern.compile("[0-9]*").matcher(text).matches()) {
            Toast.makeText(this.grid.context, R.string.input_numeric, Toast.LENGTH_SHORT).show();
            this.grid.editText.setText("");
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }
}
