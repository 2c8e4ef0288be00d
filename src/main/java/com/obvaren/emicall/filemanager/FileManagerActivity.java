/*
 * Lets the user browse directories and pick files, then hands the picked entries back to the
 * calling activity. A FileBrowser owns the current path and supplies the list adapter. Every
 * directory change goes through navigateTo, which loads the directory and then refreshes the path
 * label. Back climbs toward the root, and list, scroll and button events go to small listener
 * classes built with this activity. returnSelection packs the adapter's selected entries into the
 * result and finishes.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

public class FileManagerActivity extends BaseActivity
{
    private Button exitButton;
    private Button cancelButton;
    private ImageView upButton;
    
    /**
     * onCreate fills only slot 0, with the left list view; slot 1 stays null.
     */
    private ListView[] listViews = new ListView[] { null, null };
    private TextView pathTextView;    
    private ListView fileListView;
    
    AbsListView.OnScrollListener scrollListener;
    private AdapterView.OnItemClickListener itemClickListener;
    FileBrowser browser;
	
    public FileManagerActivity()
    {
        listViews = (new ListView[] { null, null });
        itemClickListener = new ItemClickListener(this);
        scrollListener = new ScrollStateListener(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.file_main);
        
        // Tablets are locked to landscape; other devices keep their default orientation.
        if(DeviceUtils.isTablet())
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        listViews[0] = fileListView = (ListView)findViewById(R.id.left_list);
        
        RelativeLayout rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
        rlHeader.setVisibility(View.GONE);
        
    	browser = new FileBrowser(this);
    	fileListView.setAdapter(browser.getAdapter());        
        fileListView.setItemsCanFocus(true);
        fileListView.setOnItemClickListener(itemClickListener);
        fileListView.setOnScrollListener(scrollListener);
		pathTextView = (TextView)findViewById(R.id.left_dir);    	
        pathTextView.setText(browser.getCurrentPath());
        upButton = (ImageView)findViewById(R.id.btn_uplevel);
        upButton.setOnClickListener(new UpLevelClickListener(this));
        
        exitButton = (Button)findViewById(R.id.exitfilemanager);
        cancelButton = (Button)findViewById(R.id.canclefilemanager);
        
        exitButton.setOnClickListener(new ExitClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Returns the entries the adapter marks as selected under the extra key selectedFileList, with
     * RESULT_OK, then finishes; an empty selection still returns OK with an empty list. The list
     * goes through the Serializable overload of putExtra, so its entries must be serializable when
     * the intent is delivered.
     */
    public final void returnSelection()
    {
    	ArrayList<FileEntry> selectedList = browser.getAdapter().getSelectedItems();
    	Intent intent = new Intent();
    	Logger.info("FileManager", "return data size is " + selectedList.size());
    	for(int i = 0; i < selectedList.size(); i++)
    	{
    		Logger.info("FileManager", "return data " + selectedList.get(i).Path);
    	}
    	
    	intent.putExtra("selectedFileList", selectedList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes a listing that changed while the activity was
        // hidden.
        navigateTo(browser, browser.getCurrentPath());
    }
    
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
    	boolean result = false;
        FileBrowser fileBrowser = browser;
        
       	switch(keyCode)
    	{
    		// Back is consumed here without calling super. Below the root it moves to the parent
    		// path, skipped if that is null. At the root, compared case-insensitively, it does
    		// nothing. Either way the method returns false.
    		case KeyEvent.KEYCODE_BACK:
    			if(!browser.getCurrentPath().equalsIgnoreCase(browser.getRootPath()))
    			{
    	    		String s1 = browser.getParentPath();
    	            if(s1 != null)
    	            {
    	            	navigateTo(browser, s1);
    	            }
    			}
    			
    			break;
    			
    		default:
    			result = super.onKeyDown(keyCode, keyEvent);
    			break;    	            	
    	}

        return result;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        FileBrowser fileBrowser = browser;
        // The int literal 0xffffffff is -1, the value of Activity.RESULT_OK, so only an OK result
        // carrying a CURRENTPATH extra changes the directory.
        if(0xffffffff == j)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("CURRENTPATH"))
            {
            	navigateTo(browser, bundle.getString("CURRENTPATH"));
            }
        }
    }

    /**
     * The label text comes from the controller after loading, not from s, so it shows whatever
     * current path the controller reports.
     */
    void navigateTo(FileListController fileListController, String s)
    {
        fileListController.loadDirectory(s);
        pathTextView.setText(fileListController.getCurrentPath());
    }
}
