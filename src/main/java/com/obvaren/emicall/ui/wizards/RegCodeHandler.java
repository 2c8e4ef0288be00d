/*
 * Handler for the registration screen. Worker threads, timers and listeners post numbered messages
 * here, and each case updates the activity's views, dialogs or query state. Messages 1 and 2 show
 * and dismiss the loading dialog. Messages 3 and 5 turn server result codes into prompt dialogs.
 * Messages 7 and 8 gather enterprise-query results and handle their timeout. Messages 100 and 200
 * switch between the code-entry and number-entry layouts. Follow-up messages a case sends to
 * itself, such as 200, run later on the same queue rather than inline.
 */
package com.obvaren.emicall.ui.wizards;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

/**
 * Built with Handler's no-argument constructor, so it dispatches on the looper of the creating
 * thread. Since its cases touch views, it has to be created on the UI thread.
 */
final class RegCodeHandler extends Handler {
	final RegCodeActivity activity;

	RegCodeHandler(RegCodeActivity paramRegCodeActivity) {
		this.activity = paramRegCodeActivity;
	}

	public final void handleMessage(Message paramMessage) {
		String str1;
		switch (paramMessage.what) {
		default:
			return;
		case 1:
			this.activity.loadingDialog = new LoadingDialog(this.activity,
					this.activity.getString(R.string.edit_download_please_wait));
			this.activity.loadingDialog.setCancelable(false);
			this.activity.loadingDialog.show();
			return;
		case 2:
			// After a timeout the OK button stays disabled. The dialog is still dismissed and the
			// field is nulled, so a later case 1 creates a fresh dialog.
			if (!this.activity.timedOut)
				this.activity.regCodeOkButton.setEnabled(true);
			if (this.activity.loadingDialog != null) {
				this.activity.loadingDialog.dismiss();
				this.activity.loadingDialog = null;
			}
			return;
		case 3:
			// Countdowns stop before any prompt appears. obj must hold a non-null Integer result
			// code.
			this.activity.countdown.stopCountdowns();
			switch (((Integer) paramMessage.obj).intValue()) {
			// Unknown codes, like the parameter, mobile and PBX failures below, also post 200 to
			// return to number entry. Codes -3, -2, -1 and 22 only show a prompt and leave the
			// current layout in place.
			default:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_params_error));
				this.activity.handler.sendEmptyMessage(200);
				break;
			case -3:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_sim_error_2));
				break;
			case -2:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_sim_error_1));
				break;
			case -1:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_connect_error));
				break;
			case 22:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_sms_error));
				break;
			case 1:
			case 12:
			case 14:
				// reg error
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_params_error));
				this.activity.handler.sendEmptyMessage(200);
				break;
			case 15:
			case 4:
			case 21:
				// mobile error
				str1 = this.activity.getString(R.string.reg_mobile_error);
				this.activity.showPromptDialog(str1);
				this.activity.handler.sendEmptyMessage(200);
				break;
			case 5:
				// pbx error
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_pbx_error_4));
				this.activity.handler.sendEmptyMessage(200);
				break;
			case 13:
				this.activity.showPromptDialog(
						this.activity.getString(R.string.reg_params_error));
				this.activity.handler.sendEmptyMessage(200);
			}
			return;

		case 4:
			Toast.makeText(this.activity, R.string.login_regcode_input_tips, Toast.LENGTH_SHORT).show();
			return;

		case 5:
	         // Code-check results are handled here. Codes 2, 5 and -1 prompt but keep the
	         // code-entry layout, so the user can try again. Codes 3, 4 and unknown values also
	         // post 200. Code 1 only logs.
	         this.activity.countdown.stopCountdowns();
		         Logger.info("RegCodeActivity", "TOAST_WRONG_REISTER_KEY()..., province:" + this.activity.prefs.getString("province", "Jiangsu"));
		         String str2;
		         switch (((Integer)paramMessage.obj).intValue())
		         {
		         default:
		           this.activity.showPromptDialog(this.activity.getString(R.string.reg_params_error));
		           this.activity.handler.sendEmptyMessage(200);
		           break;
		         case 1:
		           Logger.warn("RegCodeActivity", "The Http Request has bad params!");
		           break;
		         case 2://regcode error
		           this.activity.showPromptDialog(this.activity.getString(R.string.registerKey_invalidate));
		           break;
		         case 3://pbx error
		           this.activity.showPromptDialog(this.activity.getString(R.string.reg_pbx_error_4));
		           this.activity.handler.sendEmptyMessage(200);
		           break;
		         case 4://mobile error
		           str2 = this.activity.getString(R.string.reg_mobile_error);
		           this.activity.showPromptDialog(str2);
		           this.activity.handler.sendEmptyMessage(200);
		           break;
		         case 5:
		           this.activity.showPromptDialog(this.activity.getString(R.string.registerKey_expired));
		           break;
		         case -1://connection error
		           this.activity.showPromptDialog(this.activity.getString(R.string.reg_connect_error));
		         }
		         return;
			
		case 6:
			this.activity.waitingDialog = new LoadingDialog(this.activity, this.activity.getResources().getString(R.string.please_waiting_for_mobile_checking));
		    this.activity.waitingDialog.show();
		    return;
			
		// Each finished query thread posts its QueryStatus. The list is shown once the number of
		// statuses collected equals attempts, read from the newest status. For example, with
		// attempts 3, the third message triggers listing. The timer and any queued message 8 are
		// then cancelled, and enterpriseSelecting makes case 8 a no-op.
		case 7:
			RegCodeActivity localRegCodeActivity = this.activity;
			RegCodeActivity.QueryStatus localQueryStatus = (RegCodeActivity.QueryStatus) paramMessage.obj;
			localRegCodeActivity.pendingStatus = localQueryStatus;
			this.activity.queryStatuses.add(this.activity.pendingStatus);
			Logger.info("RegCodeActivity", 
				"handleMessage(),  QUERY_THREAD_FINISH：, qStatus.size():"
						+ this.activity.queryStatuses.size()
						+ ", eqs.totalThreads:" + this.activity.pendingStatus.attempts
						+ ", eps.size():" + this.activity.enterpriseEntries.size());
			if (this.activity.queryStatuses.size() == this.activity.pendingStatus.attempts) {
				this.activity.listEnterprises();
				this.activity.enterpriseSelecting = true;
				if (this.activity.registerTimer != null) {
					this.activity.registerTimer.cancel();
					this.activity.handler.removeMessages(8);// QUERY_THREAD_TIMEOUT
				}
			}
			
			return;
			
			// On timeout, the enterprises gathered so far are listed, but only if nothing was
			// listed yet, a status has arrived (pendingStatus non-null), and fewer statuses than
			// attempts came back.
			case 8:
				Logger.info("RegCodeActivity", "handleMessage(),  [QUERY_THREAD_TIMEOUT], querySucc:" + this.activity.enterpriseSelecting);
		        if ((!this.activity.enterpriseSelecting) && (this.activity.queryStatuses != null) && (this.activity.pendingStatus != null))
		        {
		         Logger.info("RegCodeActivity", "handleMessage(),  [QUERY_THREAD_TIMEOUT], qStatus.size():" + this.activity.queryStatuses.size() + ", eqs.totalThreads:" + this.activity.pendingStatus.attempts + ", eps.size():" + this.activity.enterpriseEntries.size());
		           if (this.activity.queryStatuses.size() < this.activity.pendingStatus.attempts)
		           {
		             this.activity.listEnterprises();
		           }
		        }
			return;
			
		// SendPhoneCodeThread sends this on a zero result. It shows the title bar and hides the
		// company text.
		case 9:
			this.activity.titleLayout.setVisibility(View.VISIBLE);
		    this.activity.companyText.setVisibility(View.GONE);
			return;
			
		// Switches to code entry. pbxNo is formatted into the phone-code button label, focus goes
		// to the first code box, and hideKeyboard is called on it.
		case 100:
			this.activity.regCodeBackButton.setVisibility(View.VISIBLE);
		    this.activity.numberInputLayout.setVisibility(View.GONE);
		    str1 = String.format(this.activity.getString(R.string.get_code_by_phone1), new Object[] { this.activity.pbxNo });
		    this.activity.phoneCodeButton.setText(str1);
		    this.activity.codeInputLayout.setVisibility(View.VISIBLE);
		    this.activity.codeInput1.setFocusable(true);
		    this.activity.codeInput1.requestFocus();
		    this.activity.hideKeyboard(this.activity.codeInput1);
			return;
		// Returns to number entry, re-enabling the number field and showing its clear button so
		// the number can be corrected.
		case 200:
			this.activity.regCodeBackButton.setVisibility(View.GONE);
		    this.activity.numberInputLayout.setVisibility(View.VISIBLE);
		    this.activity.codeInputLayout.setVisibility(View.GONE);
		    this.activity.numberInput.setEnabled(true);
		    this.activity.numberDeleteButton.setVisibility(View.VISIBLE);
			return;
		}
	}
}
