/*
 * Shows a full-screen, zoomable image, either a photo to confirm before sending or a contact
 * picture to view. A "preview" extra supplies a file path: onStart shows a compressed copy of it,
 * the original-picture checkbox appears only for files over 1 MiB, and send returns that path with
 * the sendOriginal flag. A "path" extra shows a contact image by that key in view-only mode, with
 * the send button and divider hidden. A "local" extra shows a local contact image, keyed by
 * "Key_esnhead" or by the session's own head key. The checkbox listener holds the activity, and
 * onDestroy recycles the decoded preview bitmap and clears view backgrounds.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.view.ZoomImageView;

import java.io.File;

public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener{

	private static String logTag = "PreviewPhotoActivity";
	/**
	 * Holds only the preview decoded in onStart, which is the one bitmap onDestroy recycles.
	 */
	private Bitmap bitmap;
	private ZoomImageView photoView;
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout rootLayout;
	private Button sendButton;
	/**
	 * Set only from the "preview" extra; it stays null otherwise and is returned as null on send.
	 */
	private String path;
	private View lineView;
	File imageFile;
	CheckBox originalCheckBox;
	boolean sendOriginal = false;
	String localKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_photo_activity);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Logger.info(logTag, "onCreate()");
		// Only the "preview" extra provides a file, so only that mode gets the file-size check and
		// decode in onStart.
		if (getIntent().hasExtra("preview")) {
			path = getIntent().getStringExtra("preview");
			Logger.info(logTag, "onCreate()..., path:"+path);
		}
		
		Logger.info(logTag, "initCtrol()");
		rootLayout = (LinearLayout) findViewById(R.id.preview_root);
		lineView = findViewById(R.id.line);
		backButton = (ImageView)findViewById(R.id.btn_preview_photo_back);
		backButton.setOnClickListener(this);
		sendButton = (Button)findViewById(R.id.btn_preview_photo_send);
		sendButton.setOnClickListener(this);
		
		// A "path" extra makes the screen view-only by hiding send, setting the preview title and
		// hiding the divider.
		if (getIntent().hasExtra("path")) {
			sendButton.setVisibility(View.GONE);
		}
		titleView = (TextView)findViewById(R.id.tv_title);
		if (getIntent().hasExtra("path")) {
			titleView.setText(getResources()
					.getString(R.string.head_preview));
			lineView.setVisibility(View.GONE);
		} else
			lineView.setVisibility(View.VISIBLE);
		
		photoView=(ZoomImageView)findViewById(R.id.iv_check_in_photo);
		originalCheckBox = (CheckBox)findViewById(R.id.cb_original_picture);
		originalCheckBox.setOnCheckedChangeListener(new OriginalPictureCheckListener(this));
	
		if (getIntent().hasExtra("path")) {
			// Loads the contact image for the given key, scales it within 400 by 400, and falls
			// back to the default picture when none is found.
			Bitmap bitmap = LocalContactDBHelper.getInstance().getContactImage(getIntent().getStringExtra("path"), this, 2);
			if (bitmap != null)
				bitmap = FileUtils.scaleBitmap(bitmap, 400, 400);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_take_picture);
			}
			photoView.setImageBitmap(bitmap);
		}
		if (getIntent().hasExtra("local")) {
				// An empty or missing key falls back to the current session's own head key, so the
				// user's own image is shown.
				String ekey = getIntent().getStringExtra("Key_esnhead");
				String localKey = ekey;
				if (TextUtils.isEmpty(ekey)) {
					localKey = UserSession.getInstance().getEsnHead();
				}
				// The "local" extra's int is passed through to the image lookup, with 0 when it is
				// absent.
				Bitmap bitmap = FileUtils.scaleBitmap(LocalContactDBHelper.getInstance().getContactImage(localKey,getIntent().getIntExtra("local", 0), true, this, 2), 400, 400);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_take_picture);
				}
				photoView.setImageBitmap(bitmap);
		}		
	}

	@Override
	public void onStart(){
		super.onStart();
		Logger.info(logTag, "onStart!");
		boolean flag = false;
		// The checkbox shows only when the file is over 1024 * 1024 = 1,048,576 bytes; a
		// 2,000,000-byte file shows it, a 500,000-byte file hides it.
		if(path!=null){
			imageFile = new File(path);
			if(imageFile.exists()&&imageFile.isFile()){
				Logger.info(logTag, "图片大小为:"+imageFile.length());
				if (imageFile.length() > 1024 * 1024){
					originalCheckBox.setVisibility(View.VISIBLE);
				} else {
					originalCheckBox.setVisibility(View.GONE);
				}
				flag = true;
			}
		}
		if(flag){
			// Decodes the compressed copy rather than the original file, and runs again on every
			// onStart.
			this.bitmap = BitmapFactory.decodeFile(FileUtils.compressImageFile(new File(path), app, "").getAbsolutePath(), null);
			if(bitmap!=null)
				photoView.setImageBitmap(bitmap);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		Logger.info(logTag, "onResume!");
	}
	@Override
	public void onStop(){
		super.onStop();
		Logger.info(logTag, "onStop!");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Logger.info(logTag, "onDestroy");
		// Only the onStart preview is recycled here; the contact bitmaps from onCreate are kept
		// only by the image view.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		photoView.setImageBitmap(null);
		rootLayout.setBackgroundDrawable(null);
		backButton.setBackgroundDrawable(null);
		sendButton.setBackgroundDrawable(null);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_preview_photo_back:
			onBackPressed();
			break;
		case R.id.btn_preview_photo_send:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The path and the original-picture flag are returned together in one bundle for the
			// caller to send.
			bundle.putString("path", path);
			bundle.putBoolean("isSendOriginalPic", sendOriginal);
			intent.putExtras(bundle);
			Logger.info(logTag, "onClick(), btn_preview_photo_send..., mUrl:"+path);
			setResult(Activity.RESULT_OK,intent);
			finish();
			break;
		}
	}
	
}
