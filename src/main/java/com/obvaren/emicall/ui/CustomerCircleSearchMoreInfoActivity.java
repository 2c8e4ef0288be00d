/*
 * Runs the detailed search screen for customer records and shows results through a
 * CustomerRecordSearchAdapter. onCreate wires cancel and delete clicks to a shared listener and
 * attaches a text watcher. It then fills the box from the "searchKey" extra and, when a non-zero
 * "cid" extra is present, scopes the adapter to that customer. On resume a non-empty query is
 * passed to the adapter's search filter again, and on destroy the adapter's cursor is closed.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.adapters.CustomerRecordSearchAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomerCircleSearchMoreInfoActivity extends BaseActivity {
	// ---------------------------------------------------//
	// 变量定义区域 ---start
	// ---------------------------------------------------//
	private TextView cancelView;
	EditText searchInput;
	private ListView resultListView;
	private List<String> keywords;
	/**
	 * Package-private so other classes in this package can reach it, as with searchInput.
	 */
	CustomerRecordSearchAdapter adapter;
	private ImageView deleteView;

	/**
	 * Zero means no customer scope. It stays 0 when the "cid" extra is missing or is 0 itself.
	 */
	private int customerId = 0;

	// ---------------------------------------------------//
	// 变量定义区域 ---end
	// ---------------------------------------------------//

	public View.OnClickListener onClickListener = new CustomerCircleSearchMoreInfoClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("CustomerCircleSearchMoreInfoActivity", "onCreate!");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_circle_search_more_info_activity);

		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Logger.info("CustomerCircleSearchMoreInfoActivity", "initCtrl...");

		cancelView = (TextView) findViewById(R.id.tv_customer_circle_search_more_info_cancel);
		cancelView.setOnClickListener(onClickListener);

		keywords = new ArrayList<String>();
		keywords.add("1111");
		keywords.add("1211");
		adapter = new CustomerRecordSearchAdapter(this);

		resultListView = (ListView) findViewById(R.id.lv_customer_circle_search_more_info);
		resultListView.setAdapter(adapter);

		searchInput = (EditText) findViewById(R.id.et_seach_customer_circle_more_info);
		// The watcher is attached before the prefilled text is set below, so setting that text
		// also reaches the watcher as a text change.
		searchInput.addTextChangedListener(new CustomerCircleSearchMoreInfoTextWatcher(
				this));

		Intent intent = getIntent();
		// A missing "searchKey" extra gives null here.
		String searchKey = intent.getStringExtra("searchKey");
		searchInput.setText(searchKey);

		// hasExtra comes first because getIntExtra falls back to 0. A cid of 0 is treated as no
		// scope and leaves the adapter unchanged.
		if (intent.hasExtra("cid")) {
			customerId = intent.getIntExtra("cid", 0);
			if (customerId != 0) {
				adapter.setCustomerId(customerId);
			}
		}

		deleteView = (ImageView) findViewById(R.id.iv_search_more_info_delete);
		deleteView.setOnClickListener(onClickListener);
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

		// 当从其他界面回到本界面，重新刷新界面内容
		if (searchInput != null) {
			// Only a non-empty query is re-run. For example, "ab" gives
			// getSearchFilter().filter("ab").
			if (!searchInput.getText().toString().equals("")) {
				Logger.info("CustomerCircleSearchMoreInfoActivity",
						"onResume...search ");
				adapter.getSearchFilter().filter(
						searchInput.getText().toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards an onCreate that ended before the adapter existed.
		if (adapter != null) {
			adapter.closeCursor();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
