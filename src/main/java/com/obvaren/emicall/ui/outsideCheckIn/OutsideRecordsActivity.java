/*
 * Lists one customer's field check-in records, those of type 2 for the cid passed in the intent,
 * newest first, and opens a detail screen for a tapped record. A cursor queried directly in
 * onCreate fills the list at once; a loader running the same query then swaps in its own cursor,
 * while the first cursor stays with the activity and is closed in onDestroy. Tapping a row
 * re-reads that record by _id and passes its fields on.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 外勤签到记录页面
 */
public class OutsideRecordsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {
	public static final String TAG = "OutsideRecordsActivity";

	/**
	 * Customer id from the intent; stays 0 if the extra is absent, and both queries filter on it.
	 */
	int cid;

	/**
	 * The cursor from the direct query; swapCursor hands it back without closing it, so this field
	 * is what lets onDestroy close it.
	 */
	private Cursor cursor;
	private Button backButton;
	private ListView recordsList;
	private RecordsAdapter adapter;
	private RelativeLayout emptyView;

	/**
	 * Holds a row's text views so bindView does not look them up again.
	 */
	private final class RecordViewHolder {
		private TextView titleView;
		private TextView contentView;
		private TextView timeView;
	}

	private final class RecordsAdapter extends CursorAdapter {
		public RecordsAdapter(Context context, Cursor cursor) {
			super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@SuppressLint("InflateParams")
		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			RecordViewHolder holder = new RecordViewHolder();
			View view = null;
			view = LayoutInflater.from(OutsideRecordsActivity.this).inflate(R.layout.outside_records_item, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.contentView = (TextView) view.findViewById(R.id.tv_content);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
			return view;
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			String title = "";
			String content = "";
			String time = "";
			long createTime = 0;
			if (cursor != null) {
				title = cursor.getString(cursor.getColumnIndex("e_name"));
				// modify_time is treated as seconds and multiplied by 1000 because Date takes
				// milliseconds, e.g. 90 becomes 90000; the pattern prints month and day, then hour
				// and minute.
				createTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
				content = cursor.getString(cursor.getColumnIndex("location"));
			}

			RecordViewHolder holder = (RecordViewHolder) view.getTag();

			// Blank values skip setText, so the view keeps whatever text it already shows.
			if (!TextUtils.isEmpty(title))
				holder.titleView.setText(title);
			if (!TextUtils.isEmpty(content))
				holder.contentView.setText(content);

			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			try {
				time = sdf.format(new Date(createTime * 1000));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(time))
				holder.timeView.setText(time);
		}

		@Override
		public final Object getItem(int position) {
			// Returns whether the cursor could move to that row, as a Boolean, or null without a
			// cursor, rather than the row's data.
			Cursor c = getCursor();
			return c != null ? c.moveToPosition(position) : null;
		}

		@Override
		public final long getItemId(int position) {
			// The row's _id column read as an int, or 0 when there is no cursor; onItemClick uses
			// it to re-query the record.
			Cursor c = getCursor();
			long projectId = 0;
			Logger.info(TAG, "getItemId...,,adaterCursor:" + c);
			if (c != null) {
				c.moveToPosition(position);
				projectId = c.getInt(c.getColumnIndex("_id"));
			}
			return projectId;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outside_records_activity_layout);

		Intent intent = getIntent();
		if (intent.hasExtra("cid")) {
			cid = intent.getIntExtra("cid", 0);
		}

		cursor = getContentResolver().query(ApiUris.OUTSIDE_RECORD_URI, null, "cid=? and type=?",
				new String[] { String.valueOf(cid), "2" }, "modify_time DESC");
		backButton = (Button) findViewById(R.id.btn_outside_records_back);
		backButton.setOnClickListener(new BackClickListener(this));
		recordsList = (ListView) findViewById(R.id.lv_outside_records);
		adapter = new RecordsAdapter(this, cursor);
		recordsList.setAdapter(adapter);
		recordsList.setOnItemClickListener(this);
		emptyView = (RelativeLayout) findViewById(R.id.rl_empty);
		recordsList.setEmptyView(emptyView);

		// The loader runs the same query as above, and onLoadFinished swaps its result into the
		// adapter.
		getLoaderManager().initLoader(0, null, this);
		new RecordsLoadThread(this).start();
	}


	@Override
	protected void onDestroy() {
		getLoaderManager().destroyLoader(0);
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, ApiUris.OUTSIDE_RECORD_URI, null, "cid=? and type=?",
				new String[] { String.valueOf(cid), "2" }, "modify_time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A closed cursor is not handed to the adapter.
		if (!cursor.isClosed())
			adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor on reset keeps the adapter from reading a cursor the loader is about
		// to close.
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 附属客户的cid
		int cid, rId;
		// Record _id of the tapped row; the query below selects that record, still restricted to
		// type 2.
		rId = (int) adapter.getItemId(position);

		// 获取cid和e_detail值
		Cursor cursor = getContentResolver().query(ApiUris.OUTSIDE_RECORD_URI, null, "_id=? and type=?",
				new String[] { String.valueOf(rId), "2" }, null);
		String info = null;
		String location = null, longtitude = null, latitude = null, photoLink = null;
		long modifyTime = 0;
		cid = 0;
		// If several rows match, the last wins; with no row, the strings stay null and cid and
		// modifyTime stay 0, and the detail screen still opens with those values.
		while (cursor != null && cursor.moveToNext()) {
			info = cursor.getString(cursor.getColumnIndex("e_detail"));
			cid = cursor.getInt(cursor.getColumnIndex("cid"));
			location = cursor.getString(cursor.getColumnIndex("location"));
			longtitude = cursor.getString(cursor.getColumnIndex("longtitude"));
			latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			photoLink = cursor.getString(cursor.getColumnIndex("photo_link"));
			modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
		}

		Intent intent = new Intent(this, OutsideCheckInDetailActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("location", location);
		intent.putExtra("longtitude", longtitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("photo_link", photoLink);
		intent.putExtra("e_detail", info);
		intent.putExtra("modify_time", modifyTime);
		intent.putExtra("mode", "CUSTOMER_DETAIL_MODE");
		startActivity(intent);

		Logger.info(TAG, "onItemClick()..., cid:" + cid + ", info:" + info + ", time:" + modifyTime + ", photo_link:" + photoLink
				+ ", s_location:" + location + ", longtitude:" + longtitude + ", latitude:" + latitude);
		if (cursor != null) {
			cursor.close();
		}
	}

}
