/*
 * Central click handler for the enterprise ring screen, dispatching on the view id. It covers
 * navigation, reception-staff changes, voice selection, test playback, the apply confirmation, and
 * the switch between text and recorded rings. It reads and writes many activity fields directly:
 * ready selects text mode (true) or recording mode (false), and speaker and inputText feed later
 * synthesis and apply requests. The apply path creates pendingDialog here and passes this listener
 * to CancelDialogClickListener and ConfirmDialogClickListener, which reach the activity through
 * it.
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
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * 点击事件监听类。
 *
 */
final class EnterpriseRingsClickListener implements View.OnClickListener {

	final EnterpriseRingsActivity activity;

	EnterpriseRingsClickListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_enterprise_rings_back:		
			activity.finish();
			break;
			
		// The picker receives enterpriseRings as the rings_info extra, and the mode extra names
		// this screen as the caller.
		case R.id.rl_select_mode:
			Intent intent = new Intent(activity, SelectRingsMode.class);
			intent.putExtra("mode", "EnterpriseRingsActivity");
			intent.putExtra("rings_info", activity.enterpriseRings);			
			activity.startActivity(intent);							
			break;

		case R.id.add_reception: // 增加接待人员

			Logger.info("EnterpriseRingsActivity", "add_reception");

			// Each server-bound action here checks connectivity first and, if there is none,
			// returns after a toast with state unchanged.
			if (FileUtils.isNetworkAvailable(activity.app) == false) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the RingsForeground source opens the contact picker; any other source sets
			// defaultMode false and lets dealReception handle the addition.
			if (activity.ringsFrom.equals("RingsForeground")) {
				Intent intent3 = new Intent(activity,
						ChooseContactsActivity.class);
				intent3.putExtra("invite_type",
						"reception_invite");
				
				// At most two reception members are allowed. With two already listed, the toast
				// formats the limit "2" into the message and the picker is not opened.
				if(activity.receptionList.size() >= 2){
					Toast.makeText(activity, String.format(activity.getString(R.string.enterprise_reception_max_member),
							"2"),
							Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				intent3.putExtra(RingsTypeActivity.noState,
						RingsTypeActivity.bellRingState);
				intent3.putExtra("only_display_local_contacts",
						"ONLY_DISPLAY_LOCAL_CONTACTS");
				// The current adapter contacts go along as selected_people, and the picker's
				// result comes back under request code 100.
				intent3.putExtra("selected_people",
						activity.receptionAdapter.getContacts());

				activity.startActivityForResult(intent3,
						100);

			} else {
				activity.defaultMode = false;

				activity.dealReception();

			}

			break;
		case R.id.delete_reception:// 移除接待人员

			Logger.info("EnterpriseRingsActivity", "delete_reception");
			if (FileUtils.isNetworkAvailable(activity.app) == false) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();

				return;
			}
			// Deleting needs at least one member; with an empty list it only shows
			// enterprise_waiter_notexist.
			if (activity.receptionList.size() == 0) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.enterprise_waiter_notexist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The source test here differs from adding. CustomerServiceHotline removes through
			// dealReception with defaultMode true, while other sources open
			// ReceptionDeleteActivity under request code 200.
			if (activity.ringsFrom
					.equals("CustomerServiceHotline")) {
				activity.defaultMode = true;

				activity.dealReception();

			} else {
				Intent intent4 = new Intent(activity,
						ReceptionDeleteActivity.class);
				activity.startActivityForResult(intent4, 200);
			}
			break;
		// speaker holds the voice id passed to makeRing2 and TreeApplyRequest; the two cases below
		// switch it and mirror the choice in text colour and dot visibility.
		case R.id.men_speaker:

			activity.speaker = "xiaoyu";

			activity.menSpeakerView
					.setTextColor(activity.getResources().getColor(
							R.color.rings_blue));
			activity.womenSpeakerView
					.setTextColor(activity.getResources().getColor(
							R.color.rings_gray));

			activity.menSpeakerDot.setVisibility(View.VISIBLE);
			activity.womenSpeakerDot.setVisibility(View.INVISIBLE);
			break;
		case R.id.women_speaker:
			activity.speaker = "xiaoyan";
			activity.menSpeakerView.setTextColor(activity.getResources()
					.getColor(R.color.rings_gray));
			activity.womenSpeakerView.setTextColor(activity.getResources()
					.getColor(R.color.rings_blue));

			activity.menSpeakerDot.setVisibility(View.INVISIBLE);
			activity.womenSpeakerDot.setVisibility(View.VISIBLE);
			break;
		case R.id.enterprise_rings_play:

			// playState 1 is ignored, 2 and 3 both pause, and any other value starts a test play.
			if (activity.playState == 1) {
			} else if (activity.playState == 2) {
				activity.pauseRing();
			} else if (activity.playState == 3) {
				activity.pauseRing();
			} else {
				// When useEnterpriseText is false nothing is played in this branch; only the log
				// below runs.
				if (activity.useEnterpriseText) {
					activity.inputText = activity.ringTextInput.getText().toString();
					// Empty text is refused only in text-input mode (ready true); in recording
					// mode the text may be empty.
					if (activity.ready && TextUtils.isEmpty(activity.inputText)) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.input_enring_word),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// If both the text and the speaker match the last synthesis, the cached file
					// ringsDir + testedFileName is replayed instead of synthesising again.
					if (activity.inputText.equals(activity.lastInputText)
							&& activity.speaker.equals(activity.lastSpeaker))
						activity.play(activity.ringsDir + activity.testedFileName);
					else {
						// A new synthesis needs enterpriseRings; without it the get_rings_error
						// toast is shown and nothing is made.
						if (activity.enterpriseRings == null) {

							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.get_rings_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						activity.makeRing2(activity.inputText, activity.speaker, "");
						// This marks a synthesis as started; ConfirmDialogClickListener clears it.
						activity.recordingFlag = true;

					}
				}

				Logger.info("EnterpriseRingsActivity",
						"onClick enterprise_rings_play adRingText "
								+ activity.inputText + " makeRingText "
								+ activity.lastInputText + " mSavedRingText "
								+ activity.savedRingText + " enRingText "
								+ activity.defaultText);
			}

			break;

		case R.id.enterprise_rings_ok:
			if (FileUtils.isNetworkAvailable(activity.app) == false) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (activity.enterpriseRings == null) {

				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.get_rings_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The text is read again here rather than reused from playback, so edits made after
			// the last test are what gets applied.
			activity.inputText = activity.ringTextInput.getText().toString();
			if (activity.ready && TextUtils.isEmpty(activity.inputText)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.input_enring_word), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The dialog is kept in activity.pendingDialog so that both button listeners can
			// cancel it.
			activity.pendingDialog = new AlertDialog.Builder(activity,
					R.style.MyDialogStyle).create();

			LayoutInflater mInflater = LayoutInflater.from(activity);
			View vv = mInflater.inflate(R.layout.confirm_dialog, null);

			TextView mConfirmView = (TextView) vv
					.findViewById(R.id.txt_confirm);

			TextView mCancelView = (TextView) vv.findViewById(R.id.txt_cancel);

			TextView mTitleView = (TextView) vv.findViewById(R.id.txt_info);

			mTitleView.setText(R.string.modify_ivr_hint);

			mCancelView.setOnClickListener(new CancelDialogClickListener(this));

			mConfirmView
					.setOnClickListener(new ConfirmDialogClickListener(this));
			// 弹窗从底部显示

			Window window = activity.pendingDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);

			// setContentView comes after show because an AlertDialog installs its own content when
			// first shown; setting the layout afterwards keeps the inflated confirm_dialog.
			activity.pendingDialog.show();
			activity.pendingDialog.setContentView(vv);

			break;

		// Deleting a recording hides the playback wave, the time and the delete button, then
		// reopens the record-or-type choice dialog.
		case R.id.btn_record_rings_delete:
			activity.recordPlayWaveView.setVisibility(View.GONE);
			activity.recordPlayTimeView.setVisibility(View.GONE);
			activity.recordDeleteButton.setVisibility(View.GONE);

			activity.showRecordRingsDialog();
			break;

		case R.id.iv_record_rings_play_wave:

			Logger.info("EnterpriseRingsActivity",
					"iv_record_rings_play_wave mFileName:" + EnterpriseRingsActivity.recordFileName);
			// recordFileName is static and set by RecordFinishListener; a null or empty value
			// means nothing has been recorded yet.
			if (EnterpriseRingsActivity.recordFileName == null
					|| EnterpriseRingsActivity.recordFileName.equals("")) {

				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.please_make_rings), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			activity.startRecordRingsPlay();
			break;

		case R.id.ll_display_record_rings_operate:

			Logger.info("EnterpriseRingsActivity",
					"onClickListener ll_display_record_rings_operate");
			activity.showRecordRingsDialog();
			break;

		case R.id.btn_display_record_rings_operate:

			// Switches to recording mode. The text-entry layout and keyboard are hidden, the
			// record controls shown and playback views cleared. ready is set false, so confirming
			// uploads the recording instead of applying text.
			activity.recordRingsOperateLayout.setVisibility(View.GONE);
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			activity.showRecordRingsDialog();
			activity.displayRecordOperateLayout.setVisibility(View.VISIBLE);
			activity.recordPlayWaveView.setVisibility(View.GONE);

			activity.recordPlayTimeView.setVisibility(View.GONE);

			activity.recordDeleteButton.setVisibility(View.GONE);

			activity.ringTextInput.setVisibility(View.GONE);

			activity.testOperateLayout.setVisibility(View.GONE);

			activity.ready = false;

			break;
		}
	}
}
