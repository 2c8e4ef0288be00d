/*
 * Applies results from the setting fragment's background work on the handler's thread. Messages 0
 * and 1 show or hide the version hint. Message 6 ends the rings-tree query reported by
 * SettingTreeResponseListener and SettingTreeErrorListener. Message 11 fills the fragment's Jifen
 * fields from a profiles JSON string and shows a total.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class SettingSyncHandler extends Handler {
    final SettingFragment fragment;

    SettingSyncHandler(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }

    @Override
    public final void dispatchMessage(Message message) {
        switch (message.what) {
            case 0:
                fragment.showVersionHint(fragment.versionName, fragment.versionInWeb);
                break;
            case 1:
                fragment.hideVersionHint();
                break;
            case 6:
                // The progress dialog is dismissed before the result is checked, so it also closes
                // on failure.
                if(fragment.mQueryProgress != null && fragment.mQueryProgress.isShowing())
                    fragment.mQueryProgress.dismiss();
                // A null mBellParam means the tree request or its parsing failed, so an error
                // toast is shown.
                if(fragment.mBellParam == null) {
                    Toast.makeText(fragment.app, R.string.get_rings_info_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                Logger.info("SettingFragment", (new StringBuilder("app getcallcenter type ")).append(fragment.app.getCallcenterShowType()).toString());
                break;
            case 11:
                // A null obj means the request or its parsing failed, and the previous values stay
                // on screen.
                if(message.obj != null)
                    try {
                        JSONObject jsonobject = new JSONObject((String)message.obj);
                        fragment.msgCount = jsonobject.getString("send_msg_count");
                        fragment.msgJifen = jsonobject.getString("send_msg_count_integral");
                        // Counts and Jifen values for incoming and outgoing calls are the sums of
                        // their voip and pstn fields; for example, voip_call_in_count "2" and
                        // pstn_call_in_count "3" give acceptCount "5".
                        fragment.acceptCount = String.valueOf(Integer.valueOf(jsonobject.getString("voip_call_in_count")).intValue() + Integer.valueOf(jsonobject.getString("pstn_call_in_count")).intValue());
                        fragment.acceptJifen = String.valueOf(Integer.valueOf(jsonobject.getString("voip_call_in_count_integral")).intValue() + Integer.valueOf(jsonobject.getString("pstn_call_in_count_integral")).intValue());
                        fragment.dialCount = String.valueOf(Integer.valueOf(jsonobject.getString("voip_call_out_count")).intValue() + Integer.valueOf(jsonobject.getString("pstn_call_out_count")).intValue());
                        fragment.dialJifen = String.valueOf(Integer.valueOf(jsonobject.getString("voip_call_out_count_integral")).intValue() + Integer.valueOf(jsonobject.getString("pstn_call_out_count_integral")).intValue());
                        fragment.meetingCount = jsonobject.getString("conference_make");
                        fragment.meetingJifen = jsonobject.getString("conference_make_integral");
                        // loginCount, loginJifen and ji_fen all take total_integral.
                        fragment.loginCount = jsonobject.getString("total_integral");
                        fragment.loginJifen = jsonobject.getString("total_integral");
                        fragment.regJifen = jsonobject.getString("reg_count_integral");
                        // Optional keys are read only when present; when a key is missing, the
                        // field keeps whatever it held before, which may come from an earlier
                        // message.
                        if(jsonobject.has("duration_login"))
                            fragment.continuousloginCount = jsonobject.getString("duration_login");
                        if(jsonobject.has("record_date_integral"))
                            fragment.continuousloginJifen = jsonobject.getString("record_date_integral");
                        if(jsonobject.has("reg_first_timestamp_integral"))
                            fragment.firstRegJifen = jsonobject.getString("reg_first_timestamp_integral");
                        fragment.ji_fen = jsonobject.getString("total_integral");
                        if(jsonobject.has("operate_checkin_count_integral"))
                            fragment.check_in = jsonobject.getString("operate_checkin_count_integral");
                        int i;
                        int j;
                        // check_in and continuousloginJifen count as 0 while they are still null.
                        if(fragment.check_in != null)
                            i = Integer.valueOf(fragment.check_in).intValue();
                        else
                            i = 0;
                        if(fragment.continuousloginJifen != null)
                            j = Integer.valueOf(fragment.continuousloginJifen).intValue();
                        else
                            j = 0;
                        // The shown total is the sum of eight component values, not
                        // total_integral. With check-in 1, continuous login 0, message 2, incoming
                        // 5, outgoing 3, meeting 0, first registration 10 and registration 4, the
                        // text is 25 followed by the jifen_result string.
                        fragment.tv_jifen.setText((new StringBuilder(String.valueOf(i + j + Integer.valueOf(fragment.msgJifen).intValue() + Integer.valueOf(fragment.acceptJifen).intValue() + Integer.valueOf(fragment.dialJifen).intValue() + Integer.valueOf(fragment.meetingJifen).intValue() + Integer.valueOf(fragment.firstRegJifen).intValue() + Integer.valueOf(fragment.regJifen).intValue()))).append(fragment.getActivity().getResources().getString(R.string.jifen_result)).toString());
                    } catch(JSONException jsonexception) {
                        jsonexception.printStackTrace();
                    }
                break;
            default:
                break;
        }
    }
}
