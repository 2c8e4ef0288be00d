package com.obvaren.emicall.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.R;

/**
 * Does the same two actions for the more-info search screen. Its delete icon clears the
 * searchInput text and its cancel text finishes the activity. Other ids fall through both cases
 * with no effect.
 */
final class CustomerCircleSearchMoreInfoClickListener implements OnClickListener {

	final CustomerCircleSearchMoreInfoActivity activity;
	CustomerCircleSearchMoreInfoClickListener(CustomerCircleSearchMoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_more_info_delete:
			activity.searchInput.setText("");
			break;
		case R.id.tv_customer_circle_search_more_info_cancel:
			activity.finish();
			break;
		}
	}

}
