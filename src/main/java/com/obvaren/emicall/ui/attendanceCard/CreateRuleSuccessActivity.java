/*
 * Shows a confirmation screen after an attendance rule is created, whose one button closes it
 * through FinishOnClickListener.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;

public class CreateRuleSuccessActivity extends BaseActivity {

    private Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rule_success);
        // Tablets are locked to landscape before the views are looked up; phones keep the default
        // orientation.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        backButton = (Button) findViewById(R.id.btn_createRuleSuccess_back);

        backButton.setOnClickListener(new FinishOnClickListener(this));
    }
}
