/*
 * Shows one photo with double-tap zoom and tap-to-close, and can fetch the original picture for a
 * file whose name carries the original-picture prefix. The photo comes from the static
 * currentPhoto, which setPhotoList2 must set before the activity is created. onCreate decodes that
 * photo's file and reads sender, message value, name and path from the intent. When the original
 * is not yet downloaded, a label offers it with its size from the file content provider. A click
 * on that label starts the download through FileTransferHelper, while a receiver registered in
 * onCreate and removed in onDestroy listens for transfer updates.
 */
package com.obvaren.emicall.filemanager;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.view.ZoomImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class PhotoBrowser extends BaseActivity implements
		GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Static, so they outlive any one activity and carry the selection made by setPhotoList2 into
	 * the next onCreate.
	 */
	private static List<FileEntry> photoList = null;
	private static FileEntry currentPhoto = null;
	private boolean isDownloadSucc=false;
	static String TAG ="PhotoBrowser";
	private ZoomImageView photoView = null;
	private GestureDetector gestureDetector;
	private String msgValue, sender, path ;
	String fileName = "";
	TextView originalPicView;
	RelativeLayout progressLayout;
	ProgressBar progressBar;
	TextView progressText;
	boolean downloading = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "onCreate!");
		setContentView(R.layout.photo_player);
		// The extra defaults to the field's initial value, false, when absent.
		isDownloadSucc = getIntent().getBooleanExtra("isDownLoadSucc",	isDownloadSucc);
		sender = getIntent().getStringExtra("sender");
		msgValue = getIntent().getStringExtra("msgValue");
		fileName = getIntent().getStringExtra("name");
		if(fileName == null)
		{
			fileName = "";
		}
		path = getIntent().getStringExtra("path");
		
		photoView = (ZoomImageView) findViewById(R.id.CurrentPhoto);
		photoView.setLongClickable(false);
		photoView.setOnTouchListener(this);
		
		progressLayout = (RelativeLayout)findViewById(R.id.rl_progress);
		progressLayout.setOnClickListener(this);
		
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		progressText = (TextView)findViewById(R.id.tv_progress);
		
		Bitmap bitmap = null;
		if (currentPhoto != null && currentPhoto.Path != null) {
		    bitmap = BitmapFactory.decodeFile(currentPhoto.Path);
		}
		photoView.setImageBitmap(bitmap);
		gestureDetector = new GestureDetector(this, this);
		originalPicView = (TextView)findViewById(R.id.tv_load_original_pic);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("file_trans_update_item");
		registerReceiver(downloadReceiver, filter);
		
		if(!isDownloadSucc && fileName.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX) && !downloading)
		{    
			// replaceAll treats the prefix as a regular expression and removes every match, not
			// just the leading one; the stripped name is the key for the size lookup.
			String fileName1 = fileName.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
			String columns[] = new String[] { "size" };
	        Cursor cursor = this.getContentResolver().query(FileInfo.FILE_URI, columns, "name = ?", new String[] { fileName1 }, null);
	        String size = "";
	        if (cursor != null && cursor.moveToFirst()) 
	        {
	        	size = cursor.getString(cursor.getColumnIndex("size"));
			}
	        
			if (cursor != null) 
	        {
	        	cursor.close();
	        	cursor = null;
	        }
			originalPicView.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(size))
			{
				// Bytes to megabytes with one decimal: a size of 3145728 gives 3.0, so the label
				// ends in (3.0M). A size that is not a number makes Float.valueOf throw
				// NumberFormatException.
				float floatSize = Float.valueOf(size)/(1024 * 1024);
				String newSize = String.format("%.1f", floatSize);
				
				originalPicView.setText(getString(R.string.load_original_picture) + "(" + newSize + "M)");
			}
			originalPicView.setOnClickListener(this);
		}
		else
		{
			originalPicView.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() 
	{
		photoView.setImageBitmap(null);
		// Unregistering pairs with the registerReceiver call in onCreate; clearing the bitmap
		// first drops the view's reference to the decoded image.
		unregisterReceiver(downloadReceiver);
        super.onDestroy();
        Logger.info(TAG, "onDestory()..., ");
	}
	
	// GestureDetector.OnGestureListener
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		Logger.info(TAG, "onFling()..., event1:" + e1.getAction()
				+ ", event2:" + e2.getAction());
		
		boolean result = false;
		// A fling only resets zoom; when the image is not zoomed, the fling is reported unhandled.
		if (photoView.isZoomed())
		{
			photoView.setZoom(false);
			result = true;
		}
		
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		Logger.info(TAG, "onSingleTapUp()...");
		
		return false;
	}

	// OnTouchListener
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{		
		// Every touch on the image goes through the detector, and its return value decides whether
		// the touch counts as handled.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		Logger.info(TAG, "onDoubleTapEvent()...");
		
		return false;
	}

	// GestureDetector.OnDoubleTapListener
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		Logger.info(TAG, "onSingleTapConfirmed()...");
		
		// A confirmed single tap, one not followed by a second tap, closes the viewer.
		this.finish();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		Logger.info(TAG, "onDoubleTap()..., status:" + photoView.getZoomStatus());
		
		// Zoom statuses 1, 3 and 4 zoom in and 2 zooms out; any other status leaves the zoom
		// unchanged.
		if(photoView.getZoomStatus() == 1 || photoView.getZoomStatus() == 3 || photoView.getZoomStatus() == 4)
		{
			photoView.zoomIn();
		}
		else if(photoView.getZoomStatus() == 2)
		{
			photoView.zoomOut();
		}
				
		return false;
	}
	
	/**
	 * Loads the list for path from the database and makes currentPhoto the entry whose timestamp
	 * equals timestamp. If several entries match, the last one wins; if none match, currentPhoto
	 * keeps its earlier value. A null or empty path, or a null or empty result, leaves both static
	 * fields unchanged.
	 */
	public static void setPhotoList2(String path, long timestamp)
	{
		if(path == null || path.equals(""))
		{
			return;
		}
		
		Logger.info(TAG, "setPhotoList()..., query Photo Browser List...!");
		
		DBHelper.getInstance();
		List<FileEntry> result = DBHelper.queryPhotoBrowserList2(path);
		
		if (result != null && result.size() > 0) 
		{
			FileEntry photoTemp;
			photoList = result;
			for(int i = 0; i < photoList.size(); i++)
			{
				photoTemp = photoList.get(i);
				
				Logger.info(TAG, "setPhotoList()..., date:" + timestamp + ", timestamp:" + photoTemp.timestamp);
				if(timestamp == photoTemp.timestamp)
				{
					currentPhoto = photoTemp;
				}
			}			
			
			Logger.info(TAG, "setPhotoList()..., photo size:" + photoList.size());
		} 
	}
	
	/**
	 * Fills a FileEntry from the File's name, directory flag, path, length and modification time.
	 */
	public static FileEntry fromFile(File templeFile) {
		FileEntry fileEntry = new FileEntry();
		fileEntry.Name = templeFile.getName();
		fileEntry.IsDirectory = templeFile.isDirectory();
		fileEntry.Path = templeFile.getPath();
		fileEntry.Size = templeFile.length();
		fileEntry.LastModified = new Date(templeFile.lastModified());

		return fileEntry;
	}

	
	/**
	 * As an instance field initializer this runs during construction, so the receiver exists
	 * before onCreate registers it.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadProgressReceiver(this);
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.tv_load_original_pic:
				// The label is swapped for the progress area before the download is requested, so
				// this label cannot start the download a second time.
				originalPicView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				
				String tempPath =path.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");				
				String tempFileName = fileName.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
				
				FileTransferHelper.getInstance().downloadFile(tempPath, tempFileName, sender, msgValue);
			break;

		default:
			break;
		}
	}

	
}
