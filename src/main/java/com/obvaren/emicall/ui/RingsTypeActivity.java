/*
 * Lets the user pick between two ring modes, shown as an IVR row and an enterprise ring row, using
 * the EnterpriseRings object passed in the intent. onCreate marks the current mode from its
 * ccType, where "1" means IVR. Tapping the row of the current mode opens the matching settings
 * screen and closes this one. Tapping the other row opens a bottom confirmation dialog whose
 * confirm listener receives the target ccType. Without a rings object, the row taps do nothing.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

public class RingsTypeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ivrTypeLayout;
    private RelativeLayout enringTypeLayout;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView ivrModeIcon;
    private ImageView enringModeIcon;
    private ImageView ivrSelectIcon;
    private ImageView enringSelectIcon;

    AlertDialog switchDialog;
    EnterpriseRings ringsInfo;
    private EmiCallApplication application;
    private String logTag = RingsTypeActivity.class.getSimpleName();

    /**
     * Public state names; setEnringState is the only one used in this class, as an extra value
     * passed to EnterpriseRingsActivity.
     */
    public static String noState = "";
    public static String defaultEnringState = "DEFAULT_ENRING_STATE";
    public static String setEnringState = "SET_ENRING_STATE";
    public static String bellRingState = "BELL_RING_STATE";
    public static String ringExit = "RING_EXIT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_ringstype);
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ivrTypeLayout = (RelativeLayout) findViewById(R.id.rl_ivr_type);
        enringTypeLayout = (RelativeLayout) findViewById(R.id.rl_enring_type);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        backButton = (ImageView) findViewById(R.id.type_back);
        ivrModeIcon = (ImageView) findViewById(R.id.iv_ivr_mode);
        enringModeIcon = (ImageView) findViewById(R.id.iv_enring_mode);
        ivrSelectIcon = (ImageView) findViewById(R.id.iv_ivr_select);
        enringSelectIcon = (ImageView) findViewById(R.id.iv_enring_select);

        backButton.setOnClickListener(this);
        ivrTypeLayout.setOnClickListener(this);
        enringTypeLayout.setOnClickListener(this);

        // May be null when the extra is missing; each later use in this class checks for that
        // first.
        ringsInfo = (EnterpriseRings) getIntent().getSerializableExtra(
                "rings_info");
        application = (EmiCallApplication) getApplication();
        if (ringsInfo != null) {
            // Exactly one selection icon is shown, and any ccType other than "1" counts as
            // enterprise ring mode.
            if (ringsInfo.ccType.equals("1")) {    // IVR mode
                ivrSelectIcon.setVisibility(View.VISIBLE);
                enringSelectIcon.setVisibility(View.GONE);
            } else {
                ivrSelectIcon.setVisibility(View.GONE);
                enringSelectIcon.setVisibility(View.VISIBLE);
            }
        }
        Logger.info(logTag, "mBellParam ccType " + (ringsInfo != null ? ringsInfo.ccType : null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting resource 0 removes each view's background drawable once the activity is being
        // destroyed.
        titleLayout.setBackgroundResource(0);
        ivrModeIcon.setBackgroundResource(0);
        enringModeIcon.setBackgroundResource(0);
        ivrSelectIcon.setBackgroundResource(0);
        enringSelectIcon.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_back:
                finish();
                break;

            case R.id.rl_ivr_type:
                if (null != ringsInfo) {
                    if (ringsInfo.ccType.equals("1")) {    // IVR mode
                        // Even in IVR mode, auto switch mode sends the user to
                        // EnterpriseRingsActivity, tagged with the CustomerServiceHotline extra,
                        // instead of to the IVR screen.
                        if (ringsInfo.isAutoSwitchMode) {
                            Logger.info(logTag, "mBellParam.isAutoSwitchMode");
                            Intent intent = new Intent(RingsTypeActivity.this,
                                    EnterpriseRingsActivity.class);
                            intent.putExtra("rings_info", ringsInfo);
                            intent.putExtra(
                                    "CustomerServiceHotline",
                                    setEnringState);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent ivrintent = new Intent(RingsTypeActivity.this,
                                    IVRRingsActivity.class);
                            ivrintent.putExtra("rings_info", ringsInfo);
                            startActivity(ivrintent);
                            finish();
                        }
                    } else {
                        // The current mode is not IVR, so the tap asks to switch to "1" instead of
                        // opening a screen.
                        showSwitchDialog("1");
                    }
                }
                break;

            case R.id.rl_enring_type:
                if (null != ringsInfo) {
                    if (ringsInfo.ccType.equals("1")) {    // IVR mode
                        showSwitchDialog("0");
                    } else {
                        Intent intent = new Intent(RingsTypeActivity.this,
                                EnterpriseRingsActivity.class);
                        intent.putExtra("rings_info", ringsInfo);
                        // This path tags EnterpriseRingsActivity with the RingsForeground key,
                        // while the auto switch path above uses CustomerServiceHotline; both carry
                        // setEnringState.
                        intent.putExtra("RingsForeground",
                                setEnringState);
                        startActivity(intent);
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each call and keeps the latest one in switchDialog. The message text
     * follows the target ccType, "1" for IVR and anything else for enterprise ring. The cancel
     * listener gets only the activity, while the confirm listener also gets the target.
     */
    private void showSwitchDialog(final String ccType) {
        switchDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();

        View view = LayoutInflater.from(this).inflate(
                R.layout.confirm_dialog, null);
        TextView txt_confirm = (TextView) view.findViewById(R.id.txt_confirm);
        TextView txt_cancle = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txt_info = (TextView) view.findViewById(R.id.txt_info);
        if (ccType.equals("1")) {    // IVR mode
            txt_info.setText(R.string.changeto_ivr_type);
        } else {
            txt_info.setText(R.string.changeto_enring_type);
        }

        txt_cancle.setOnClickListener(new CancelRingsDialogClickListener(this));
        txt_confirm.setOnClickListener(new RingsTypeClickListener(this, ccType));

        Window window = switchDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // The content view is set after show() because AlertDialog builds its own layout when
        // first shown; setting the view afterwards replaces that layout with the inflated confirm
        // view.
        switchDialog.show();
        switchDialog.setContentView(view);
    }
}
