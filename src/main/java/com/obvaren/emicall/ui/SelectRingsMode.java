/*
 * Lets the user choose between an IVR mode and an auto switch mode with two checkboxes,
 * preselected from the "mode" extra, and reads the EnterpriseRings object from the same intent.
 * One click listener, built with this activity, handles both the OK and back controls, and a
 * separate change listener watches each box.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * select rings mode activity
 */
public class SelectRingsMode extends BaseActivity {
    private TextView okButton;
    private ImageView backButton;
    CheckBox ivrModeCheck;
    CheckBox autoSwitchCheck;
    String modeName;

    EnterpriseRings ringsInfo;
    /**
     * Created along with the activity instance, before onCreate runs; the same listener object
     * serves both buttons.
     */
    private View.OnClickListener clickListener = new SelectRingsModeClickListener(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rings_mode_activity);
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Logger.info("SelectRingsMode","onCreate");
        okButton = (TextView) findViewById(R.id.tv_select_rings_mode_ok);
        okButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.btn_select_rings_mode_back);
        backButton.setOnClickListener(clickListener);

        // Checking one mode unchecks the other.
        autoSwitchCheck =  (CheckBox)findViewById(R.id.cb_auto_switch_mode);
        // The listeners are attached before the initial setChecked calls below, so preselecting a
        // mode also runs them.
        autoSwitchCheck.setOnCheckedChangeListener(new RingsModeIvrCheckListener(this));
        ivrModeCheck = (CheckBox)findViewById(R.id.cb_ivr_mode);
        ivrModeCheck.setOnCheckedChangeListener(new RingsModeEnterpriseCheckListener(this));

        Intent intent = getIntent();
        // "IVRRingsActivity" checks the IVR box and "EnterpriseRingsActivity" checks auto switch;
        // any other value, or no extra, leaves the boxes as the layout sets them.
        if (intent.hasExtra("mode")) {
            modeName = intent.getStringExtra("mode");
            if(modeName.equals("IVRRingsActivity")){
                ivrModeCheck.setChecked(true);
                autoSwitchCheck.setChecked(false);
            } else if(modeName.equals("EnterpriseRingsActivity")){
                autoSwitchCheck.setChecked(true);
                ivrModeCheck.setChecked(false);
            }
        }
        // Read after the boxes are set, and null when the intent has no rings_info extra.
        ringsInfo = (EnterpriseRings) getIntent().getSerializableExtra("rings_info");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
