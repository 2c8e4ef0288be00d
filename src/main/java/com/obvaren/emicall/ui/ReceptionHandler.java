/*
 * Main-thread handler for the reception-delete screen, switching on message codes. Code 8 shows a
 * loading dialog and code 9 closes it and applies the outcome of a delete. Code 10 reloads the
 * list from WebContactInfo, and code 12, posted by ReceptionLoadThread, installs a fresh adapter.
 * Every message is then passed on to the normal Handler dispatch.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.adapters.ContactDeleteAdapter;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class ReceptionHandler extends Handler
{
    final ReceptionDeleteActivity activity;

    ReceptionHandler(ReceptionDeleteActivity receptiondeleteactivity)
    {
        super();
        activity = receptiondeleteactivity;
    }

    @Override
    public final void dispatchMessage(Message message)
    {
        switch(message.what)
        {
        case 8:
            // The dialog is kept on the activity because code 9 dismisses this same instance. Code
            // 9 must follow code 8, or the field may still be null.
            activity.loadingDialog8 = new LoadingDialog(activity,
                    activity.getResources().getString(R.string.handler_reception_hint));
            activity.loadingDialog8.setCancelable(true);
            activity.loadingDialog8.show();
            break;

        case 9:
            activity.loadingDialog8.dismiss();
            // A nonzero arg1 means the delete failed: a toast is shown and the lists and selection
            // are left unchanged.
            if(message.arg1 != 0)
            {
                Toast.makeText(activity, R.string.edit_user_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            activity.searchEditText.setText("");
            // The selected items are removed from the list before deleteList is cleared. In the
            // other order nothing would be removed.
            activity.receptionList.removeAll(activity.deleteList);
            activity.receptionAdapter.notifyDataSetChanged();
            activity.deleteList.clear();
            // The container invalidate is posted so it runs after the list view has processed the
            // dataset change.
            activity.receptionListView.post(new ReceptionInvalidateRunnable(this));
            // Deleting the last entry closes the screen.
            if(activity.receptionList.size() == 0)
                activity.finish();
            break;

        case 10:
            activity.receptionList = WebContactInfo.getInstance().getReceptionList();
            activity.receptionAdapter.setData(activity.receptionList);
            activity.receptionAdapter.notifyDataSetChanged();
            break;

        case 12:
            Logger.info("ReceptionDeleteActivity", "DEAL_RECEPTION_FINISHED");
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            // A new adapter is bound on each code 12, so any previous adapter for this list view
            // is dropped.
            activity.receptionAdapter = new ContactDeleteAdapter(activity, activity.receptionList);
            activity.receptionListView.setAdapter(activity.receptionAdapter);
            activity.receptionAdapter.setData(activity.receptionList);
            activity.receptionAdapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
        // Calling super keeps the default route to handleMessage and message callbacks after the
        // switch.
        super.dispatchMessage(message);
    }
}
