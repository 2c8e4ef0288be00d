/*
 * Returns the launcher icon of an APK file that is not installed, or a bundled default image. It
 * reflectively builds a package parser for the archive to read its ApplicationInfo. It then
 * reflectively creates an AssetManager pointed at the same archive and wraps it in a Resources
 * object. That lets the icon id from the ApplicationInfo resolve against the APK's own resources
 * instead of this app's. Any exception on the way is printed and the default is returned.
 */
package com.obvaren.emicall.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.obvaren.emicall.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 加载apk安装包的icon资源
 */
public final class ApkIconLoader {
	
	/**
	 * The default drawable is built before any parsing, so both the exception path and the
	 * zero-icon case have it to return.
	 */
	public static Drawable loadApkIcon(Context context, String apkPath) {
		
	    Bitmap defBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.application);
	    BitmapDrawable icon = new BitmapDrawable(context.getResources(),defBitmap);
	    
		// The archive path is used both as the destination code path for parsePackage and as the
		// asset path added to the AssetManager below.
		String appName = apkPath;
		
		try { 
			Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser"); 
			Object packageParser = packageParserClass.getConstructor(String.class).newInstance(apkPath); 

			DisplayMetrics metrics = new DisplayMetrics(); 
			// Default metrics are only handed to the parser; the metrics used to pick the icon
			// come from the caller's context below.
			metrics.setToDefaults(); 
			
			//private Package parsePackage(File sourceFile, String destCodePath, DisplayMetrics metrics, int flags)
			Method method = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class); 
			Object pkgParserPkg = method.invoke(packageParser, new File(apkPath), appName, metrics, 0);
				
			//android.content.pm.PackageParser$Package中有一个applicationInfo的变量，在这获得它
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo"); 
			ApplicationInfo app = (ApplicationInfo)appInfoFld.get(pkgParserPkg);

			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager"); 
			Object assetMag = assetMagCls.newInstance(); 
			
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class); 
			// Adding the archive as an asset path is what lets the Resources built below look up
			// ids defined inside the APK.
			assetMag_addAssetPathMtd.invoke(assetMag, appName); 

			Class<?>[] typeArgs = new Class[3]; 
			typeArgs[0] = assetMag.getClass(); 
			typeArgs[1] = context.getResources().getDisplayMetrics().getClass(); 
			typeArgs[2] = context.getResources().getConfiguration().getClass(); 
			// The constructor is matched by the runtime classes of the three arguments, i.e.
			// Resources(AssetManager, DisplayMetrics, Configuration).
			Constructor<?> resCt = Resources.class.getConstructor(typeArgs);
			
			Object[] reArgs = new Object[3]; 
			reArgs[0] = assetMag; 
			reArgs[1] = context.getResources().getDisplayMetrics(); 
			reArgs[2] = context.getResources().getConfiguration(); 
			
			// Reusing the caller's display metrics and configuration makes the icon variant chosen
			// match the current screen density.
			Resources appResource = (Resources)resCt.newInstance(reArgs);

			// Resource id 0 is never a valid id, so a manifest without an icon keeps the default.
			if (app != null && app.icon != 0) {
				return appResource.getDrawable(app.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return icon; 
	}
	
}
