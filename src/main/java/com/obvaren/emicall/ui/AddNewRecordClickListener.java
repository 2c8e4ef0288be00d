/*
 * Handles the new-record screen's button clicks by switching on the clicked view's id: go back,
 * share, hide the keyboard, pick an alert time or save. It reads the activity's input fields and
 * customer name directly. Sharing and saving both refuse an empty content field and show a short
 * toast instead.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class AddNewRecordClickListener implements View.OnClickListener {

    final AddNewRecordActivity activity;

    AddNewRecordClickListener(AddNewRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_new_record_back:
                activity.finish();
                break;
            case R.id.btn_add_new_record_share:
                String contentText = activity.contentInput.getText().toString();
                String titleText = activity.titleInput.getText().toString();
                if (!TextUtils.isEmpty(contentText)) {
                    // The parts are joined with newlines in this order: customer line, title,
                    // content. With no customer name the text starts with a newline; for example,
                    // title "T" and content "C" give "\nT\nC".
                    String shareText = "";
                    if (!TextUtils.isEmpty(activity.customerName)) {
                        shareText = activity.getResources().getString(R.string.share_customer_title)
                            + activity.customerName;
                    }

                    if (!TextUtils.isEmpty(titleText)) {
                        shareText = shareText + "\n" + titleText;
                    }

                    shareText = shareText + "\n" + contentText;
                    // The text goes to the contact picker as intent extras, not to a system share
                    // sheet.
                    Intent intent = new Intent(activity, ChooseContactsActivity.class);
                    intent.putExtra("is_share_intent", true);
                    intent.putExtra("share_type", "text/*");
                    intent.putExtra("share_text", shareText);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity,
                        activity.getResources().getString(R.string.record_content_empty),
                        Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_add_new_record_close_keyboard:
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The clicked view's window token tells the input manager which window's keyboard
                // to hide.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_add_new_record_clock:
                AddNewRecordActivity.showAlertTimeDialog(activity);
                break;
            case R.id.tv_add_new_record_save:
                if (TextUtils.isEmpty(activity.contentInput.getText().toString())) {
                    Toast.makeText(activity,
                        activity.getResources().getString(R.string.record_content_empty),
                        Toast.LENGTH_SHORT).show();
                } else {
                    // The task is an inner class of the activity, so it is created through the
                    // activity instance, and it is run with no arguments.
                    activity.new SaveRecordTask().execute(new Integer[0]);
                }
                break;
        }
    }
}
