/*
 * Runs the customer-circle search screen: it inflates the layout, sends cancel and delete clicks
 * to one shared click listener, watches the search box with a text watcher, and shows results
 * through a CustomerCircleSearchAdapter bound to the list. Each time the screen resumes with a
 * non-empty query, that query is passed to the adapter's filter again, so results are rebuilt
 * after returning from another screen. On destroy the adapter's cursors are closed. The adapter
 * must be created in onCreate before onResume or onDestroy use it.
 */
package com.obvaren.emicall.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.adapters.CustomerCircleSearchAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomerCircleSearchActivity extends BaseActivity {
	// ---------------------------------------------------//
	// 变量定义区域 ---start
	// ---------------------------------------------------//
	private TextView cancelView;
	/**
	 * Package-private rather than private, so other classes in this package can reach it.
	 */
	EditText searchInput;
	private ListView resultListView;
	private List<String> keywords;
	/**
	 * Package-private like searchInput. It is created in onCreate and used by onResume to filter
	 * and by onDestroy to close cursors.
	 */
	CustomerCircleSearchAdapter adapter;
	private ImageView deleteView;
	// ---------------------------------------------------//
	// 变量定义区域 ---end
	// ---------------------------------------------------//

	public View.OnClickListener onClickListener = new CustomerCircleSearchClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("CustomerCircleSearchActivity", "onCreate!");

		// Must come before setContentView; Android rejects window feature requests once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_circle_search_activity);

		// Tablets are locked to landscape, while phones keep the orientation the manifest or
		// system gives.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Logger.info("CustomerCircleSearchActivity", "initCtrl...");

		cancelView = (TextView) findViewById(R.id.tv_customer_circle_search_cancel);
		cancelView.setOnClickListener(onClickListener);

		keywords = new ArrayList<String>();
		keywords.add("1111");
		keywords.add("1211");
		adapter = new CustomerCircleSearchAdapter(this);

		resultListView = (ListView) findViewById(R.id.lv_customer_circle_search);
		resultListView.setAdapter(adapter);

		searchInput = (EditText) findViewById(R.id.et_seach_customer_circle_info);
		// The watcher is given the activity, so it can reach the package-private searchInput and
		// adapter.
		searchInput
				.addTextChangedListener(new CustomerCircleSearchTextWatcher(this));

		deleteView = (ImageView) findViewById(R.id.iv_search_delete);
		deleteView.setOnClickListener(onClickListener);
	}

	@Override
	protected void onStart() {
		Logger.info("CustomerCircleSearchActivity", "onStart...");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.info("CustomerCircleSearchActivity", "onStop...");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Logger.info("CustomerCircleSearchActivity", "onResume...");
		super.onResume();

		// 当从其他界面回到本界面，重新刷新界面内容
		if (searchInput != null) {
			// An empty box skips filtering. For example, text "ab" re-runs the filter with "ab",
			// but "" leaves the list as it is.
			if (!searchInput.getText().toString().equals("")) {
				Logger.info("CustomerCircleSearchActivity", "onResume...search ");
				adapter.getFilter().filter(searchInput.getText().toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info("CustomerCircleSearchActivity", "onDestroy...");
		super.onDestroy();
		// The null check covers an onCreate that failed before the adapter was assigned.
		if (adapter != null) {
			adapter.closeCursors();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
