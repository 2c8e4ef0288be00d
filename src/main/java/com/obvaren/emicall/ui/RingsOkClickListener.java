/*
 * Handles the OK button of the rings dialog. It closes the dialog, checks the network and that
 * ring settings exist, then stores the typed text and clears isRecording. In text mode (canPlay)
 * it hands over to applyRing. Otherwise it needs a non-empty recorded file, shows a progress
 * dialog kept as loadingDialog6 and starts the delayed task.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;

final class RingsOkClickListener implements View.OnClickListener {

	final IvrRingsClickListener dialog;
	
	RingsOkClickListener(IvrRingsClickListener initDialog) {
		dialog=initDialog;
		
	}
	
	@Override
	public final void onClick(View view) {
		// The dialog closes first, so a failed check below leaves it closed and only shows a
		// toast.
		dialog.activity.dialog.cancel();
		
		if (!FileUtils.isNetworkAvailable(dialog.activity.app)) {
           Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
           return;
       }
       
       if (dialog.activity.rings == null) {
           Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.get_rings_error), Toast.LENGTH_SHORT).show();
           return;
       }				            	
       dialog.activity.enterpriseText = dialog.activity.ringInput.getText().toString();
       // Clearing isRecording stops handler case 0 from chaining into test playback.
       dialog.activity.isRecording = false;				            
       Logger.info("IVRRingsActivity", "onClick()..., case:ok, mEnText:" + dialog.activity.enterpriseText);
       Logger.info("IVRRingsActivity", "enterprise_rings_ok displayTextInputMode:" + dialog.activity.canPlay);			            
       if (dialog.activity.canPlay) {
          dialog.activity.applyRing();
       } else {				
           Logger.info("IVRRingsActivity", "enterprise_rings_ok mFileName :" + dialog.activity.fileName);        			             
           // File.length returns 0 for a missing file, so both a missing and an empty recording
           // lead to the please-make toast.
           if (new File(dialog.activity.fileName).length() > 0) {				
                   Logger.info("IVRRingsActivity", "enterprise_rings_ok uploadRecordRingsTask");				
                   // Stored on the activity so the handler cases can dismiss it when a result
                   // arrives.
                   dialog.activity.loadingDialog6 = new LoadingDialog(dialog.activity,dialog.activity.getResources().getString(R.string.enterprise_rings_apply_in_progress));
            	    dialog.activity.loadingDialog6.show();				
                   dialog.activity.startDelayedTask();				
           } else {				
                    Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.please_make_rings),Toast.LENGTH_SHORT).show();
           }	            			            
       }
    }

}
