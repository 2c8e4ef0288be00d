/*
 * Screen for editing a group name that starts from the "oldname" intent extra. The back, save and
 * clear views share one NameActionClickListener, while typing and keyboard actions go to
 * NameTextWatcher and NameEditorActionListener. The activity is pushed onto AppActivityManager in
 * onCreate and popped in onDestroy.
 */
package com.obvaren.emicall.ui.messages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * @功能描述： 群名称
 */
public class MessageDisplayNameActivity extends BaseActivity {

    private ImageView backView;
    private TextView saveView;
    EditText nameEdit;
    ImageView clearView;
    private String oldName;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.message_display_name_activity);
        if(DeviceUtils.isTablet()){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        app.getUiManager();
        AppActivityManager.getInstance().pushActivity(this);
        
        backView = (ImageView)findViewById(R.id.txt_display_back);
        backView.setOnClickListener(clickListener);
        saveView = (TextView) findViewById(R.id.txt_display_save);
        saveView.setOnClickListener(clickListener);
        nameEdit = (EditText)findViewById(R.id.et_meet_name);
        // Focus is enabled both for the keyboard and for touch, so a tap puts the cursor in the
        // field.
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        nameEdit.setOnEditorActionListener(new NameEditorActionListener(this));
        clearView = (ImageView)findViewById(R.id.img_meet_delete);
        clearView.setOnClickListener(clickListener);
        oldName = getIntent().getStringExtra("oldname");
        // A null or empty old name leaves the field blank.
        if (!TextUtils.isEmpty(oldName)) {
			nameEdit.setText(oldName);
			// The cursor is placed after the last character so editing starts at the end of the
			// existing name.
			nameEdit.setSelection(nameEdit.getText().toString().length());
		}
        Logger.info("MessageDisplayNameActivity", "onCreate()...,  oldname:" + oldName);
     

    }
    
    /**
     * The initializer runs before onCreate, so the listener is ready when onCreate attaches it to
     * the three views.
     */
    public View.OnClickListener clickListener = new NameActionClickListener(this); 
   
   

	@Override
    public void onDestroy() {
        super.onDestroy();
        app.getUiManager();
        AppActivityManager.getInstance().popActivity(this);
        // After popping itself, the screen swaps in an empty layout and clears the backgrounds of
        // the back button and the name field.
        setContentView(R.layout.view_null);
      
        backView.setBackgroundDrawable(null);
        nameEdit.setBackgroundDrawable(null);
        backView.setBackgroundDrawable(null);
        
    }
    
}
