/*
 * Downloads an updated APK to external storage as an Android started service and offers it for
 * install. onStartCommand reads the URL from the "down_url" extra, prepares Emicall/Emicall.apk,
 * broadcasts "down_start" and starts a thread running a DownloadRunnable. download streams the
 * file, broadcasting "download" intents carrying a progress count, and posts message 1 to an
 * UpdateHandler when done. installApk opens the installer only when the archive's package name and
 * signatures match the running app.
 */
package com.obvaren.emicall.utils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager extends Service{

	String downloadUrl;//下载的url
	Intent serviceIntent;//服务Intent
	/**
	 * Progress step last broadcast, raised only inside the download loop.
	 */
	private int progress = 0;
	private int pendingCount = 0;
	private Thread downloadThread;//下载线程
	public File downloadDir = null;//下载位置目录
	public File apkFile = null;//下载文件
	final Message message = new Message();
	
	/**
	 * Cleared by onDestroy; the copy loop checks it after each read, so stopping the service ends
	 * the download early.
	 */
	private boolean running = true;
	
	//安装已下载的apk
	static void installApk(UpdateManager manager) {
		if (manager.apkFile.exists() && hasMatchingSignature(manager, manager.apkFile)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + manager.apkFile.toString()),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			manager.startActivity(intent);
		}
	}
	
	//确认下载的apk与当前应用包名及签名一致
	private static boolean hasMatchingSignature(UpdateManager manager, File file) {
		// The archive must name this package, and its signatures, compared as sets so order and
		// duplicates do not matter, must equal the installed app's; any missing data returns
		// false.
		PackageManager pm = manager.getPackageManager();
		String packageName = manager.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null && intent.hasExtra("down_url")){//从启动器获得下载文件的url
			downloadUrl = intent.getExtras().getString("down_url");
			
			// Only when external storage is mounted are the folder and file prepared; otherwise
			// apkFile stays null.
			if ("mounted".equals(Environment.getExternalStorageState())) {// 判断sdcard是否存在
				downloadDir = new File(Environment.getExternalStorageDirectory() + "/Emicall");
				apkFile = new File(downloadDir + "/Emicall.apk");
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				if (!apkFile.exists()) {
					try {
						apkFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			sendBroadcast(new Intent("down_start"));//发送下载开始广播
			
			downloadThread = new Thread(new DownloadRunnable(this));//下载线程
			downloadThread.start();
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*文件下载code*/
	public final long download(String apkURL, String filePath) throws Exception {
		HttpURLConnection conn = null;
		InputStream inStream = null;
		URL url = new URL(apkURL);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		
		// Is -1 when the server sends no length, which the completion check below allows for.
		int totalSize = conn.getContentLength();
		
		if (conn.getResponseCode() == 404) 
			throw new Exception("Fail!");
		
		inStream = conn.getInputStream();
		FileOutputStream fs = new FileOutputStream(filePath, false);
		byte[] buffer = new byte[1024 ];
		int byteread = 0;
		int currentSize = 0;//当前文件大小
		while ((byteread = inStream.read(buffer)) != -1 && running) {
			fs.write(buffer, 0, byteread);//存储下载文件
			currentSize = currentSize + byteread;
			// Each chunk raises progress by at most one: the first chunk always does, later ones
			// only while percent minus one is at least progress, e.g. 512 of 1000 bytes gives 51 -
			// 1 = 50, so a progress of 50 or less steps up.
			if (progress == 0 || totalSize > 0 && currentSize * 100L / totalSize - 1 >= progress) {//每增加1%执行一次
			    progress++;
			    Intent progressIntent = new Intent("download");//发送广播
				progressIntent.putExtra("progress", progress);//发送进度
				sendBroadcast(progressIntent);
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
		inStream.close();
		fs.close();
		
		//下载完成发送download message
		if(currentSize == totalSize || (totalSize < 0 && running)) {
			message.what = 1;
			handler.sendMessage(message);
		}
		
		return currentSize;
	}
	
	
	Handler handler = new UpdateHandler(this);

	@Override
	public void onDestroy() {
		running = false;
		if (downloadThread != null) {
			// Together with the cleared flag this asks the worker to stop; the copy loop itself
			// only checks the flag.
			downloadThread.interrupt();
		}
		super.onDestroy();
	}
	
}
