/*
 * Handles every clickable control on the IVR ringtone screen. These include preview play, the
 * confirm flow, recorded-file playback and deletion, switching to record mode, speaker choice,
 * mode selection and back. Each branch reads and writes shared fields on the activity, so the
 * order of clicks matters. For example, switching to record mode clears canPlay, and that changes
 * what the play and confirm branches require.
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
import com.obvaren.emicall.utils.Logger;

final class IvrRingsClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
		case R.id.enterprise_rings_play:
			// Both play and confirm refuse to go on while the item count is above ringLimit. The
			// toast shows the limit.
			if (this.activity.ringItemAdapter.countNumbers() > this.activity.ringLimit)
			{
				Toast.makeText(this.activity, String.format(this.activity.getString(R.string.apply_ivr_excceed), "" + this.activity.ringLimit), Toast.LENGTH_SHORT).show();
				break;
			}
			else if (this.activity.playState != 1)
			{
				if (this.activity.playState == 2)
				{
					this.activity.pauseRing();
				}
				else if (this.activity.playState == 3)
				{
					this.activity.pauseRing();
				}
				else
				{
					Logger.info("IVRRingsActivity", "onClick enterprise_rings_play " + this.activity.ringInput.getText() + " mSavedEnText " + this.activity.savedText);
					// The text is saved on the activity because the apply request reads
					// enterpriseText later.
					this.activity.enterpriseText = this.activity.ringInput.getText().toString();
					if (TextUtils.isEmpty(this.activity.enterpriseText))
					{
						Toast.makeText(this.activity, this.activity.getResources().getString(R.string.input_ivr_enname), Toast.LENGTH_SHORT).show();
						break;
					}
					else if (this.activity.rings == null)
					{
						Toast.makeText(this.activity, this.activity.getResources().getString(R.string.get_rings_error), Toast.LENGTH_SHORT).show();
						break;
					}
					else
					{
						// A preview needs non-empty text and loaded rings. The currently chosen
						// speaker voice is used.
						this.activity.makeRing3(this.activity.enterpriseText, this.activity.currentSpeaker, "");
						this.activity.isRecording = true;
					}
				}
			}
			break;
		case R.id.enterprise_rings_ok:
		{
			if (this.activity.ringItemAdapter.countNumbers() > this.activity.ringLimit)
			{
				Toast.makeText(this.activity, String.format(this.activity.getString(R.string.apply_ivr_excceed), "" + this.activity.ringLimit), Toast.LENGTH_SHORT).show();
				break;
			}
			this.activity.enterpriseText = this.activity.ringInput.getText().toString();
			// Text is required only in play mode. In record mode, confirm can go ahead with an
			// empty field.
			if (this.activity.canPlay && TextUtils.isEmpty(this.activity.enterpriseText))
			{
				Toast.makeText(this.activity, this.activity.getResources().getString(R.string.input_ivr_enname), Toast.LENGTH_SHORT).show();
				break;
			}
			// A bottom-aligned confirm dialog is built. Its OK and cancel buttons get listeners
			// that hold this listener, and through it the activity.
			this.activity.dialog = new AlertDialog.Builder(this.activity, R.style.MyDialogStyle).create();
			View view = LayoutInflater.from(this.activity).inflate(R.layout.confirm_dialog, null);
			TextView ok = (TextView)view.findViewById(R.id.txt_confirm);
			TextView cancel = (TextView)view.findViewById(R.id.txt_cancel);
			((TextView)view.findViewById(R.id.txt_info)).setText(R.string.modify_ivr_hint);
			cancel.setOnClickListener(new CancelClickListener2(this));
			ok.setOnClickListener(new RingsOkClickListener(this));
			Window window = this.activity.dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			this.activity.dialog.show();
			// setContentView runs after show so the custom layout replaces the content the
			// AlertDialog sets up when first shown.
			this.activity.dialog.setContentView(view);
			break;
		}
		case R.id.iv_record_rings_play_wave:
			Logger.info("IVRRingsActivity", "iv_record_rings_play_wave mFileName:" + this.activity.fileName);
			// Playback needs a recorded file name. Without one, the user is asked to make a ring
			// first.
			if ((this.activity.fileName != null) && !(this.activity.fileName.equals("")))
				this.activity.startRecordRingsPlay();
			else
				Toast.makeText(this.activity, this.activity.getResources().getString(R.string.please_make_rings), Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_record_rings_delete:
			// Deleting hides the wave, the duration and the delete button, then opens the record
			// dialog so a new ring can be recorded.
			this.activity.recordWaveView.setVisibility(View.GONE);
			this.activity.recordTimeView.setVisibility(View.GONE);
			this.activity.recordDeleteButton.setVisibility(View.GONE);
			this.activity.showRecordRingsDialog();
			break;
		case R.id.btn_display_record_rings_operate:
			this.activity.recordOperateLayout.setVisibility(View.GONE);
			((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			this.activity.showRecordRingsDialog();
			this.activity.recordOperateLinear.setVisibility(View.VISIBLE);
			this.activity.recordWaveView.setVisibility(View.GONE);
			this.activity.recordTimeView.setVisibility(View.GONE);
			this.activity.recordDeleteButton.setVisibility(View.GONE);
			this.activity.ringInput.setVisibility(View.GONE);
			this.activity.testOperateLayout.setVisibility(View.GONE);
			// Clearing canPlay switches to record mode. The confirm step then skips the text
			// check, and the apply request sends the record voice type.
			this.activity.canPlay = false;
			break;
		case R.id.ll_display_record_rings_operate:
			Logger.info("IVRRingsActivity", "onClickListener ll_display_record_rings_operate");
			this.activity.showRecordRingsDialog();
			break;
		case R.id.btn_ivr_rings_back:
			this.activity.finish();
			break;
		case R.id.men_speaker:
			// Each speaker button stores its voice name for later previews and highlights itself
			// while greying out the other.
			this.activity.currentSpeaker = "xiaoyu";
			this.activity.menSpeakerView.setTextColor(this.activity.getResources().getColor(R.color.rings_blue));
			this.activity.womenSpeakerView.setTextColor(this.activity.getResources().getColor(R.color.rings_gray));
			this.activity.menDotView.setVisibility(View.VISIBLE);
			this.activity.womenDotView.setVisibility(View.INVISIBLE);
			break;
		case R.id.women_speaker:
			this.activity.currentSpeaker = "xiaoyan";
			this.activity.menSpeakerView.setTextColor(this.activity.getResources().getColor(R.color.rings_gray));
			this.activity.womenSpeakerView.setTextColor(this.activity.getResources().getColor(R.color.rings_blue));
			this.activity.menDotView.setVisibility(View.INVISIBLE);
			this.activity.womenDotView.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_select_mode:
			Intent intent = new Intent(this.activity, SelectRingsMode.class);
			intent.putExtra("mode", "IVRRingsActivity");
			// The current rings object goes to the mode screen as an extra. Any click on a view
			// with an id not listed here is ignored.
			intent.putExtra("rings_info", this.activity.rings);
			this.activity.startActivity(intent);
			break;
		}
	}

	IvrRingsClickListener(IVRRingsActivity activity)
	{
		this.activity = activity;
	}

	final IVRRingsActivity activity;
}
