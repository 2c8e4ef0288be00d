/*
 * Screen that either creates a new table or views an existing one, chosen by whether the launching
 * intent has a "creator" extra. In create mode the send button is blue and clickable. In edit mode
 * it is grey and not clickable, the cells are loaded from DBHelper by the "tableId" extra, and the
 * title is filled from "tableName". Clicks go to one shared ExcelActivityClickListener, while
 * title and cell edits go to watcher classes that receive this activity and use its
 * package-visible fields and three flag setters. A one-time guide overlay is shown per mode and
 * tracked by a preference key.
 */
package com.obvaren.emicall.ui.excel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.ArrayList;

public class ExcelActivity extends BaseActivity {

	/**
	 * 发送按钮
	 */
	TextView sendButton;

	/**
	 * 取消按钮
	 */
	private TextView cancelButton;

	/**
	 * 返回控件
	 */
	private ImageView backButton;

	/**
	 * Excel标题
	 */
	EditText titleInput;

	/**
	 * Excel标题控件
	 */
	private TextView titleView;

	/**
	 * 点击单元格后的编输入框所在的布局文件，包括单元格修改框和删除按钮
	 */
	LinearLayout bottomBar;

	/**
	 * 单元格输入框
	 */
	EditText pointInput;

	/**
	 * 点击完成结束编辑框
	 */
	private TextView finishButton;

	/**
	 * 删除某个单元格里的所有内容的 一键清空的按钮
	 */
	private ImageView deleteButton;

	/**
	 * Excel的表格
	 */
	Grid grid;

	private String tableName;// 表格名称(主题)

	private String senderName;// 发送者

	String tableId = null;

	private PreferenceStore prefs;

	String formType;

	/**
	 * Created during field initialization, so it exists before onCreate attaches it to the buttons
	 * and to the guide overlay.
	 */
	public View.OnClickListener clickListener = new ExcelActivityClickListener(this);

	/**
	 * Preference key whose value is true, the default when unset, until the creator guide has been
	 * shown once.
	 */
	private String creatorGuideKey = "excel_first_run_creator";

	private String editGuideKey = "excel_first_run_edit";

	LinearLayout guideLayout;

	ImageView inputNameGuide, editGuide, sortGuide;

	/**
	 * 发送状态，默认为0
	 */
	int status = 0;

	String action = "new";// new创建,edit编辑

	boolean hasSeenEditGuide = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("ExcelActivity", "onCreate!");
		setContentView(R.layout.excel_activity);
		if (DeviceUtils.isTablet()) {
			// 平板锁定为横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		app = (EmiCallApplication) getApplication();
		prefs = new PreferenceStore(this);

		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(clickListener);
		backButton = (ImageView) findViewById(R.id.txt_back);
		backButton.setOnClickListener(clickListener);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.tv_excel_title);
		titleInput = (EditText) findViewById(R.id.et_add_new_excel_title);
		titleInput.setOnFocusChangeListener(new FocusHideListener(this));
		titleInput.addTextChangedListener(new TitleTextWatcher(this));
		grid = (Grid) findViewById(R.id.grid);
		bottomBar = (LinearLayout) findViewById(R.id.rl_bottom);
		pointInput = (EditText) findViewById(R.id.et_excel_grid_point_content);
		finishButton = (TextView) findViewById(R.id.txt_input_finished);
		deleteButton = (ImageView) findViewById(R.id.iv_excel_input_delete);
		// Passes the bottom editor bar, its input, finish and delete controls, and the send button
		// to the grid, so it must come after all of their findViewById calls.
		grid.bindEditor(bottomBar, pointInput, finishButton, deleteButton, sendButton);
		pointInput.addTextChangedListener(new GridTextWatcher(this));

		guideLayout = (LinearLayout) findViewById(R.id.ll_excel_guide);
		guideLayout.setOnClickListener(clickListener);

		inputNameGuide = (ImageView) findViewById(R.id.iv_guid_input_excel_name);
		editGuide = (ImageView) findViewById(R.id.iv_guide_edit_excel);
		sortGuide = (ImageView) findViewById(R.id.iv_guide_sort_excel);
		Intent intent = getIntent();
		if (intent.hasExtra("creator")) {
			// 创建新的
			sendButton.setText(getResources().getString(R.string.excel_content_send));
			cancelButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			titleView.setText(getResources().getString(R.string.new_excel_title));
			formType = "new";
			action = "new";
			sendButton.setTextColor(Color.parseColor("#18aeed"));
			sendButton.setClickable(true);
			// The flag is written as false before the overlay is shown, so the guide appears on
			// the first creation only, even if the user leaves at once. Example: the first launch
			// reads true (the default), stores false and shows inputNameGuide, and every later
			// launch takes the else branch.
			if (prefs.getBoolean(creatorGuideKey, true)) {
				prefs.put(creatorGuideKey, false);
				guideLayout.setVisibility(View.VISIBLE);
				inputNameGuide.setVisibility(View.VISIBLE);
				editGuide.setVisibility(View.GONE);
				sortGuide.setVisibility(View.GONE);
			} else {
				guideLayout.setVisibility(View.GONE);
				inputNameGuide.setVisibility(View.GONE);
				editGuide.setVisibility(View.GONE);
				sortGuide.setVisibility(View.GONE);
			}
		} else {
			// 编辑(查看)已有表格
			action = "edit";
			sendButton.setTextColor(Color.parseColor("#9B9B9B"));
			sendButton.setClickable(false);
			cancelButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			titleView.setText(getResources().getString(R.string.message_excel));
			// This is null when the intent lacks "tableId", and it is passed as is to
			// getAllExcelData2.
			tableId = intent.getStringExtra("tableId");
			Logger.info("ExcelActivity", "tableId:" + tableId);
			ArrayList<ExcelData> excelData = DBHelper.getInstance().getAllExcelData2(tableId);

			// A null or empty result leaves the grid as the layout built it.
			if (excelData != null && excelData.size() > 0) {
				Logger.info("ExcelActivity", "excelData >0 ");
				grid.setExcelDataHashMap(excelData);
			}
			tableName = intent.getStringExtra("tableName");
			titleInput.setText(tableName);// 接收上个页面传过来的tableName
			sendButton.setText(getResources().getString(R.string.excel_content_receipt));
			formType = "edit";
			// Follows the same one-time pattern as the creator guide but with its own key, so each
			// mode's guide is shown once, independently of the other.
			if (prefs.getBoolean(editGuideKey, true)) {
				prefs.put(editGuideKey, false);
				guideLayout.setVisibility(View.VISIBLE);
				inputNameGuide.setVisibility(View.GONE);
				editGuide.setVisibility(View.VISIBLE);
				sortGuide.setVisibility(View.GONE);
			} else {
				guideLayout.setVisibility(View.GONE);
				inputNameGuide.setVisibility(View.GONE);
				editGuide.setVisibility(View.GONE);
				sortGuide.setVisibility(View.GONE);
			}

		}
		// senderName stays null when the extra is absent.
		if (intent.hasExtra("sender")) {
			senderName = intent.getStringExtra("sender");
		}

	}

	/**
	 * Starts true; hideCreatorGuide sets it to false and nothing in this class sets it back.
	 */
	boolean showCreatorGuide = true;

	boolean hasSeenGuide = false;

	/**
	 * The first title change while the creator guide is up only ends that state.
	 */
	final void hideCreatorGuide() {
		showCreatorGuide = false;
	}

	/**
	 * The title was changed, so the next send carries the table header record.
	 */
	final void setUnsaved() {
		// Only this flag changes here, and it stays true for the rest of the activity's life.
		hasSeenGuide = true;
	}

	/**
	 * A cell of the first row is filled, which a new table needs before it can be sent.
	 */
	final void handleFirstRowCell() {
		// Nothing in this class reads this flag; it is package-visible, so the listener and
		// watcher classes can reach it.
		hasSeenEditGuide = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("ExcelActivity", "onStart!");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("ExcelActivity", "onStop!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("ExcelActivity", "onResume!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("ExcelActivity", "onDestroy!");
	}

}
