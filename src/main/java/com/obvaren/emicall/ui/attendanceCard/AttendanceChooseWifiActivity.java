/*
 * Lets the user pick a Wi-Fi network and returns its name and BSSID to the caller. The list starts
 * with the network the device is connected to, if any; each WifiBean carries a selected flag
 * (state) and a connected flag (connecting). onResume runs right after onCreate and again after a
 * visit to the system Wi-Fi settings; it adds a newly connected network or marks the known one as
 * both connected and selected. Tapping a row moves only the selection. The OK text, enabled only
 * when a name and BSSID are selected, hands them back through setResult.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.WifiBean;
import com.obvaren.emicall.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceChooseWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Button backButton;
	private TextView okText;
	private ListView wifiList;
	private TextView tipsText;
	private Button connectOtherButton;
	
	private List<WifiBean> wifiBeans;
	private WifiAdapter adapter;       //私有类 
	
	private boolean noWifi;
	private String selectedWifiName;
	private String selectedWifiMac;
	
	private final String TAG = "AttendanceChooseWifiActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置titlebar不显示
		
		if (com.obvaren.emicall.utils.DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.choose_wifi_layout);
		wifiBeans = new ArrayList<WifiBean>();
		WifiManager wifiService = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiService.getConnectionInfo(); //通过wifiService提供的函数获取当前连接的Wifi信息
		String wifiMac = wifiInfo.getBSSID(); //获得连接的wifi 的 mac
		// A null BSSID means no current connection; the list then starts empty with no selection,
		// so OK stays disabled.
		noWifi = true;
		if (wifiMac != null) {   
			noWifi = false;
			String wifiSid = wifiInfo.getSSID();// 获取Wifi连接的SSID
			WifiBean wifibean = new WifiBean();
			selectedWifiName = wifiSid;
			selectedWifiMac = wifiMac;
			wifibean.setWifiName(wifiSid);
			wifibean.setMac(wifiMac);
			wifibean.setState(true);
			wifibean.setConnecting(true);
			wifiBeans.add(wifibean);
		}
		
		backButton = (Button)findViewById(R.id.btn_attendance_back);
		okText = (TextView)findViewById(R.id.tv_attendance_ok);
		wifiList = (ListView)findViewById(R.id.lv_wifi);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		connectOtherButton = (Button) findViewById(R.id.btn_connect_other_wifi);
		
		adapter = new WifiAdapter();
		wifiList.setAdapter(adapter);
		wifiList.setOnItemClickListener(this);
		
		if (noWifi) {
			tipsText.setText(getResources().getString(R.string.no_wifi));
		} else {
			tipsText.setText(getResources().getString(R.string.has_wifi));
		}
		
		backButton.setOnClickListener(this);
		okText.setOnClickListener(this);
		connectOtherButton.setOnClickListener(this);
		updateOkButton();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the BSSID matches the entry added in onCreate and takes the else
		// branch below; after a change in the system settings a new BSSID reaches the adding
		// branch.
		WifiManager wifiService = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiService.getConnectionInfo();//获取当前连接的Wifi信息
		String wifiMac = wifiInfo.getBSSID();   
		if (wifiMac != null) {
			String wifiSid = wifiInfo.getSSID();
			boolean containsMac = false;
			// Networks are matched by BSSID, not by name, so two access points with the same name
			// appear as separate rows.
			for (int i = 0; i < wifiBeans.size(); i++) { //利用循环看看是否是原有的wifi列表里的 wifi  mac做为Key
				if (wifiMac.equals(wifiBeans.get(i).getMac())) {  
					containsMac = true;
					break;
				}
			}
			if (!containsMac) {//如果新连接的wifi不在之前的列表中
				// All earlier rows lose both flags, so only the new network is shown selected and
				// connected; the old rows stay in the list.
				for (int j = 0; j < wifiBeans.size(); j++) {  //将以前列表中的wifi的 状态全恢复到默认状态下，再将新wifi添加到list
					wifiBeans.get(j).setState(false);
					wifiBeans.get(j).setConnecting(false);
				}
				WifiBean wifibean=new WifiBean();//创建新的wifi对象 包含新的wifi信息
				wifibean.setMac(wifiMac);
				wifibean.setWifiName(wifiSid);
				selectedWifiName = wifiSid;
				selectedWifiMac = wifiMac;
				wifibean.setState(true);        //及连接状态为  选中状态
				wifibean.setConnecting(true);
				wifiBeans.add(wifibean);
			} else {   //列表中已存在的wifi  循环区出现的位置 进行设置 状态
				// Marks the matching row connected and selected and clears both flags on every
				// other row, which also replaces a selection made by tapping.
				for (int i = 0; i < wifiBeans.size(); i++) {
					if (wifiMac.equals(wifiBeans.get(i).getMac())) {
						WifiBean wifibean=wifiBeans.get(i);
						selectedWifiName = wifiSid;
						selectedWifiMac = wifiMac;
						wifibean.setConnecting(true);
						wifibean.setState(true);
						wifiBeans.set(i, wifibean);
					} else {
						WifiBean wifibean=wifiBeans.get(i);
						wifibean.setConnecting(false);
						wifibean.setState(false);
						wifiBeans.set(i, wifibean);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		updateOkButton();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attendance_back:
			finish();
			break;
		case R.id.tv_attendance_ok:
			// The launching intent is reused as the result data, with the chosen name and BSSID
			// added.
			Intent intent = getIntent();    //  wifiMac  wifiName 将选中的wifi的mac 和name 传回 back
			intent.putExtra("wifiName", selectedWifiName);
			intent.putExtra("wifiMac", selectedWifiMac);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_connect_other_wifi:
			Intent intent1=new Intent();
			// Opens the system Wi-Fi settings; when the user comes back, onResume picks up the new
			// connection.
			intent1.setAction("android.settings.WIFI_SETTINGS");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the selection moves; the connected label stays on the network the device is
		// actually on.
		int size = wifiBeans.size();  //list 的大小 
		for (int i = 0; i < size; i++) {
			wifiBeans.get(i).setState(false);  //清除所有选中状态
		}
		wifiBeans.get(position).setState(true);
		selectedWifiName = wifiBeans.get(position).getWifiName();
		selectedWifiMac = wifiBeans.get(position).getMac();
		adapter.notifyDataSetChanged();
	}
	
	private final class WifiAdapter extends BaseAdapter {
		public final int getCount() {
			return wifiBeans.size();
		}

		public final Object getItem(int i) {
			return wifiBeans.get(i);
		}

		public final long getItemId(int i) {
			return i;
		}

		public final View getView(int position, View view, ViewGroup parent) {
			// The holder is stored as the tag of a newly inflated row and read back from recycled
			// rows.
			ViewHolder holder = new ViewHolder();//初始化item的控件
			if (view == null) {
				view = LayoutInflater.from(AttendanceChooseWifiActivity.this).inflate(
						R.layout.wifi_choose_layout, null);
				view.setTag(holder);
				holder.nameText = (TextView) view.findViewById(R.id.customer_name);
				holder.companyText = (TextView) view.findViewById(R.id.company_name);
				holder.iconView = (ImageView) view.findViewById(R.id.iv_identify);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.nameText.setText(wifiBeans.get(position).getWifiName());
			
			
			// Selected rows get the pressed icon, and the connected row also shows the
			// current-connection text.
			if (wifiBeans.get(position).getState()) {
				holder.iconView.setBackgroundResource(R.drawable.ic_single_mode_pressed);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.ic_single_mode_normal);
			}
 
			if (wifiBeans.get(position).isConnecting()) {
				holder.companyText.setVisibility(View.VISIBLE);
				holder.companyText.setText(getResources().getString(R.string.current_connection_wifi));
			}else {
				holder.companyText.setVisibility(View.GONE);
			}
			return view;
		}

		private final class ViewHolder {
			private ImageView iconView;
			private TextView nameText;
			private TextView companyText;
	}
		
	}
	
	/**
	 * OK is enabled only when both name and BSSID are non-null and non-empty; this check runs at
	 * the end of onCreate and of onResume.
	 */
	private void updateOkButton() {
		if (selectedWifiName == null || selectedWifiName.equals("")
				|| selectedWifiMac == null || selectedWifiMac.equals("")) {
			okText.setEnabled(false);
		}else {
			okText.setEnabled(true);
		}
	}
}
