/*
 * Single click handler for every button on the record details screen, chosen by view id. The
 * buttons go back, enter edit mode, save, open the clock dialog, share the record as text, confirm
 * delete or hide the keyboard. Saving and deleting run through the activity's ModifyEventTask and
 * DeleteEventTask. The delete dialog is stored on the activity so that CancelDeleteClickListener
 * and ConfirmDeleteClickListener2 can close it.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class RecordDetailsClickListener
    implements android.view.View.OnClickListener
{
    final RecordDetailsActivity activity;

    RecordDetailsClickListener(RecordDetailsActivity recorddetailsactivity)
    {
        super();
        activity = recorddetailsactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Ids with no case fall to default and are ignored.
        switch(view.getId())
        {
        case R.id.btn_add_new_record_back:
            activity.finish();
            break;

        case R.id.btn_edit_record_details:
            // pending marks unsaved edits in progress, and save clears it.
            activity.pending = true;
            activity.contentEdit.setFocusable(true);
            activity.contentEdit.setFocusableInTouchMode(true);
            activity.contentEdit.requestFocus();
            activity.titleEdit.setFocusable(true);
            activity.titleEdit.setFocusableInTouchMode(true);
            // titleEdit asks for focus last, so the title field ends up with focus.
            activity.titleEdit.requestFocus();
            // Save replaces the edit button.
            activity.saveView.setVisibility(View.VISIBLE);
            activity.editButton.setVisibility(View.GONE);
            break;

        case R.id.tv_edit_record_details_save:
            // pending is cleared before validation, so a save refused for empty content still
            // leaves pending false.
            activity.pending = false;
            // Empty content blocks the save with a toast. An empty title does not.
            if(TextUtils.isEmpty(activity.contentEdit.getText().toString()))
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.record_content_empty), Toast.LENGTH_SHORT).show();
                break;
            }
            activity.new ModifyEventTask().execute(new Integer[0]);
            break;

        case R.id.btn_record_details_clock:
            RecordDetailsActivity.showClockDialog(activity);
            break;

        case R.id.btn_record_details_share:
        {
            String shareText = "";
            // Sharing does nothing unless eventDetail has text.
            if(!TextUtils.isEmpty(activity.eventDetail))
            {
                if(!TextUtils.isEmpty(activity.customerName))
                    shareText = activity.getResources().getString(R.string.share_customer_title) + activity.customerName;
                // With customer, name and detail all set, the text is title+customer, name and
                // detail on three lines. With no customer it starts with "\n" before the name, and
                // with neither it is "\n" plus the detail.
                String text = (!TextUtils.isEmpty(activity.eventName) ? shareText + "\n" + activity.eventName : shareText)
                        + "\n" + activity.eventDetail;
                Intent intent = new Intent(activity, ChooseContactsActivity.class);
                // These extras make ChooseContactsActivity act as a text share picker limited to
                // local contacts.
                intent.putExtra("only_display_local_contacts", "RecordDetailsActivity");
                intent.putExtra("is_share_intent", true);
                intent.putExtra("share_type", "text/*");
                intent.putExtra("share_text", text);
                activity.startActivity(intent);
            }
            break;
        }

        case R.id.btn_record_details_delete:
        {
            // A new dialog replaces the field on every tap. The confirm and cancel listeners close
            // whatever it holds when clicked.
            activity.alertDialog = (new AlertDialog.Builder(activity, R.style.MyDialogStyle)).create();
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog, null);
            TextView confirmView = (TextView)dialogView.findViewById(R.id.txt_confirm);
            TextView cancelView = (TextView)dialogView.findViewById(R.id.txt_cancel);
            ((TextView)dialogView.findViewById(R.id.txt_info)).setText(R.string.customer_event_remove_comfirm);
            cancelView.setOnClickListener(new CancelDeleteClickListener(this));
            confirmView.setOnClickListener(new ConfirmDeleteClickListener2(this));
            Window window = activity.alertDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle);
            activity.alertDialog.show();
            // setContentView runs after show() so AlertDialog's own layout, installed when shown,
            // does not replace the custom view.
            activity.alertDialog.setContentView(dialogView);
            break;
        }

        case R.id.btn_record_details_close_keyboard:
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
            break;

        default:
            break;
        }
    }
}
