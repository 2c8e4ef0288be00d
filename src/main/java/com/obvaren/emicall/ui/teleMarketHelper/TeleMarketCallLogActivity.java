/*
 * Shows a list of telemarketing call logs. onCreate sets up the window and layout and reads the
 * log type from the intent. It then builds the list with its adapter and empty view, shows a
 * progress dialog and asks WebService for the logs of that type. CallLogCallback calls
 * dismissProgressDialog when the answer arrives and, for a non-empty result, replaces callLogs and
 * feeds the adapter. The header's back button finishes the activity.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketCallLog;
import com.obvaren.emicall.ui.adapters.TeleMarketCallLogAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.view.EmptyHintView;

import java.util.LinkedList;
import java.util.List;

public class TeleMarketCallLogActivity extends BaseActivity implements View.OnClickListener {

    private View headerView;
    private TextView backButton;
    private TextView titleView;
    private EmptyHintView emptyView;
    private ListView listView;
    
    /**
     * Package-private so CallLogCallback can push results into it.
     */
    TeleMarketCallLogAdapter adapter;
    private final String logTag = "TeleMarketCallLogActivity";
    /**
     * Sent to the server as a string; it stays 0 when the intent has no "telemarket_calllog"
     * extra.
     */
    private int callLogType = 0;
    
    /**
     * Bound to this instance when the activity is constructed. The callback checks isDestroyed
     * before touching views, because the response can arrive after the activity has finished.
     */
    private Callback<List<TeleMarketCallLog>> callLogCallback = new CallLogCallback(this);
    /**
     * The empty LinkedList created in initViews holds only until CallLogCallback replaces it with
     * the server's list.
     */
    List<TeleMarketCallLog> callLogs;   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        initActivityResources();
        
        initViews();
    }

    @Override
    protected void onDestroy() {
        Logger.info(logTag, "onDestroy");
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }

    private void initActivityResources() {
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.telemarket_call_log_activity);

        // Tablets are locked to landscape; other devices keep their default orientation.
        if (DeviceUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // 获取所需获取的数据类型
        Intent intent = getIntent();
        if (intent!=null) {
            callLogType = intent.getIntExtra("telemarket_calllog", 0);
            
        }
    }
    
    private void initViews() {
        
        headerView = (View) this.findViewById(R.id.inc_header);
        backButton = (TextView) headerView.findViewById(R.id.tv_header_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) headerView.findViewById(R.id.tv_header_title);
        titleView.setText(getString(R.string.tele_market_call_log_tiele));
        
        emptyView = (EmptyHintView) findViewById(R.id.ehv_tele_market_empty);
        emptyView.setEmptyTxt(getString(R.string.tele_market_empty_dials));
        emptyView.setVisibility(View.GONE);
        
        Logger.info(logTag, "initViews");
        
        listView = (ListView) findViewById(R.id.lv_telemarket_call_log);
        
        adapter = new TeleMarketCallLogAdapter(this);
        listView.setAdapter(adapter);
        // The ListView itself toggles the empty view's visibility from the adapter's row count, so
        // hiding it first only covers the time before data arrives.
        listView.setEmptyView(emptyView);
        
        callLogs = new LinkedList<TeleMarketCallLog>();
        // The dialog is opened before the request is sent, so the callback can close it on both
        // success and failure.
        showMessageDialog(getResources().getString(R.string.tele_market_refresh_data));
        WebService.fetchTeleMarketCallLogs(String.valueOf(callLogType), callLogCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_header_back:
            finish();
            break;
        }
    }
}
