/*
 * Gathers static helpers for the dialer: which operator a SIM belongs to, whether a current
 * contact is set, turning a content or file Uri into a filesystem path, and reacting to special
 * dial-pad codes. The Uri helpers work as a chain. getPathFromUri picks a branch by authority and
 * scheme, getDocumentId pulls the id out of document Uris, and getDataColumn reads the _data
 * column from a provider.
 */
package com.obvaren.emicall.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;

import java.util.List;

/**
 * 应用工具类
 */
public final class AppUtils {
	
	private static final String[] MobilePrefixes = {"134", "135", "136", "137",
		"138", "139", "150", "151", "152", "157", "158", "159", "182",
		"183", "187", "188", "147", "178"};
	
	private static final String[] UnicomPrefixes = {"130", "131", "132",
		"155", "156", "185", "186", "176"};
	    	
	private static final String[] TelecomPrefixes = {"133", "153", "180", "181",
		"189", "177"};
	
	public static boolean isTrue(){
		return true;
	}
	
	/**
	 * Returns 0, 1 or 2 according to the operator code of the first SIM. It falls back to a second
	 * telephony service when the first gives no known code, and returns -1 when neither matches.
	 * Codes are compared by prefix, so a longer string starting with a listed code also counts.
	 */
	public static int getSimOperatorType(final Context context){
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String sim1 = tm.getSimOperator();
				
			if (sim1.length() > 0) {
				if (sim1.startsWith("46000") || sim1.startsWith("46002")) {
					// 中国移动
					return 0;
				} else if (sim1.startsWith("46001")) {
					// 中国联通
					return 1;
				} else if (sim1.startsWith("46003")) {
					return 2;
				}
			}
			
			// The second SIM is looked up by the service name phone2. Where the device has no such
			// service the lookup yields null, and the resulting exception is caught, so the method
			// returns -1.
			TelephonyManager tm2 = (TelephonyManager) context.getSystemService("phone2");
			String sim2 = tm2.getSimOperator();
			Logger.info("SysUtils", "Network2:" + sim2);
			if (sim2.length() > 0) {
				if (sim2.startsWith("46000") || sim2.startsWith("46002")) {
					// 中国移动
					return 0;
				} else if (sim2.startsWith("46001")) {
					// 中国联通
					return 1;
				} else if (sim2.startsWith("46003")) {
					return 2;
				}
			}
		} catch (Exception e) {
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * 是否存在当前联系人
	 */
	public static boolean hasCurrentContact(){
		ContactItem item = null;
		// The contact is only consulted when a current SIP profile exists; without one the answer
		// is false even if WebUrlManager holds a contact.
		if(EmiCallApplication.getCurrentSipProfile() != null){
			item = WebUrlManager.getInstance().getContact();
		}
		return item == null ? false : true; 
	}
	
	/**
	 * 获取照片真实路径
	 */
	public static String getPathFromUri(final Context context, final Uri uri) {

	    // From KitKat on, document Uris are tried first by authority, and plain content and file
	    // Uris only afterwards; before KitKat only the scheme is checked. A Uri that matches no
	    // branch gives null.
	    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	    // DocumentProvider
	    if (isKitKat) {
	    	if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
	    		final String docId = getDocumentId(uri);
	    		// A document id has the form type:path, e.g. primary:DCIM/a.jpg gives type primary
	    		// and the path DCIM/a.jpg under external storage. The id must contain a colon for
	    		// splits[1] to exist, and non-primary volumes fall through to null.
	    		final String[] splits = docId.split(":");
	    		final String type = splits[0];

	    		if ("primary".equalsIgnoreCase(type)) {
	    			return Environment.getExternalStorageDirectory() + "/" + splits[1];
	    		}
	    	} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
	    		final String id = getDocumentId(uri);
	    		// A download id starting with raw: already carries the path, so the four-character
	    		// prefix is cut off. Otherwise the id must be numeric; a non-numeric id yields
	    		// null through the caught NumberFormatException.
	    		if (id.startsWith("raw:")) {
	    			return id.substring(4);
	    		}
	    		try {
	    			final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	    			return getDataColumn(context, contentUri, null, null);
	    		} catch (NumberFormatException e) {
	    			return null;
	    		}
	    	} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
	    		final String docId = getDocumentId(uri);
	    		final String[] splits = docId.split(":");
	    		final String type = splits[0];

	    		// The part before the colon picks the image, video or audio collection, and the
	    		// part after it is looked up as the _id.
	    		Uri contentUri = null;
	    		if ("image".equals(type)) {
	    			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    		} else if ("video".equals(type)) {
	    			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	    		} else if ("audio".equals(type)) {
	    			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    		}

	    		final String selection = "_id=?";
	    		final String[] selectionArgs = new String[] {splits[1]};
	    		return getDataColumn(context, contentUri, selection, selectionArgs);
	    	} else if ("content".equalsIgnoreCase(uri.getScheme())) {

	    		// Return the remote address
	    		if (isGooglePhotosUri(uri))
	    			return uri.getLastPathSegment();

	    		return getDataColumn(context, uri, null, null);
	    	} else if ("file".equalsIgnoreCase(uri.getScheme())) {
	    		return uri.getPath();
	    	}
	    } else {
	        if ("content".equalsIgnoreCase(uri.getScheme())) {

	            // Return the remote address
	            if (isGooglePhotosUri(uri))
	                return uri.getLastPathSegment();

	            return getDataColumn(context, uri, null, null);
	        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
	            return uri.getPath();
	        }
	    }

	    return null;
	}
	
	/**
	 * Get the document ID for a Uri pointing to a document.
	 *
	 * @param uri the Uri for which we want the document ID.
	 * @return the document ID which can be used in queries to access the data
	 *         corresponding to the Uri.
	 * @throws IllegalArgumentException if the Uri doesn't correspond to a
	 *         document.
	 */
	private static String getDocumentId(Uri uri) {
	    // Expects a path of the form document/<id>. A Uri with fewer than two segments, or with a
	    // different first segment, is rejected with IllegalArgumentException, which getPathFromUri
	    // does not catch.
	    final List<String> segments = uri.getPathSegments();
	    if (segments.size() < 2) {
	        throw new IllegalArgumentException("Not a document: " + uri);
	    }
	    if (!"document".equals(segments.get(0))) {
	        throw new IllegalArgumentException("Not a document: " + uri);
	    }
	    return segments.get(1);
	}
	
	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 *
	 * @param context The context.
	 * @param uri The Uri to query.
	 * @param selection (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	    Cursor cursor = null;
	    final String column = "_data";
	    final String[] projection = {column};

	    try {
	        // Only the _data column is requested. A null cursor or an empty result gives null, and
	        // the finally block closes the cursor on every return path, including the return of
	        // the first row's value.
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        if (cursor == null) {
	        	return null;
	        }
	        
	        if (cursor.moveToFirst()) {
	            final int index = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(index);
	        }
	    } finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	private static boolean isGooglePhotosUri(Uri uri) {
	    return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * 处理一些从虚拟拨号盘输入的特定的号码，以拨号的方式
	 */
	public static void handleSecretCode(Context context, String number){
		// Codes must match exactly, including the surrounding *# and #*; any other number is
		// ignored. *#6#* raises the log level to 6, the next three codes show UserSession values
		// in toasts, *#10#* refreshes account info and *#11#* calls WebService.refreshData.
		if("*#6#*".equals(number)){
			Logger.setLevel(6);
			ToastUtils.showToast(context, "set LogLevel is 6");
		}else if("*#7#*".equals(number)){
			String username = UserSession.getInstance().getUserName();
			String eid = UserSession.getInstance().getEid();
			String pwdMd5 = UserSession.getInstance().getPwdMd5();
			ToastUtils.showToast(context, "username:" + username + " eid:" + eid + " pwdMd5:" + pwdMd5);
		}else if("*#8#*".equals(number)){
			ToastUtils.showToast(context, "eid:" + UserSession.getInstance().getEid() + " superId:" + UserSession.getInstance().getSuperId() + " uid:" + UserSession.getInstance().getUid() + " esnhead:" + UserSession.getInstance().getEsnHead() + " token:" + UserSession.getInstance().getToken());
		}else if("*#9#*".equals(number)){
			// String.valueOf turns a null current contact into the text null instead of throwing.
			String contactItem = String.valueOf(UserSession.getInstance().getCurrentContact());
			String account = UserSession.getInstance().getUserName();
			ToastUtils.showToast(context, "contactItem:" + contactItem + " account:" + account);
		}else if("*#10#*".equals(number)){
			// AccountInfoUpdater runs on its own thread, so its service call does not block the
			// caller. ToastUtils routes its result toast back to the main thread.
			new Thread(new AccountInfoUpdater(context)).start();
		}else if("*#11#*".equals(number)){
			WebService.refreshData();
		}
	}
}
