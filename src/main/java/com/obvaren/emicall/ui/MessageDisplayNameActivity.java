/*
 * Lets the user edit a display name that arrives in the "oldname" extra and returns it as
 * "newname" with RESULT_OK. Saving empty text shows a toast, and saving unchanged text leaves the
 * screen open with no result. The delete icon clears the field and a text watcher shows it only
 * while the field has text.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Compatibility;

public class MessageDisplayNameActivity extends BaseActivity
{
    private static final String TAG = "MessageDisplayNameActivity";
    
	private TextView txt_back;
	private TextView txt_title;
	private TextView txt_save;
	private EditText et_meet_name;
	private ImageView img_meet_delete;
	private String oldname;
	
	/**
	 * A single listener serves the back, save and delete controls, telling them apart by view id.
	 */
	public OnClickListener myOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
    			case R.id.txt_display_back :
    				// onBackPressed runs the usual back handling before finish closes the screen.
    				onBackPressed();
    				finish();
    				break;
    				
    			case R.id.txt_display_save :
    			    if(et_meet_name.getText().toString().length() <=0)
    			    {
    			        Toast.makeText(MessageDisplayNameActivity.this, R.string.input_can_not_be_null, Toast.LENGTH_SHORT).show();
    			        break;
    			    }
    			    
    				// A null oldname never equals the text, so any non-empty name counts as
    				// changed.
    				if (!et_meet_name.getText().toString().equals(oldname))
    				{
    					Intent intent = new Intent();
    					intent.putExtra("newname", et_meet_name.getText().toString());
    					setResult(RESULT_OK,intent);
    					Log.i(TAG, "onClick()..., "+" newname:"+et_meet_name.getText().toString());
    					finish();
    				}
    				break;

    			case R.id.img_meet_delete :
    				if (!et_meet_name.getText().toString().equals(""))
    				{
    					et_meet_name.setText("");
    				}
    				break;
    				
    			default:
    			    break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_display_name_activity);
		
        if (Compatibility.isNewMine()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

		initCtrl();
		
		// Read after initCtrl; a missing extra leaves oldname null.
		oldname =  getIntent().getStringExtra("oldname");
		Log.i(TAG, "onCreate()..., "+ " oldname:" + oldname);
	}
	
	private void initCtrl()
	{
		txt_back = (TextView) findViewById(R.id.txt_display_back);
		txt_back.setOnClickListener(myOnClickListener);
		
		txt_title = (TextView) findViewById(R.id.txt_display_title);
		
		txt_save = (TextView) findViewById(R.id.txt_display_save);
		txt_save.setOnClickListener(myOnClickListener);
		
		
		et_meet_name = (EditText) findViewById(R.id.et_meet_name);
		et_meet_name.setFocusable(true);
		et_meet_name.setFocusableInTouchMode(true);
		// The watcher fires only on later edits, by which time initCtrl has assigned
		// img_meet_delete below.
		et_meet_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				Log.i(TAG, "afterTextChanged()...");
				if (!et_meet_name.getText().toString().equals(""))
				{
					img_meet_delete.setVisibility(View.VISIBLE);
				}
				else
				{
					img_meet_delete.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				Log.i(TAG, "beforeTextChanged()...");
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.i(TAG, "onTextChanged()...");
			}
		});
		
		et_meet_name.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The Done key is consumed so the default editor action does not run; other
				// actions fall through.
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					Log.i(TAG, "onEditorAction()...");
					return true;
				}
				
				return false;
			}
		});
		
		img_meet_delete = (ImageView) findViewById(R.id.img_meet_delete);
		img_meet_delete.setOnClickListener(myOnClickListener);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Removes this screen from the app's activity stack, then swaps in the view_null layout
		// and clears backgrounds.
		app.getActivityManager().popActivity(this);
		setContentView(R.layout.view_null);
		txt_back.setBackgroundDrawable(null);
		et_meet_name.setBackgroundDrawable(null);
		txt_back.setBackgroundDrawable(null);
		if (oldname != null) {
            oldname = null;
        }
	}
}
