/*
 * Handles taps on the spreadsheet editor screen. Cancel and back close it, and the guide overlay
 * goes from its first page to its second and then hides. Send turns the grid's pending cells into
 * a list of JSON strings, one ExcelData record per cell plus an optional header record. It reads
 * the modified and edited cell maps, the per-row random tags and the loaded timestamps from the
 * grid. The list goes back to the caller with result code 13 before the activity finishes.
 */
package com.obvaren.emicall.ui.excel;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ExcelActivityClickListener implements View.OnClickListener {
    final ExcelActivity activity;

    ExcelActivityClickListener(ExcelActivity excelActivity) {
        this.activity = excelActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Cases are matched by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_cancel:
            case R.id.txt_back:
                this.activity.finish();
                return;
            default:
                return;
            case R.id.tv_send:
                // Send stops early with a toast when there is no network or the table name field
                // is empty.
                if (!FileUtils.isNetworkAvailable(this.activity)) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                String obj = this.activity.titleInput.getText().toString();
                if (obj == null || obj.equals("")) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.please_input_excel_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList arrayList = new ArrayList();
                HashMap<CellPosition, CellData> sendModifyData = this.activity.grid.getSendModifyDataHashMap();
                HashMap rowWithRandHashMap = this.activity.grid.getRowWithRandHashMap();
                HashMap<CellPosition, CellData> sendEditData = this.activity.grid.getSendEditDataHashMap();
                HashMap timeStamps = this.activity.grid.getTimeStamp();
                // Order numbers start at 1 and rise by one per record in the order records are
                // added; the header record takes 1 and moves the counter to 2.
                int i = 1;
                // Total written into every record. For example, 2 modified and 3 edited cells give
                // 5, or 6 once the header is counted.
                int size = sendModifyData.size() + sendEditData.size();
                String str2 = WebUrlManager.getInstance().getUserName();
                String str;
                // Uses the activity's existing table id, else a new random 10-character
                // alphanumeric id; the header and edit records use this value, while modify
                // records use the activity's tableId as it stands.
                if (this.activity.tableId != null && !this.activity.tableId.equals("")) {
                    str = this.activity.tableId;
                } else {
                    str = StringUtils.randomAlphanumeric(10);
                }
                // The header record carries no row, column or content, and its mode is update.
                if (this.activity.hasSeenGuide) {
                    size++;
                    arrayList.add(JsonOperations.buildExcelJson(new ExcelData(str, str2, obj, "", "", "", size + "", "1", "", "", "update", "")));
                    i = 2;
                }
                if (sendModifyData.size() > 0) {
                    Iterator it = sendModifyData.keySet().iterator();
                    while (it.hasNext()) {
                        CellPosition cellPosition = (CellPosition) it.next();
                        String str3;
                        // Cells loaded with a stored timestamp keep it; others get the current
                        // time in milliseconds.
                        if (timeStamps.containsKey(cellPosition)) {
                            str3 = (String) timeStamps.get(cellPosition);
                        } else {
                            str3 = System.currentTimeMillis() + "";
                        }
                        String str4 = sendModifyData.get(cellPosition).text;
                        // Each row-0 cell calls the activity's first-row handling, so it can run
                        // more than once per send.
                        if (cellPosition.getRow() == 0) {
                            this.activity.handleFirstRowCell();
                        }
                        // The rand value is the row's tag from the grid's row map, and the mode is
                        // fixed as modify.
                        ExcelData excelData = new ExcelData(this.activity.tableId, str2, obj, cellPosition.getRow() + "", cellPosition.getColumn() + "", str4, size + "", i + "", str3, (String) rowWithRandHashMap.get(Integer.valueOf(cellPosition.getRow())), "modify", "");
                        Logger.info("ExcelActivity", "send grid modify info:table_id:" + this.activity.tableId + "  sender:" + str2 + "  tableName:" + obj + "  total:" + size + "  order:" + i + "  row:" + cellPosition.getRow() + "  column:" + cellPosition.getColumn() + "  content" + str4 + " timestamp:" + str3 + "  rand:" + ((String) rowWithRandHashMap.get(Integer.valueOf(cellPosition.getRow()))) + " mode:modify");
                        arrayList.add(JsonOperations.buildExcelJson(excelData));
                        i++;
                    }
                }
                if (sendEditData.size() > 0) {
                    Iterator it2 = sendEditData.keySet().iterator();
                    while (it2.hasNext()) {
                        CellPosition cellPosition2 = (CellPosition) it2.next();
                        int row = cellPosition2.getRow();
                        if (row == 0) {
                            this.activity.handleFirstRowCell();
                        }
                        int column = cellPosition2.getColumn();
                        String str5 = sendEditData.get(cellPosition2).text;
                        long currentTimeMillis = System.currentTimeMillis();
                        String str6 = (String) rowWithRandHashMap.get(Integer.valueOf(cellPosition2.getRow()));
                        Logger.info("ExcelActivity", "send grid edit info:table_id:" + str + "  sender:" + str2 + "  tableName:" + obj + "  row:" + row + "  column:" + column + "  content" + str5 + "  total:" + size + "  order:" + i + "  timestamp:" + currentTimeMillis + "  rand:" + str6 + "  mode:" + this.activity.formType);
                        // Edit records always take the current time and use the activity's
                        // formType as mode.
                        ExcelData excelData2 = new ExcelData(str, str2, obj, row + "", column + "", str5, size + "", i + "", currentTimeMillis + "", str6, this.activity.formType, "");
                        arrayList.add(JsonOperations.buildExcelJson(excelData2));
                        i++;
                    }
                }
                // These checks run after all records are built; if one fails, a toast shows and
                // nothing is returned.
                if (this.activity.titleInput.getText().toString().length() <= 0) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.please_input_excel_title), Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.activity.action.equals("new") && !this.activity.hasSeenEditGuide) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.please_input_first_line), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(this.activity, (Class<?>) MessageActivity.class);
                    intent.putStringArrayListExtra("excel", arrayList);
                    // The caller reads result code 13 and the "excel" string-list extra;
                    // MessageActivity is only the intent's target class and is not started here.
                    this.activity.setResult(13, intent);
                    this.activity.finish();
                    return;
                }
            case R.id.ll_excel_guide:
                // On the first tap (status 0) the name and edit guides hide, the sort guide shows,
                // and status becomes 1; any later tap hides the whole overlay. Both action
                // branches set the same three views.
                if (this.activity.status == 0) {
                    if (this.activity.action.equals("new")) {
                        this.activity.inputNameGuide.setVisibility(View.GONE);
                        this.activity.editGuide.setVisibility(View.GONE);
                        this.activity.sortGuide.setVisibility(View.VISIBLE);
                    } else {
                        this.activity.editGuide.setVisibility(View.GONE);
                        this.activity.sortGuide.setVisibility(View.VISIBLE);
                        this.activity.inputNameGuide.setVisibility(View.GONE);
                    }
                    ExcelActivity excelActivity = this.activity;
                    excelActivity.status = excelActivity.status + 1;
                    return;
                }
                this.activity.guideLayout.setVisibility(View.GONE);
                this.activity.inputNameGuide.setVisibility(View.GONE);
                this.activity.editGuide.setVisibility(View.GONE);
                this.activity.sortGuide.setVisibility(View.GONE);
                return;
        }
    }
}
