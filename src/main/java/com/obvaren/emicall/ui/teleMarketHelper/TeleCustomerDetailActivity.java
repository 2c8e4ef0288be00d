/*
 * Shows one telemarketing customer that the launching intent passes as a serialized extra under
 * "intent_tele_customer". onCreate reads that item, wires the header and then calls initViews,
 * which fills the detail rows from it and hides each optional row whose value is empty. onClick
 * handles three ids: the back view finishes the screen, the record row opens the call log screen
 * for this customer's id, and the call view dials the customer's mobile number. customerItem must
 * be assigned before initViews runs, because initViews reads it.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

public class TeleCustomerDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays null when the launching intent carries no such extra; initViews then leaves every view
	 * with its layout defaults.
	 */
	public TeleCustomerItem customerItem;
	private TextView headerBack;
	private TextView headerTitle;
	private View headerView;
	private TextView nameText;
	private ImageView vipIcon;
	private TextView mobileText;
	private TextView typeText;
	private RelativeLayout recordLayout;
	private RelativeLayout companyLayout;
	private TextView companyText;
	private RelativeLayout relateLayout;
	private TextView relateText;
	private RelativeLayout addressLayout;
	private TextView addressText;
	private RelativeLayout websiteLayout;
	private TextView websiteText;
	private RelativeLayout emailLayout;
	private TextView emailText;
	private View companyDivider;
	private View addressDivider;
	private View websiteDivider;
	private View emailDivider;
	private View relateDivider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("TeleCustomerDetailActivity", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_customer_detail_activity);
		// Tablets are locked to landscape, and other devices keep their default orientation.
		if (DeviceUtils.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The customer is read here, before initViews, because initViews fills the views from
		// customerItem.
		Intent commitIntent = getIntent();
		if (commitIntent != null)
			customerItem = (TeleCustomerItem) commitIntent.getSerializableExtra("intent_tele_customer");
		headerView = findViewById(R.id.inc_header);
		headerBack = (TextView) headerView.findViewById(R.id.tv_header_back);
		headerBack.setOnClickListener(this);
		headerTitle = (TextView) headerView.findViewById(R.id.tv_header_title);
		headerTitle.setText(getString(R.string.tele_market_detail));
		// Initialize the views.
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_header_back:
				finish();
				break;
			case R.id.rl_record:
				Intent intent = new Intent(this, TeleMarketCallLogActivity.class);
				// The call log screen receives the customer's numeric id under
				// "telemarket_calllog" rather than the whole item.
				intent.putExtra("telemarket_calllog", customerItem.id);
				startActivity(intent);
				break;
			case R.id.tv_tele_call:
				// Dials the mobile number through CallUtils and passes this class's name along
				// with the call.
				CallUtils.callNumber(this, customerItem.cm_mobile, getClass().getName());
				break;
			default:
				break;
		}
	}

	private void initViews() {
		Logger.info("TeleCustomerDetailActivity", "initViews");
		nameText = (TextView) findViewById(R.id.tv_person_name);
		vipIcon = (ImageView) findViewById(R.id.iv_person_vip);
		mobileText = (TextView) findViewById(R.id.tv_person_mobile);
		typeText = (TextView) findViewById(R.id.tv_type_name);
		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
		recordLayout.setOnClickListener(this);
		companyLayout = (RelativeLayout) findViewById(R.id.rl_company);
		companyText = (TextView) findViewById(R.id.tv_company_name);
		companyDivider = findViewById(R.id.v_divider_company);
		relateLayout = (RelativeLayout) findViewById(R.id.rl_relate);
		relateText = (TextView) findViewById(R.id.tv_relate_name);
		relateDivider = findViewById(R.id.v_divider_relate);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		addressText = (TextView) findViewById(R.id.tv_address_name);
		addressDivider = findViewById(R.id.v_divider_address);
		websiteLayout = (RelativeLayout) findViewById(R.id.rl_website);
		websiteText = (TextView) findViewById(R.id.tv_website_name);
		websiteDivider = findViewById(R.id.v_divider_website);
		emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
		emailText = (TextView) findViewById(R.id.tv_email_name);
		emailDivider = findViewById(R.id.v_divider_email);
		// With no customer, the views keep whatever the layout defines, and every optional row
		// stays in its layout state.
		if (customerItem != null) {
			// Empty or null name, mobile and result values are skipped, so the layout's text stays
			// in place rather than being blanked.
			if (!TextUtils.isEmpty(customerItem.cm_name))
				nameText.setText(customerItem.cm_name);
			// Only cm_type 2 shows the VIP icon; every other value, including 0, hides it with
			// GONE so it takes no space.
			if (customerItem.cm_type == 2)
				vipIcon.setVisibility(View.VISIBLE);
			else
				vipIcon.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(customerItem.cm_mobile))
				mobileText.setText(customerItem.cm_mobile);
			if (!TextUtils.isEmpty(customerItem.cm_result))
				typeText.setText(customerItem.cm_result);
			// Each optional row and its divider are shown or hidden together, so no divider is
			// left without its row; for example, an empty cm_company hides both rl_company and
			// v_divider_company.
			if (!TextUtils.isEmpty(customerItem.cm_company)) {
				companyText.setText(customerItem.cm_company);
				companyLayout.setVisibility(View.VISIBLE);
				companyDivider.setVisibility(View.VISIBLE);
			} else {
				companyLayout.setVisibility(View.GONE);
				companyDivider.setVisibility(View.GONE);
			}
			// The "relate" row displays the item's number field.
			if (!TextUtils.isEmpty(customerItem.number)) {
				relateText.setText(customerItem.number);
				relateLayout.setVisibility(View.VISIBLE);
				relateDivider.setVisibility(View.VISIBLE);
			} else {
				relateLayout.setVisibility(View.GONE);
				relateDivider.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(customerItem.address)) {
				addressText.setText(customerItem.address);
				addressLayout.setVisibility(View.VISIBLE);
				addressDivider.setVisibility(View.VISIBLE);
			} else {
				addressLayout.setVisibility(View.GONE);
				addressDivider.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(customerItem.cm_company_site)) {
				websiteText.setText(customerItem.cm_company_site);
				websiteLayout.setVisibility(View.VISIBLE);
				websiteDivider.setVisibility(View.VISIBLE);
			} else {
				websiteLayout.setVisibility(View.GONE);
				websiteDivider.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(customerItem.cm_email)) {
				emailText.setText(customerItem.cm_email);
				emailLayout.setVisibility(View.VISIBLE);
				emailDivider.setVisibility(View.VISIBLE);
			} else {
				emailLayout.setVisibility(View.GONE);
				emailDivider.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info("TeleCustomerDetailActivity", "onDestroy");
		super.onDestroy();
	}
}
