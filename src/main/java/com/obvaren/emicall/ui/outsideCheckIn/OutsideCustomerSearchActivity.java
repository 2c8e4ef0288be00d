/*
 * Lets the user pick a customer: text typed into the search box drives the adapter's filter, and
 * tapping a result looks up that customer's name and hands the id and name back to the caller as
 * the activity result. One shared click listener serves both the cancel text and the clear-input
 * icon, and the adapter's cursor is closed when the activity is destroyed.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.ui.adapters.CustomerSearchAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户搜索页面
 */
public class OutsideCustomerSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "OutsideCustomerSearchActivity";

	EditText searchInput;
	private ImageView deleteButton;
    private TextView searchCancelButton;
	private ListView resultList;
	private List<String> customerNames;
	CustomerSearchAdapter adapter;

	public View.OnClickListener clickListener = new SearchClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "OutsideCustomerSearchActivity onCreate!");
		// The no-title feature has to be requested before setContentView; Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outside_customer_search_activity_layout);
		// Tablets are locked to landscape; on other devices the orientation is left unchanged.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Logger.info(TAG, "initCtrl...");

        searchCancelButton = (TextView) findViewById(R.id.tv_customer_circle_search_cancel);
        searchCancelButton.setOnClickListener(clickListener);

		customerNames = new ArrayList<String>();
		customerNames.add("1111");
		customerNames.add("1211");

		adapter = new CustomerSearchAdapter(this);
		resultList = (ListView) findViewById(R.id.lv_customer_circle_search);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);

		searchInput = (EditText) findViewById(R.id.et_seach_customer_circle_info);
		searchInput.addTextChangedListener(new CustomerSearchTextWatcher(this));

		deleteButton = (ImageView) findViewById(R.id.iv_search_delete);
		deleteButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		Logger.info(TAG, "onStart...");
		super.onStart();

	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop...");
		super.onStop();

	}

	@Override
	protected void onResume() {
		Logger.info(TAG, "onResume...");
		super.onResume();
		// Returning to the screen with text already in the box reruns the filter so the list
		// matches the query again; an empty box leaves the list as it is.
		if (searchInput != null && !searchInput.getText().toString().equals("")) {
			Logger.info(TAG, "onResume...search ");
			adapter.getFilter().filter(searchInput.getText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "onDestroy...");
		super.onDestroy();

		// The adapter's cursor is released here, after the superclass teardown.
		if (adapter != null)
			adapter.closeCursor();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is cast to an Integer customer id, so the adapter must return Integer
		// items here or the cast throws.
		int cid = (Integer) adapter.getItem(position);
		String customerName = "";
		Cursor cursor = null;

		// Looks up the display name for that id; if several rows match, the loop keeps the last
		// one, and if none match or the query returns null the name stays empty.
		cursor = getContentResolver().query(ApiUris.CUSTOMER_URI, new String[] { "cm_name" },
				"cid = ?", new String[] { String.valueOf(cid) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				customerName = cursor.getString(cursor.getColumnIndex("cm_name"));
			}
			cursor.close();
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("cid", cid);
		resultIntent.putExtra("customerName", customerName);
		// The caller receives RESULT_OK with the extras cid and customerName, then the screen
		// closes.
		setResult(Activity.RESULT_OK, resultIntent);

		Logger.info(TAG, "cid:" + cid + ",customerName" + customerName);

		finish();
	}

}
