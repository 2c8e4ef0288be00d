/*
 * Lets the user view and edit a check-in remark passed in through the 'remark' extra, then hands
 * it back to the caller. onCreate keeps the extra only when it is present and non-empty, fills the
 * text box unless it equals the default remark string, and attaches a RemarkTextWatcher. Save
 * returns result code 10 carrying the remark field, which this class does not read from the text
 * box, and then closes the screen.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

public class CheckInRemarkActivity extends BaseActivity implements View.OnClickListener
{
    private Button backButton;

    private Button saveButton;

    private RelativeLayout titleLayout;
    
    /**
     * Stays null when no non-empty remark extra arrives; save sends it back only if it is non-null
     * and differs from the default remark text.
     */
    String remark = null;

    private EditText remarkEditText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_remark_activity);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        Logger.info("CheckInRemarkActivity", "onCreate()...");
        if (getIntent().hasExtra("remark") && 
                !getIntent().getStringExtra("remark").equals("")) {
            remark = getIntent().getStringExtra("remark");
            Logger.info("CheckInRemarkActivity", "onCreate()..., remark:" + remark);
        }

        Logger.info("CheckInRemarkActivity", "initCtrol");
        
        Logger.info("CheckInRemarkActivity", "initCtrol");
        titleLayout = (RelativeLayout)findViewById(R.id.check_in_remark_title);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));
        
        backButton = (Button)this.findViewById(R.id.btn_check_in_remark_back);
        backButton.setOnClickListener(this);
        saveButton = (Button)this.findViewById(R.id.btn_check_in_remark_save);
        saveButton.setOnClickListener(this);

        remarkEditText = (EditText)findViewById(R.id.et_check_in_remark);
        if (remark != null && !remark.equals(getResources().getString(R.string.check_in_remark_default))) {
            remarkEditText.setText(remark);
        }
        // Places the cursor after any pre-filled text.
        remarkEditText.setSelection(remarkEditText.getText().length());
        saveButton.setOnClickListener(this);
        remarkEditText.addTextChangedListener(new RemarkTextWatcher(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.info("CheckInRemarkActivity", "On resume!");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Logger.info("CheckInRemarkActivity", "On Stop!");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.info("CheckInRemarkActivity", "onDestroy");
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id) {
            case R.id.btn_check_in_remark_back:
                onBackPressed();
                break;

            case R.id.btn_check_in_remark_save:
                Logger.debug("CheckInRemarkActivity",
                    "onClick(), mRemarkContent:" + remark);
                // When the remark is null or still the default text, no result is set, so the
                // caller gets the activity's default cancelled result on close.
                if (remark != null && !remark.equals(getResources().getString(R.string.check_in_remark_default))) {
                    Intent result = new Intent();
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("remark", remark);
                    result.putExtras(resultBundle);
                    setResult(10, result);
                }
                // Closes the screen in both cases, so saving and going back differ only in whether
                // a result was set.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
