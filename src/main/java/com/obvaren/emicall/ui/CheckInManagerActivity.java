/*
 * Lists the company check-in addresses passed in the "get_compant_addrs" extra and lets the user
 * open any of them. Tapping a row records its position and opens CheckInModifyActivity in "show"
 * mode. When a new intent arrives with a non-empty "remove" id, a CompanyStatusTask is scheduled
 * for that id and the row at the recorded position is dropped. The add button runs
 * RefreshAddrsTask on a Timer. Both the add button and row taps stop with a toast when no network
 * is available, and leaving sets result code 18.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.ui.adapters.CheckInManagerAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 签到地址管理
 * */

public class CheckInManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CheckInManagerAdapter.OnAddrRemovedListener{
	private static final String TAG = "CheckInManagerActivity";
	
	private RelativeLayout titleLayout;
	private Button backButton, addButton;
	/**
	 * Read once, when the activity object is constructed, from the WebUrlManager singleton.
	 */
	private String currentUserId = WebUrlManager.getInstance().getUserName();
	private ListView listView;
	CheckInManagerAdapter addrAdapter;
	ArrayList<CheckInAddr> checkInAddrs = new ArrayList<CheckInAddr>();
	private String removeId = null;
	/**
	 * Index of the last tapped row; onNewIntent removes the adapter item at this index, so it must
	 * still match the row that was opened.
	 */
	private int position = 0;

	List<CheckInAddr> addrList = null;
	/**
	 * Built at construction time with a reference to this activity.
	 */
	Handler handler = new CheckInManagerHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_manager_activity);

		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Raw cast: the extra must hold an ArrayList of CheckInAddr, and if it is absent the list
		// is null.
		checkInAddrs = (ArrayList) getIntent().getSerializableExtra("get_compant_addrs");
		
        Logger.info(TAG, "initCtrol()");
		
        titleLayout = (RelativeLayout) findViewById(R.id.check_in_manager_title);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));
		backButton = (Button) findViewById(R.id.btn_check_in_manager_back);
		addButton = (Button) findViewById(R.id.btn_check_in_manager_add);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_check_in_manager_addrs);
		listView.setOnItemClickListener(this);
		addrAdapter=new CheckInManagerAdapter(app, this, listView);
		addrAdapter.setListener(this);
		listView.setAdapter(addrAdapter);
		addrAdapter.setListData3(checkInAddrs);
		Logger.info(TAG, "onCreate()..., , mCheckInAddrList:" + checkInAddrs.size());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);	
		// A non-empty "remove" id first runs the removal callback itself, then drops the row at
		// the position recorded by onItemClick.
		removeId = getIntent().getStringExtra("remove");
		if (removeId != null && !removeId.equals("")){
			onAddrRemoved(removeId);
			addrAdapter.removeItem(position);
			Logger.info(TAG, "onNewIntent()..., , pos:" + position + ", deleteId:" + removeId);
		}
		
		// The old list is emptied before the new extra replaces it; the adapter is refilled only
		// when the new list is non-empty, so an intent without addresses leaves the adapter's data
		// as it stands.
		if (checkInAddrs != null){
			checkInAddrs.clear();
		}
		checkInAddrs = (ArrayList) getIntent().getSerializableExtra("get_compant_addrs");
		if ( checkInAddrs != null && checkInAddrs.size() > 0){
			addrAdapter.setListData3(checkInAddrs);
			addrAdapter.notifyDataSetChanged();
			Logger.info(TAG, "onNewIntent()..., , mCheckInAddrList:" + checkInAddrs.size());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.info(TAG, "onStart()..., ");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "onResume() ");
    }

    @Override
	public void onStop() {
    	super.onStop();
    	Logger.info(TAG, "onStop()");
    	
	}
    
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	Logger.info(TAG, "onDestroy()");
    }
	
	@Override
	public void onBackPressed() {
		Logger.info(TAG, "onBackPressed!");
		
		// Result code 18 with an empty intent is set before super finishes the activity, so the
		// caller's onActivityResult receives it.
		setResult(18, new Intent());
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_check_in_manager_back:
			{
				onBackPressed();
				break;
			}
			case R.id.btn_check_in_manager_add:
			{
				if(!FileUtils.isNetworkAvailable(app)){
					Toast.makeText(this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				// A delay of 0 runs the task at once, on the Timer's own thread rather than the UI
				// thread.
				RefreshAddrsTask refreshAddrsTask = new RefreshAddrsTask(this);
				Timer timer = new Timer();
				timer.schedule(refreshAddrsTask, 0);
				
				break;
			}
		}
	}
	
	@Override
	public final void onAddrRemoved(String caId) {
		Logger.info(TAG, "onDelete(), caId:" + caId);
		
		// caId must not be null; "0" schedules nothing, and any other id gets a CompanyStatusTask
		// 100 ms later on a new Timer thread.
		if(!caId.equals("0")){
			CompanyStatusTask nameChangedTask = new CompanyStatusTask(this,caId);
			Timer timer3 = new Timer();
			timer3.schedule(nameChangedTask, 100);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!FileUtils.isNetworkAvailable(app)){
			Toast.makeText(this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept for onNewIntent, which removes the adapter row at this index.
		this.position  = position;
		CheckInAddr model = (CheckInAddr) listView.getItemAtPosition(position);
		Logger.info(TAG, "onItemClick()..., position:" + position);
		
		Intent intent = new Intent(this, CheckInModifyActivity.class);
		String id2 = model.getID();
		String location2 = model.getLocation();
		String map_location2 = model.getMapLocation();
		String longtitude2 = model.getLongtitude();
		String latitude2 = model.getLatitude();
		String rang2 = model.getValidRange();
		
		// The display name goes under "name" and the map address under "addr"; coordinates and
		// range stay strings, as the model stores them.
		intent.putExtra("mode", "show");
		intent.putExtra("id", id2);
		intent.putExtra("name", location2);
		intent.putExtra("addr", map_location2);
		intent.putExtra("longt", longtitude2);
		intent.putExtra("lati", latitude2);
		intent.putExtra("range", rang2);
		startActivity(intent);
		
		Logger.info(TAG, "onItemClick()..., location:"+location2 + ", map_location:" + map_location2
				+ ", id:" + id2 + ", rang:" + rang2 + ", longtitude:" + longtitude2 + ", latitude:" + latitude2);
	}
}
