/*
 * Drives ExcelActivity as a chat would open it, with a "creator" extra, then flags the SIP account
 * as active so sending is allowed. A table is titled through titleInput, a grid cell is opened by
 * calling the Grid's onDoubleTap directly, pointInput is committed, and sendButton sets the
 * activity's result. A sent table returns result code 13 with an "excel" string list whose first
 * record carries the title and whose second carries the first row's text. The shared helper leaves
 * a titled table with the editor open on the first cell, so each test only commits and sends.
 */
package com.obvaren.emicall.ui.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A new table from the chat: title, first row, send back as table records. */
@RunWith(RobolectricTestRunner.class)
public class ExcelActivityTest {

    @Test
    public void newTable_needsItsFirstRow_thenGoesBackAsRecords() {
        ExcelActivity excel = Robolectric.buildActivity(ExcelActivity.class,
                new Intent().putExtra("creator", "8001")).setup().get();
        // sending needs a registered SIP account
        ((EmiCallApplication) excel.getApplication()).setSipActive(true);
        // The title is set twice, and the record checked below must carry the later text, not "Q".
        excel.titleInput.setText("Q");
        excel.titleInput.setText("Q3 plan");

        // without a first row the table is not sent
        excel.sendButton.performClick();
        // With no first row filled, no result intent is set at all.
        assertNull(shadowOf(excel).getResultIntent());

        // fill a cell of the first row through the cell editor
        float x = Grid.headerWidth + Grid.cellWidth / 2f;
        // The y at the column header's bottom edge falls in row 0, as the next assertion confirms.
        float y = Grid.headerHeight;
        // The event is made with down and event time 0, ACTION_DOWN at (x, y) and meta state 0.
        excel.grid.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(0, excel.grid.selectedCell.getRow());
        excel.pointInput.setText("Name");
        excel.findViewById(R.id.txt_input_finished).performClick();
        // Committing the cell also clears the grid's selection, which closes the editor.
        assertNull(excel.grid.selectedCell);

        excel.sendButton.performClick();
        assertEquals(13, shadowOf(excel).getResultCode());
        ArrayList<String> records = shadowOf(excel).getResultIntent().getStringArrayListExtra("excel");
        // Two records, one title and one row, because only row 0 was filled.
        assertEquals(2, records.size());
        assertTrue(records.get(0).contains("Q3 plan"));
        assertTrue(records.get(1).contains("Name"));
    }

    @Test
    public void aCellEditedTwice_goesBackWithItsLastText() {
        ExcelActivity excel = titledTableWithFirstCellOpen();
        excel.pointInput.setText("Name");
        excel.findViewById(R.id.txt_input_finished).performClick();
        // The same tap point reopens the same cell for a second edit.
        excel.grid.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                Grid.headerWidth + Grid.cellWidth / 2f, Grid.headerHeight, 0));
        excel.pointInput.setText("Owner");
        excel.findViewById(R.id.txt_input_finished).performClick();

        excel.sendButton.performClick();
        ArrayList<String> records = shadowOf(excel).getResultIntent().getStringArrayListExtra("excel");
        assertTrue(records.toString().contains("Owner"));
        // The earlier text leaves no trace in any record, so a re-edit replaces the cell's text.
        assertFalse(records.toString().contains("Name"));
    }

    @Test
    public void aCellCommittedWithEnter_goesBackLikeTheFinishButton() {
        ExcelActivity excel = titledTableWithFirstCellOpen();
        excel.pointInput.setText("Name");
        // Runs the tasks already posted to the main looper before the key events are dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        excel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter is sent as both down and up, and the cleared selection shows it commits like the
        // finish button.
        excel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(excel.grid.selectedCell);

        excel.sendButton.performClick();
        assertEquals(13, shadowOf(excel).getResultCode());
        ArrayList<String> records = shadowOf(excel).getResultIntent().getStringArrayListExtra("excel");
        assertTrue(records.toString().contains("Name"));
    }

    /** A new table, titled and sendable, with the editor open on the first row's first cell. */
    private static ExcelActivity titledTableWithFirstCellOpen() {
        ExcelActivity excel = Robolectric.buildActivity(ExcelActivity.class,
                new Intent().putExtra("creator", "8001")).setup().get();
        ((EmiCallApplication) excel.getApplication()).setSipActive(true);
        excel.titleInput.setText("Q3 plan");
        float x = Grid.headerWidth + Grid.cellWidth / 2f;
        float y = Grid.headerHeight;
        excel.grid.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return excel;
    }
}
