/*
 * Shows a photo stored at a file path passed in the launching intent, and optionally lets the user
 * delete it. onCreate reads the "photo_url" and "no_remove" extras before initCtrol binds the
 * views, since initCtrol uses noRemove to decide whether the remove button shows. onStart decodes
 * a downsampled bitmap each time the activity becomes visible. The remove button deletes the file,
 * returns result code 11 with "delete_photo" set to "Yes", and goes back. hasPhotoFile rebuilds
 * the shared photoFile field on every check.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CheckInPhotoActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "CheckInPhotoActivity";

	/**
	 * Target width and height in pixels for downsampling the decoded photo.
	 */
	private static int MAX_SIZE = 480;

	private RelativeLayout titleLayout;
	private Button backButton;
	private Button removeButton;

	private ImageView photoView;
	private String photoUrl;
	private boolean noRemove = false;
	private File photoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_photo_activity);

		// On tablets the screen is fixed to landscape; other devices keep the default orientation.
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Logger.info(TAG, "onCreate()");

		if (getIntent().hasExtra("photo_url")) {
			photoUrl = getIntent().getStringExtra("photo_url");
			noRemove = getIntent().getBooleanExtra("no_remove", false);
			Logger.info(TAG, "onCreate()..., photo_url:" + photoUrl + ", mNoRemove:" + noRemove);
		}

		initCtrol();
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info(TAG, "onStart!");

		// Re-checked on every start, so a file removed while the activity was hidden is not
		// decoded.
		if (hasPhotoFile()) {
			Bitmap bm = loadSampledBitmap(photoUrl, MAX_SIZE, MAX_SIZE);
			photoView.setImageBitmap(bm);
		}

	}

	/**
	 * Decodes in two passes: the first reads only the image size, the second decodes pixels shrunk
	 * by inSampleSize in RGB_565. For a 1920x1080 image and 480x480: 1920/480=4, 1080/480=2, the
	 * minimum is 2, so about 960x540 is decoded.
	 */
	private static Bitmap loadSampledBitmap(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true; // 不返回真实的bitmap, 获取图片尺寸
		BitmapFactory.decodeFile(path, options);

		// 取srcViewWidth/viewWidth和srcViewHeight/viewHeight的较小值作为缩放比例
		int inSampleSize = (int) Math.min((float) (options.outWidth / viewWidth),
				(float) (options.outHeight / viewHeight));

		// Integer division gives 0 when the image is smaller than the target in either direction,
		// for example 300/480; 1 then decodes at full size.
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		File file = new File(path);

		Bitmap bitmap = null;
		try {
			// If the file is missing, the exception is printed and null is returned.
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "onResume!");

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(TAG, "onStop!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "onDestroy");
		// Removes the background drawables from the views and drops the file reference when the
		// activity is torn down.
		backButton.setBackgroundResource(0);
		removeButton.setBackgroundResource(0);
		photoView.setBackgroundResource(0);
		titleLayout.setBackgroundResource(0);
		photoFile = null;
	}

	/**
	 * Sets photoFile as a side effect; onClick relies on that assignment before deleting.
	 */
	private boolean hasPhotoFile() {
		photoFile = new File(photoUrl);
		if (photoFile.exists() && photoFile.isFile()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_in_photo_back:
			onBackPressed();
			break;
		case R.id.btn_check_in_photo_remove:
			if (hasPhotoFile()) {
				photoFile.delete();
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("delete_photo", "Yes");
			intent.putExtras(bundle);
			Logger.info(TAG, "onClick(), btn_check_in_photo_remove..., setResult");
			// The result is set before onBackPressed so the caller receives code 11 and the
			// "delete_photo" extra when this activity finishes.
			setResult(11, intent);
			onBackPressed();
			break;
		}
	}

	private void initCtrol() {
		Logger.info(TAG, "initCtrol()");
		titleLayout = (RelativeLayout) findViewById(R.id.check_in_photo_title);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));

		backButton = (Button) findViewById(R.id.btn_check_in_photo_back);
		backButton.setOnClickListener(this);

		removeButton = (Button) findViewById(R.id.btn_check_in_photo_remove);
		removeButton.setOnClickListener(this);

		photoView = (ImageView) findViewById(R.id.iv_check_in_photo);
		photoView.setVisibility(View.VISIBLE);

		// With "no_remove" true the button is GONE, so the photo can only be viewed.
		if (noRemove) {
			removeButton.setVisibility(View.GONE);
		} else {
			removeButton.setVisibility(View.VISIBLE);
		}
	}
}
