/*
 * Handles the version-check reply. It reads the web and forced versions from the JSON "data"
 * object into EmiSipHome, and uploads the contact record when the stored upload version is below
 * the installed one. It then builds an update dialog whose text depends on whether an update is
 * forced; UpdateConfirmListener and UpdateCancelListener act on its two buttons through this
 * listener's home reference. The dialog is shown when the web version has not been prompted yet or
 * an update is forced; otherwise a newer web version only sets hasNewVersion.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class VersionCheckListener implements Response.Listener {

    final EmiSipHome home;

    VersionCheckListener(EmiSipHome emiSipHome)
    {
        home = emiSipHome;
    }

    @Override
    public final void onResponse(Object obj)
    {
        String s = (String)obj;
        Logger.info("EmiSipHome", (new StringBuilder("response -> ")).append(s).toString());
        // Missing keys or an unparsable body leave the previous versionInWeb and versionInForce on
        // home, so values from an earlier check can still drive the steps below.
        try {
            obj = (new JSONObject(s)).getJSONObject("data");
            if (((JSONObject) (obj)).has("android")) {
                home.versionInWeb = ((JSONObject) (obj)).getString("android");
            }
            if (((JSONObject) (obj)).has("forceAndroid")) {
                home.versionInForce = ((JSONObject) (obj)).getString("forceAndroid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(home.versionInWeb) && !TextUtils.isEmpty(home.versionInForce)) {
            // The stored value defaults to "0", so any positive versionCode2 triggers the upload
            // when no upload version has been saved.
            if (Integer.parseInt((new StringBuilder()).append(home.prefProviderWrapper.getString("last_upload_version", "0")).toString()) < home.versionCode2) {
                obj = WebUrlManager.getInstance().getContact();
                DBHelper.getInstance().uploadContactItem(((ContactItem) (obj)));
            }
            s = home.getString(R.string.update_Prompt);
            obj = s;
            // The forced prompt replaces the default one when the installed version is below
            // versionInForce, for example 10 below 12.
            if (!TextUtils.isEmpty(home.versionInForce)) {
                obj = s;
                if (home.versionCode2 < Integer.valueOf(home.versionInForce).intValue()) {
                    obj = home.getString(R.string.force_update_prompt);
                }
            }
            // If a dialog is already showing, nothing else in this block runs; otherwise a new
            // dialog replaces upDialog, even when the checks below do not show it.
            if (home.upDialog == null || !home.upDialog.isShowing()) {
                home.upDialog = (new android.app.AlertDialog.Builder(home, R.style.MyDialogStyle)).create();
                home.upDialog.setCanceledOnTouchOutside(false);
                home.dialog_view = LayoutInflater.from(home).inflate(R.layout.confirm_dialog, null);
                TextView confirmView = (TextView)home.dialog_view.findViewById(R.id.txt_confirm);
                TextView textview = (TextView)home.dialog_view.findViewById(R.id.txt_cancel);
                ((TextView)home.dialog_view.findViewById(R.id.txt_info)).setText(((CharSequence) (obj)));
                confirmView.setText(R.string.update_app);
                confirmView.setOnClickListener(new UpdateConfirmListener(this));
                textview.setOnClickListener(new UpdateCancelListener(this));
                if (!TextUtils.isEmpty(home.versionInWeb)) {
                    // The prompt is shown once per web version, or whenever an update is forced
                    if (home.versionToast < Integer.valueOf(home.versionInWeb).intValue() || home.versionCode2 < Integer.valueOf(home.versionInForce).intValue()) {
                        // The web version is stored as the last prompted one, both in memory and
                        // in preferences. For example, versionToast 11 with web 12 shows the
                        // dialog once and leaves versionToast at 12, so it is not shown again
                        // unless forced.
                        home.versionToast = Integer.valueOf(home.versionInWeb);
                        home.prefProviderWrapper.put("version_toast", home.versionToast);
                        obj = home.upDialog.getWindow();
                        ((Window) (obj)).setGravity(Gravity.BOTTOM);
                        ((Window) (obj)).setWindowAnimations(R.style.mystyle);
                        home.upDialog.show();
                        // The custom layout is set after show() because an AlertDialog installs
                        // its own content when it is first shown, which would otherwise replace
                        // this layout.
                        home.upDialog.setContentView(home.dialog_view);
                    } else
                    if (home.versionCode2 < Integer.valueOf(home.versionInWeb).intValue()) {
                        // For example, installed 10, web 12, versionToast already 12 and forced 8
                        // shows no dialog but flags the new version.
                        home.hasNewVersion = true;
                        home.updateVersionSetting();
                    }
                }
            }
        }
        // The flag is also cleared when either version is empty; an exception from the integer
        // parsing above would skip this line.
        home.isCheckVersion = false;
    }
}
