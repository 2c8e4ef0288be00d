/*
 * Shows a list of customers from ApiUris.CUSTOMERS_URI and returns the tapped customer's name and
 * cid as this activity's RESULT_OK result. The list is filled by loader 0x01, which builds its
 * query in onCreateLoader and hands the cursor to CustomerCursorAdapter in onLoadFinished. Admins
 * get two tabs: their own customers (isContainsSelf=1) or all customers. Other users see only
 * their own customers. The broadcast "mode_create_by_outside_check_in" restarts the loader, and a
 * result under request code 2 is passed straight through as this activity's result.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.PreferenceStore;

@SuppressLint("InflateParams")
public class AssociateCustomersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private RelativeLayout emptyView;
    private Button btnBack;
    private Button btnAdd;
    private Button btnSearch;
    /**
     * Holds the cursor from the latest onLoadFinished; onItemClick and onLoaderReset read from it.
     */
    private Cursor cursor;
    /**
     * Set to this in initCtrl so the broadcast receiver can restart the loader, and nulled in
     * onDestroy.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private CustomerCursorAdapter adapter = null;
    /**
     * Built the first time the add dialog is shown and reused afterwards.
     */
    String[] menuItems = null;
    /**
     * Replaced by a new dialog each time showAddCustomerDialog runs.
     */
    AlertDialog dialog;
    /** My Customer Tab */
    TextView myCustomerTab;
    /** Enterprise Customer Tab */
    TextView enterpriseCustomerTab;
    /** Title Textview */
    private TextView titleView;
    /** selected tab color */
    ColorStateList selectedColor;
    /** state normal color */
    ColorStateList normalColor;

    /** Admin level user can choose customer, normal user not show */
    private LinearLayout customerSelectLayout;
    /** 选择客户Layout 下划线 */
    private View customerSelectLine;
    /** 我的客户 */
    View myCustomerLine;
    /** 企业客户 */
    View enterpriseCustomerLine;

    /**
     * "my_customer" limits an admin's query to isContainsSelf=1; any other value loads every
     * customer. For non-admins the query ignores this value.
     */
    String customerType = "my_customer";
    /**
     * Comes from the "cid" intent extra, defaulting to 0; the row with this cid gets the pressed
     * icon.
     */
    private int selectedCid = 0;
    private RelativeLayout titleLayout;
    private ImageView emptyImage;

    private EmiCallApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_circle_activity);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        app = (EmiCallApplication) getApplication();
        PreferenceStore preference = new PreferenceStore(this);
        // The download starts only while "customers_downloaded" is false; nothing here sets that
        // flag.
        if (!preference.getBoolean("customers_downloaded", false)) {
            SyncServiceHelper.getInstance((Context) app).startCustomerDownload(app);
        }
        // Both colors are loaded before initCtrl because initCtrl applies them to the tabs.
        selectedColor = getResources().getColorStateList(R.color.title_blue_color);
        normalColor = getResources().getColorStateList(R.color.content_color);
        initCtrl();
        initData();
    }

    @SuppressWarnings("unchecked")
    private void initCtrl() {
        AppLog.info("AssociateCustomersActivity", "initCtrl...");
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));

        btnBack = (Button) findViewById(R.id.btn_customer_circle_back);
        btnBack.setOnClickListener(clickListener);

        btnAdd = (Button) findViewById(R.id.btn_customer_circle_add);
        btnAdd.setOnClickListener(clickListener);

        btnSearch = (Button) findViewById(R.id.btn_customer_circle_search);
        btnSearch.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.lv_customer_circle);
        emptyView = (RelativeLayout) findViewById(R.id.rl_empty_customer_circle);

        titleView = (TextView) findViewById(R.id.tv_customer_circle_title);
        titleView.setText(getResources().getString(R.string.choose_customers));

        emptyImage = (ImageView) findViewById(R.id.img_empty_omg);
        emptyImage.setImageResource(R.drawable.img_empty_omg);

        // The empty layout shows whenever the list has no adapter or zero rows, including before
        // the first load finishes.
        listView.setEmptyView(emptyView);
        loaderCallbacks = this;

        customerSelectLayout = (LinearLayout) findViewById(R.id.ll_customer_select);
        myCustomerTab = (TextView) findViewById(R.id.tv_my_cutomer);
        myCustomerTab.setOnClickListener(clickListener);
        enterpriseCustomerTab = (TextView) findViewById(R.id.tv_enterprise_cutomer);
        enterpriseCustomerTab.setOnClickListener(clickListener);

        myCustomerLine = findViewById(R.id.iv_below_my_customer_line);
        enterpriseCustomerLine = findViewById(R.id.iv_below_enterprise_customer_line);

        customerSelectLine = findViewById(R.id.iv_below_ll_customer_select_line);
        // Admins see both tabs with "my customers" highlighted and underlined, and customerType is
        // reset to match. Other users have the tab row and its underline hidden.
        if (WebUrlManager.getInstance().isAdmin()) {
            customerSelectLayout.setVisibility(View.VISIBLE);
            customerSelectLine.setVisibility(View.VISIBLE);
            myCustomerTab.setTextColor(selectedColor);
            myCustomerLine.setVisibility(View.VISIBLE);
            enterpriseCustomerTab.setTextColor(normalColor);
            enterpriseCustomerLine.setVisibility(View.GONE);
            customerType = "my_customer";
        } else {
            myCustomerTab.setTextColor(selectedColor);
            customerSelectLayout.setVisibility(View.GONE);
            customerSelectLine.setVisibility(View.GONE);
        }
        // The id 0x01 must match the one used in onLoadFinished, the broadcast restart and
        // onDestroy.
        getLoaderManager().initLoader(0x01, null, this);
    }

    private void initData() {
        selectedCid = getIntent().getIntExtra("cid", 0);
        IntentFilter intentfilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so the two calls stay paired.
        intentfilter.addAction("mode_create_by_outside_check_in");
        registerReceiver(receiver, intentfilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info("AssociateCustomersActivity", "BroadcastReceiver...,onReceive");
            if (intent.getAction().equals("mode_create_by_outside_check_in")) {

                // Restarting reruns the query, so the list reflects customers created after it
                // first loaded.
                getLoaderManager().restartLoader(0x01, null, loaderCallbacks);
            }

        }
    };

    /**
     * Field initializers run at construction, before onCreate, so this listener already exists
     * when initCtrl and the dialog attach it.
     */
    View.OnClickListener clickListener = new AssociateCustomersClickListener(this);

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        AppLog.info("AssociateCustomersActivity", "onCreateLoader");
        String[] projection = {
                "_id", "cid", "cm_name", "cm_company", "cm_mobile",
                "event_type", "event_time", "event"
        };
        CursorLoader cursorLoader = null;
        if (WebUrlManager.getInstance().isAdmin()) {
            if (customerType.equals("my_customer")) {
                cursorLoader = new CursorLoader(this, ApiUris.CUSTOMERS_URI, projection,
                        "isContainsSelf=?", new String[] {
                            "1"
                        }, "event_time DESC");
            } else {
                cursorLoader = new CursorLoader(this, ApiUris.CUSTOMERS_URI, projection,
                        null, null, "event_time DESC");
            }
        } else {
            cursorLoader = new CursorLoader(this, ApiUris.CUSTOMERS_URI, projection,
                    "isContainsSelf=?", new String[] {
                        "1"
                    }, "event_time DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 0x01:
                if (!cursor.isClosed()) {
                    AppLog.info("AssociateCustomersActivity", "onLoadFinished");
                    this.cursor = cursor;
                    // Only cm_name and cm_company are mapped to views; cid is read directly in
                    // getView.
                    adapter = new CustomerCursorAdapter(this, R.layout.associate_customer_layout, cursor,
                            new String[] {
                                    "cm_name", "cm_company"
                            }, new int[] {
                                    R.id.customer_name, R.id.company_name
                            }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    adapter.swapCursor(cursor);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
                break;
        }
    }

    /** Shows the bottom dialog for choosing how to add a customer. */
    static void showAddCustomerDialog(AssociateCustomersActivity activity) {
        if (activity.menuItems == null) {
            activity.menuItems = new String[] {
                    activity.getResources().getString(R.string.menual_input_customer),
                    activity.getResources().getString(R.string.add_customer_from_local_address_book)
            };
        }
        View dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.room_dialog, null);
        activity.dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        ListView optionList = (ListView) dialogView.findViewById(R.id.room_listview);
        ((TextView) dialogView.findViewById(R.id.txt_cancel)).setOnClickListener(activity.clickListener);
        optionList.setAdapter(new SelectItemAdapter(activity, activity.menuItems, activity.menuItems[0].toString()));
        optionList.setOnItemClickListener(new CustomerItemClickListener(activity));
        activity.dialog.show();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = activity.dialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width so it spans the bottom edge.
        attributes.width = defaultDisplay.getWidth();
        activity.dialog.getWindow().setAttributes(attributes);
        Window window = activity.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        activity.dialog.setContentView(dialogView);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        AppLog.info("AssociateCustomersActivity", "onLoaderReset");
        adapter.swapCursor(null);
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cursor.moveToPosition(position);
        String customerName = cursor.getString(cursor.getColumnIndex("cm_name"));
        int cid = cursor.getInt(cursor.getColumnIndex("cid"));
        AppLog.info("AssociateCustomersActivity", "onItemClick...name:" + customerName + ",cid:" + cid);
        Intent createCustomerIntent = new Intent();
        createCustomerIntent.putExtra("customerName", customerName);
        createCustomerIntent.putExtra("cid", cid);
        setResult(RESULT_OK, createCustomerIntent);
        finish();
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        TextView nameView;
        TextView companyView;
        ImageView icon;
    }

    /**
     * The layout argument is not used; the super call always passes associate_customer_layout.
     */
    private class CustomerCursorAdapter extends SimpleCursorAdapter {

        public CustomerCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, R.layout.associate_customer_layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Cursor panelCursor = getCursor();
            panelCursor.moveToPosition(position);
            int cid = panelCursor.getInt(panelCursor.getColumnIndex("cid"));
            String name = panelCursor.getString(panelCursor.getColumnIndex("cm_name"));
            String company = panelCursor.getString(panelCursor.getColumnIndex("cm_company"));
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(AssociateCustomersActivity.this)
                        .inflate(R.layout.associate_customer_layout, null);
                holder.icon = (ImageView) view.findViewById(R.id.iv_identify);
                holder.nameView = (TextView) view.findViewById(R.id.customer_name);
                holder.companyView = (TextView) view.findViewById(R.id.company_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            }
            // An empty company hides its TextView, so the row shows only the name.
            if (!TextUtils.isEmpty(company)) {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(company);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }
            // Only the row whose cid equals selectedCid gets the pressed icon; every other row
            // uses the selector drawable.
            if (cid == selectedCid) {
                holder.icon.setImageResource(R.drawable.ic_single_mode_pressed);
            } else {
                holder.icon.setImageResource(R.drawable.checkin_single_choose_mode_selector);
            }
            // bindView then copies cm_name and cm_company into the same two TextViews from the
            // cursor, which is still at this position.
            bindView(view, AssociateCustomersActivity.this, panelCursor);
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info("AssociateCustomersActivity", "onDestroy");
        btnAdd = null;
        btnSearch = null;
        listView = null;
        emptyView = null;
        loaderCallbacks = null;

        getLoaderManager().destroyLoader(0x01);
        emptyImage.setImageResource(0);
        titleLayout.setBackgroundResource(0);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result under request code 2 with RESULT_OK and data forwards customerName and cid (0
        // when absent) as this activity's own result and finishes it. Every other result only
        // reaches super.
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            if (data != null) {
                Intent createCustomerIntent = new Intent();
                createCustomerIntent.putExtra("customerName", data.getStringExtra("customerName"));
                createCustomerIntent.putExtra("cid", data.getIntExtra("cid", 0));
                setResult(RESULT_OK, createCustomerIntent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
