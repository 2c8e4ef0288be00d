/*
 * Shows the toolbox layout as a screen with no title, landscape on tablets, where a click on the
 * root layout is handed to ToolBoxCloseListener.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.DeviceUtils;

public class ToolBoxActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.toolbox_layout);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        LinearLayout content = (LinearLayout) findViewById(R.id.toolbox_layout);
        content.setOnClickListener(new ToolBoxCloseListener(this));
    }
    
    @Override
	public void onDestroy(){
		
		super.onDestroy();
        LinearLayout content = (LinearLayout) findViewById(R.id.toolbox_layout);
        // Drops the root layout's background drawable once the activity is destroyed.
        content.setBackgroundDrawable(null);
	}
}
