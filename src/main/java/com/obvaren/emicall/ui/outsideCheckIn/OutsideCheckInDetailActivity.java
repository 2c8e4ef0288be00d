/*
 * Shows one outside check-in record (remark, time, address, optional customer and a photo) from
 * values passed in the launching Intent. onCreate reads the Intent's "mode" extra, which picks one
 * of three key layouts and value types, then binds the views and decides how the photo is shown.
 * In CUSTOMER_DETAIL_MODE and CHECK_IN_GROUP the photo comes from a link and is cached in a
 * per-customer folder. When that file is missing, DownloadImageTask fetches it off the main thread
 * through openPhotoStream and saveFile, then sets it on the photo view. Tapping the address or
 * customer row opens the location or customer details screen.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.ui.CustomerInfoDetailsActivity;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OutsideCheckInDetailActivity extends BaseActivity implements
		OnClickListener {
	private Button backButton;
	private ImageView photoView;
	private TextView contentText;
	private TextView timeText;
	private RelativeLayout addressLayout;
	private TextView addressText;
	private RelativeLayout customerLayout;
	private TextView customerText;
	private Button closeButton;
	private String jsonData;

	String photoUrl;
	private String location;
	private double longitude;
	private double latitude;
	private String remark;
	/**
	 * Kept in seconds: two modes divide millisecond extras by 1000, CUSTOMER_DETAIL_MODE stores
	 * modify_time as given, and onCreate multiplies by 1000 again when formatting.
	 */
	private long checkInTime;
	private String customer;
	/**
	 * Customer id used both as the cache subfolder name and as the extra sent to the customer
	 * details screen.
	 */
	private int cid = 0;

	// RECORDS_MODE 外出签到时使用 CUSTOMER_DETAIL_MODE 查看客户详情时
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkin_detail_layout);
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		Intent intent = this.getIntent();
		// In this mode cid and time arrive as strings; a value that is not a number becomes 0, so
		// a bad time shows as the epoch. Example: time "123456000" is stored as 123456 seconds.
		if (intent.getStringExtra("mode").equals("RECORDS_MODE")) {
			try {
				cid = Integer.valueOf(intent.getStringExtra("cid"));
			} catch (NumberFormatException n) {
				cid = 0;
			}
			this.remark = intent.getStringExtra("remark"); // 备注内容
			this.location = intent.getStringExtra("location"); // 地址内容
			// Missing coordinate extras default to 0.
			this.longitude = intent.getDoubleExtra("longtitude", 0);
			this.latitude = intent.getDoubleExtra("latitude", 0);
			this.photoUrl = intent.getStringExtra("photo_url");
			this.customer = intent.getStringExtra("customer"); // 客户名称

			try {
				this.checkInTime = Long.valueOf(intent.getStringExtra("time")) / 1000;
			} catch (NumberFormatException n) {
				this.checkInTime = 0;
			}
		} else if (intent.getStringExtra("mode").equals("CUSTOMER_DETAIL_MODE")) {
			// Here cid is an int extra defaulting to -1, and the coordinates arrive as strings; a
			// null or unparsable string becomes 0.
			cid = intent.getIntExtra("cid", -1);
			this.remark = intent.getStringExtra("e_detail"); // 备注内容
			this.location = intent.getStringExtra("location"); // 地址内容
			try {
				this.longitude = Double.parseDouble(intent.getStringExtra("longtitude"));
			} catch (NumberFormatException | NullPointerException n) {
				this.longitude = 0;
			}
			try {
				this.latitude = Double.parseDouble(intent.getStringExtra("latitude"));
			} catch (NumberFormatException | NullPointerException n) {
				this.latitude = 0;
			}
			this.photoUrl = intent.getStringExtra("photo_link");
			this.checkInTime = intent.getLongExtra("modify_time", 0); // 签到时间
		} else if ("CHECK_IN_GROUP".equals(intent.getStringExtra("mode"))) {
			cid = intent.getIntExtra("cid", 0);
			this.remark = intent.getStringExtra("remark"); // 备注内容
			this.location = intent.getStringExtra("location"); // 地址内容
			this.longitude = intent.getDoubleExtra("longtitude", 0);
			this.latitude = intent.getDoubleExtra("latitude", 0);
			this.photoUrl = intent.getStringExtra("photo_url");
			this.checkInTime = intent.getLongExtra("time", 0) / 1000;
			this.customer = intent.getStringExtra("customer"); // 客户名称
		}
		Logger.info("OutsideCheckInDetailActivity", "onCreate()...,customer:" + this.customer + ", cid:" + cid
				+ ", info:" + remark + ", time:" + checkInTime + ", json_data:" + jsonData + ", photo_link:"
				+ photoUrl + ", s_location:" + location + ", longtitude:" + longitude + ", latitude:" + latitude);
		backButton = (Button) findViewById(R.id.btn_checkin_back);
		backButton.setOnClickListener(this);
		contentText = (TextView) findViewById(R.id.tv_content);
		photoView = (ImageView) findViewById(R.id.iv_checkinpic);
		timeText = (TextView) findViewById(R.id.tv_time);

		addressText = (TextView) findViewById(R.id.tv_address);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		addressLayout.setOnClickListener(this);
		customerText = (TextView) findViewById(R.id.tv_customer);
		customerLayout = (RelativeLayout) findViewById(R.id.rl_customer);
		WebUrlManager manager = WebUrlManager.getInstance();
		// Only admin users get a clickable customer row; for others a tap on it does nothing.
		if (manager.isAdmin()) {
			customerLayout.setOnClickListener(this);
		}
		closeButton = (Button) findViewById(R.id.btn_close);
		// The close button, which also broadcasts a close request, exists only in RECORDS_MODE.
		if (this.getIntent().getStringExtra("mode").equals("RECORDS_MODE")) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(this);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		if (remark != null && !remark.equals("")) {
			contentText.setText(remark);
		} else {
			contentText.setText(getResources().getString(R.string.check_in_remark_default));
		}

		if (this.getIntent().getStringExtra("mode").equals("CUSTOMER_DETAIL_MODE")) { // 查看详细
			showPhoto();
		} else if (this.getIntent().getStringExtra("mode").equals("RECORDS_MODE")) { // 查看结果
			if (photoUrl.equals("") || photoUrl.startsWith("file://")
					|| photoUrl.equals(getResources().getString(R.string.check_in_photo_default))) {
				photoView.setVisibility(View.GONE);
			} else {
				photoView.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(photoUrl);
				photoView.setImageBitmap(bitmap);
				photoView.setOnClickListener(new PhotoClickListener(this));
			}
			showCustomerInfo();
		}  else if (this.getIntent().getStringExtra("mode").equals("CHECK_IN_GROUP")) { // 查看详细
			showPhoto();
			showCustomerInfo();
		}

		// Formats the seconds value back to milliseconds for Date. Example: checkInTime 123456
		// becomes new Date(123456000).
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String checkInTimeValue = simpleDateFormat.format(new Date(checkInTime * 1000));
		timeText.setText(checkInTimeValue);
		// An address that is the literal text "null" is shown as blank.
		if (location != null && !location.equals("null")) {
			addressText.setText(location);
		} else {
			addressText.setText("");
		}

	}

	private void showCustomerInfo() {
		// The row is made visible only for a non-empty name other than the literal "null";
		// otherwise it keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(customer) && !customer.equals("null")) {
			customerLayout.setVisibility(View.VISIBLE);
			customerText.setText(customer);
		}
	}

	private void showPhoto() {
		if (null != photoUrl) {
			// The link must contain "=" because the cache file name is taken from the part after
			// the last "=".
			if (!photoUrl.contains("=") || photoUrl.equals("") || photoUrl.startsWith("file://")
					|| photoUrl.equals(getResources().getString(R.string.check_in_photo_default))) {
				photoView.setVisibility(View.GONE);
			} else {
				// The local file name is the file-name part of the last "="-separated part of the link, cached per customer id
				String[] parts = photoUrl.split("=");
				String displayName = parts.length > 0 ? new File(parts[parts.length - 1]).getName() : "";
				// Example: a link ending in "=a/b/pic.jpg" yields "pic.jpg", cached at downloadDir
				// + cid + "/pic.jpg". Empty, "." or ".." names are rejected so the path always
				// names a file inside the customer folder.
				if (displayName.length() == 0 || displayName.equals(".") || displayName.equals("..")) {
					photoView.setVisibility(View.GONE);
					return;
				}
				String name = WebUrlManager.getInstance().getUserName();
				String path = FileDownloadTask.downloadDir + cid + "/" + displayName;
				File file = new File(path);
				// The customer folder must exist before saveFile opens a FileOutputStream on the
				// path.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// A cached non-empty file is reused without any network access; a zero-length file
				// is fetched again.
				if (file.exists() && file.isFile() && file.length() > 0) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					photoView.setImageBitmap(bitmap);
					photoView.setOnClickListener(new PhotoUrlClickListener(this, path));
					Logger.info("OutsideCheckInDetailActivity", "queryRecord()   file is exist..., links:" + photoUrl
							+ ", displayName:" + displayName + ", path:" + path + ", name:" + name + ", cid:" + cid
							+ ", existed:" + true);
				} else {
					// The target path goes through the constructor, so execute takes no
					// parameters.
					DownloadImageTask task = new DownloadImageTask(path);
					task.execute();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_checkin_back:
				finish();
				break;
			case R.id.btn_close:
				// Broadcasts "close_query_activity" so any receiver registered for that action can
				// close too, then closes this screen.
				sendBroadcast(new Intent("close_query_activity"));
				finish();
				break;
			case R.id.rl_address:
				Intent intent = new Intent();
				intent.setClass(this, OutsideLocationActivity.class);
				intent.putExtra("SEND_LONGITUDE", longitude);
				intent.putExtra("SEND_LATITUDE", latitude);
				// Sends the stored coordinates and address with model 1 to the location screen.
				intent.putExtra("model", 1);
				intent.putExtra("SEND_ADDRESS", location);
				startActivity(intent);
				break;
			case R.id.rl_customer:
				// 进入到客户详情界面
				Intent outintent = new Intent(this, CustomerInfoDetailsActivity.class);
				outintent.putExtra("cid", cid);
				startActivity(outintent);

				break;
		}
	}

	/**
	 * Downloads the photo into filePath on a background thread and shows the decoded result on the
	 * UI thread.
	 */
	public final class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		final OutsideCheckInDetailActivity activity = OutsideCheckInDetailActivity.this;
		String filePath;

		public DownloadImageTask(String path) {
			filePath = path;
		}

		@Override
		protected final Bitmap doInBackground(String... params) {
			InputStream in = null;
			Logger.info("OutsideCheckInDetailActivity", "start download image");
			in = openPhotoStream();
			if (in != null) {
				saveFile(in, filePath);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			return bitmap;
		}

		@Override
		protected final void onPostExecute(Bitmap result) {
			Logger.info("OutsideCheckInDetailActivity", "download finished!");
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, where the view may be updated.
			photoView.setImageBitmap(result);

			photoView.setOnClickListener(new NestedPhotoClickListener(this));
		}

	}

	/**
	 * Opens a GET stream to photoUrl with a 5000 ms connect timeout. It returns null on any
	 * non-200 response or on an error, and the caller owns closing the returned stream.
	 */
	private InputStream openPhotoStream() {
		InputStream imgIs = null;
		try {
			URL url = new URL(photoUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				imgIs = conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgIs;
	}

	/**
	 * Copies the stream to path in 1024-byte chunks. On an IOException it deletes the partial
	 * file, so showPhoto's non-empty check never reuses a truncated image. The finally block
	 * closes both streams.
	 */
	static void saveFile(InputStream in, String path) {
		Logger.info("OutsideCheckInDetailActivity", "saveFile...,in:" + in.toString() + ",path:" + path);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			Logger.info("OutsideCheckInDetailActivity", "saveFile...,flush");
		} catch (IOException e) {
			e.printStackTrace();
			new File(path).delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
