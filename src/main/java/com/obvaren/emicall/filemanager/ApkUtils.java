package com.obvaren.emicall.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The icon of an APK file, as ApkIconLoader reads it.
 */
public final class ApkUtils {

	public static Drawable getApkIcon(Context context, String apkPath) {
		// Returns ApkIconLoader's result, as is, for the file at apkPath.
		return ApkIconLoader.loadApkIcon(context, apkPath);
	}
}
