/*
 * Builds an about screen showing the app and company name, logo and version, varying them by the
 * province ServerUtils reports, and offering a hotline dialog and a version check. Clicks on the
 * back, check-version and hotline views all go through one shared AboutClickListener. The hotline
 * dialog is created lazily by the static showHotlineDialog and released by clearHotlineDialog.
 * CheckVersionTask builds a progress dialog and an update dialog on the UI thread, queries the
 * server version in the background, then chooses between a toast and the update dialog. onDestroy
 * dismisses the hotline dialog and clears view backgrounds.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.LogUtil;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LoadingDialog;

/**
 * About page
 * */
public class AboutActivity extends BaseActivity{

	public TextView versionText;
	private ImageView backButton;
	public TextView checkVersionButton;
	private LinearLayout vendorLayout;
	private ImageView productLogo;
	private TextView websiteText;
	private TextView lineText;
	
	
	private TextView hotlineText;
	AlertDialog hotlineDialog = null;
	String hotlineNumber = "";
	Intent intent = null;

	LoadingDialog progressDialog;
	/**
	 * One listener instance serves every clickable view here, so it must tell views apart itself.
	 */
	public OnClickListener clickListener = new AboutClickListener(this);

	/**
	 * Shows the hotline dialog with its title, content, cancel and call buttons.
	 */
	static void showHotlineDialog(AboutActivity activity) {
		// The dialog object is reused across calls until cleared, but its content view is
		// re-inflated each time.
		if(activity.hotlineDialog == null){
			activity.hotlineDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_title_content_confirm, null);
		TextView titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		titleText.setText(activity.getResources().getString(R.string.about_dialog_hotline_title));
		// The number is read back from the title text with dashes stripped, e.g. a title "12-34"
		// gives "1234".
		activity.hotlineNumber = titleText.getText().toString();
		activity.hotlineNumber = activity.hotlineNumber.replaceAll("-", "");
		TextView contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
		contentText.setText(activity.getResources().getString(R.string.about_dialog_hotline_content));
		TextView cancelText = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		cancelText.setText(activity.getResources().getString(R.string.about_dialog_hotline_cancel));
		TextView confirmText = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		confirmText.setText(activity.getResources().getString(R.string.about_dialog_hotline_confirm));
		cancelText.setOnClickListener(new HotlineCancelListener(activity));
		confirmText.setOnClickListener(new AboutDialClickListener(activity));
		Window window = activity.hotlineDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
		activity.hotlineDialog.show();
		// The custom view is set after show() so it replaces the layout AlertDialog installs when
		// it is first shown.
		activity.hotlineDialog.setContentView(view);
	}

	/**
	 * Always returns null, so a caller can assign the result while the field is reset.
	 */
	static AlertDialog clearHotlineDialog(AboutActivity activity) {
		activity.hotlineDialog = null;
		return null;
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_about_activity);
		// Tablets are locked to landscape before any views are looked up.
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		versionText = (TextView) findViewById(R.id.txt_versioncode);
		backButton = (ImageView)findViewById(R.id.txt_about_back);
		checkVersionButton = (TextView) findViewById(R.id.txt_check_version);
		vendorLayout = (LinearLayout) findViewById(R.id.ll_vender);
		productLogo = (ImageView) findViewById(R.id.product_logo);
		websiteText = (TextView)findViewById(R.id.txt_website);
		lineText = (TextView) findViewById(R.id.txt_line);
		
		TextView mTextView = (TextView) findViewById(R.id.txt_company_name);
		// The province index selects the company name from the string array, so it must be a valid
		// index into that array.
		int province_number = ServerUtils.getProvinceIndex(this);
		String[] companyNames = getResources().getStringArray(R.array.default_company_list);
		// These three checks are independent ifs, not else-ifs, so if more than one matched, the
		// last one's name would win.
		if(ServerUtils.isJtlProvince(this)){
			mTextView.setText(R.string.app_name_jtl);
			TextView com_text = (TextView) findViewById(R.id.txt_tt);
			com_text.setText(companyNames[province_number]);
		}
		if(ServerUtils.isSzdjProvince(this)){
			mTextView.setText(R.string.app_name_szdj);
			TextView com_text = (TextView) findViewById(R.id.txt_tt);
			com_text.setText(companyNames[province_number]);
		}
		if(ServerUtils.isTzsyyProvince(this)){
			mTextView.setText(R.string.app_name_tzsyy);
			TextView com_text = (TextView) findViewById(R.id.txt_tt);
			com_text.setText(companyNames[province_number]);
		}
		
		
		// getPackageInfo returns null when the lookup fails, and the next line dereferences it
		// without a check.
		PackageInfo info = getPackageInfo();
		
		// With versionName "1.2" and versionCode 12 this shows "<label> : V1.2_12".
		versionText.setText(getResources().getString(R.string.edit_help_versioncode)+" : "+"V"+info.versionName+"_"+info.versionCode);
		backButton.setOnClickListener(clickListener);
		checkVersionButton.setOnClickListener(clickListener);
		productLogo = (ImageView) findViewById(R.id.product_logo);
		hotlineText = (TextView) findViewById(R.id.txt_hotline);
		// The three branded provinces get their own logo, an invisible hotline that still keeps
		// its space, and a hidden dual-logo layout; every other province gets a clickable hotline.
		if(ServerUtils.isJtlProvince(this)){
			productLogo.setBackgroundResource(R.drawable.app_logo_icon_jtl);
			hotlineText = (TextView) findViewById(R.id.txt_hotline);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_logo_both);
			hotlineText.setVisibility(View.INVISIBLE);
			hotlineText.setOnClickListener(null);
			relativeLayout.setVisibility(View.GONE);
		}else if(ServerUtils.isSzdjProvince(this)){
			productLogo.setBackgroundResource(R.drawable.app_logo_icon_szdj);
			hotlineText = (TextView) findViewById(R.id.txt_hotline);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_logo_both);
			hotlineText.setVisibility(View.INVISIBLE);
			hotlineText.setOnClickListener(null);
			relativeLayout.setVisibility(View.GONE);
		}else if(ServerUtils.isTzsyyProvince(this)){
			productLogo.setBackgroundResource(R.drawable.app_logo_icon_tzsyy);
			hotlineText = (TextView) findViewById(R.id.txt_hotline);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_logo_both);
			hotlineText.setVisibility(View.INVISIBLE);
			hotlineText.setOnClickListener(null);
			relativeLayout.setVisibility(View.GONE);
		}else{
			hotlineText.setOnClickListener(clickListener);
		}
		
		// prefs is only assigned here at the end of onCreate; CheckVersionTask reads it in
		// onPostExecute.
		prefs = new PreferenceStore(this);
	}
	
	private PreferenceStore prefs;
	private String serverVersionInfo;
	String latestVersion;
	private String minVersion;
	private int localVersionCode;
	String versionName = "";
	AlertDialog updateDialog;
	private View updateDialogView;
	/**
	 * Runs the server version query off the UI thread, then on the UI thread either shows a
	 * failure toast, offers the update dialog (only while this screen is still open), or reports
	 * that the app is current.
	 */
	final class CheckVersionTask extends AsyncTask<Object, Void, Integer>{
		final AboutActivity activity = AboutActivity.this;
		@Override
		protected final Integer doInBackground(Object[] params) {
			try {
				// If the lookup throws, localVersionCode stays 0 and versionName stays "", so any
				// server version above 0 counts as newer.
				localVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			WebService ws = WebService.getInstance(AboutActivity.this);
			// The reply is split on a comma into latest and minimum versions, e.g. "25,20" gives
			// latestVersion "25" and minVersion "20"; a reply with no comma leaves both unchanged.
			serverVersionInfo = ws.getVersion();
			LogUtil.info("AboutActivity", "CheckVersion "+serverVersionInfo);
			
			
			if(serverVersionInfo != null){
				if(serverVersionInfo.contains(",")){
					String [] versionArray = serverVersionInfo.split(",");
					latestVersion = versionArray[0];
					minVersion = versionArray[1];
				}
				// The self contact is uploaded only when the server replied and the stored upload
				// version is below the local one, e.g. stored 12 with local 14 uploads, while a
				// missing key reads as "0".
				int version = Integer.parseInt(new PreferenceStore(AboutActivity.this).getString("last_upload_version", "0"));
				if(version<localVersionCode){
					UserSession.getInstance();
					ContactItem selfItem = UserSession.getCurrentContact();
					DBHelper.getInstance();
					DBHelper.uploadContactItem(selfItem);
				}
			}
			// The result is not used; onPostExecute reads the fields set above instead.
			return null;
		}
		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Once the screen is destroyed its dialogs' windows are gone, and dismissing or showing
			// one would throw.
			if(!isDestroyed){
				progressDialog.dismiss();
			}
			// A null or empty latestVersion, whether from a failed query or a reply with no comma,
			// is reported as a failed check.
			if(TextUtils.isEmpty(latestVersion)){
				 Toast toast = Toast.makeText(AboutActivity.this, getString(R.string.check_version_fail), Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			}else if(localVersionCode < Integer.valueOf(latestVersion))
			{
					// updateDialog is always built in onPreExecute, so it is non-null here; the
					// condition mainly prevents showing it twice, or on a screen already left.
					if((updateDialog == null || !updateDialog.isShowing()) && !isFinishing() && !isDestroyed){
						// The offered version is saved under "version_toast" before the dialog is
						// shown.
						prefs.put("version_toast",Integer.valueOf(latestVersion) );
						Window window = updateDialog.getWindow();
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.mystyle);
						updateDialog.show();
						updateDialog.setContentView(updateDialogView);
					}
				
			
			} else {
				// Reached when the local code is equal to or above the latest, e.g. local 14 and
				// latest "14".
				Toast toast = Toast.makeText(AboutActivity.this, getString(R.string.check_version_finish), Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			}
		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so both dialogs exist
			// before any result arrives.
			progressDialog = new LoadingDialog(AboutActivity.this, getResources().getString(R.string.edit_sync_please_wait));
			progressDialog.setCancelable(true);
			progressDialog.show();

			// A new update dialog and view are built on every check, replacing any from an earlier
			// run.
			updateDialog = new AlertDialog.Builder(AboutActivity.this,R.style.MyDialogStyle).create();
			updateDialogView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.confirm_dialog, null);
			// 设置对话框布局
			TextView txt_positive =  (TextView) updateDialogView.findViewById(R.id.txt_confirm);
			TextView txt_negative =  (TextView) updateDialogView.findViewById(R.id.txt_cancel);	
			TextView txt_content = (TextView) updateDialogView.findViewById(R.id.txt_info);
			txt_content.setText(R.string.update_Prompt);
			txt_positive.setText(R.string.update_app);
			// Both buttons get the task itself, which exposes the activity through its activity
			// field.
			txt_positive.setOnClickListener(new UpdateClickListener(this));
			txt_negative.setOnClickListener(new AboutUpdateClickListener(this));
			
		}
	}
	private PackageInfo getPackageInfo() {
		// Flags 0 request only the basic package fields, which include versionName and
		// versionCode.
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
		    packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
				e.printStackTrace();
		}
		return packageInfo;
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a shown dialog from outliving its window, and nulling lets a later
		// showHotlineDialog build a fresh one.
		if(hotlineDialog != null){
			hotlineDialog.dismiss();
			hotlineDialog = null;
		}
		// Setting resource 0 removes each view's background drawable.
		vendorLayout.setBackgroundResource(0);
		backButton.setBackgroundResource(0);
		productLogo.setBackgroundResource(0);
		websiteText.setBackgroundResource(0);
		lineText.setBackgroundResource(0);
		super.onDestroy();
	}
}
