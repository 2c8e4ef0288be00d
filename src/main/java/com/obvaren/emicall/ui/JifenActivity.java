/*
 * Shows a breakdown of jifen values by category, each read from a string extra of the launching
 * Intent. The categories are message, answered call, outgoing call, meeting, login days,
 * continuous login, first registration and check-in, followed by a total. onCreate runs the same
 * steps for each row: look up the view, read the extra, and fall back to the no_jifen string
 * resource when the extra is absent. Count rows wrap their value in a fixed label with
 * parentheses. Jifen rows show the raw extra. The back image is wired to onClickListener, which is
 * built from this activity when the instance is constructed.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.DeviceUtils;

public class JifenActivity extends Activity {

	/**
	 * The view fields below are assigned only in onCreate, after setContentView has inflated
	 * layout_jifen.
	 */
	private ImageView backButton;
	private TextView msgCountText;
	private TextView msgJifenText;
	private TextView acceptCountText;
	private TextView acceptJifenText;
	private TextView dialCountText;
	private TextView dialJifenText;
	private TextView meetingCountText;
	private TextView meetingJifenText;
	private TextView loginCountText;
	private TextView loginJifenText;
	private TextView regText;
	private TextView firstRegJifenText;
	private TextView regDayText;
	private TextView regDayJifenText;
	private TextView totalJifenText;
	private TextView checkInJifenText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jifen);
		// Tablets are locked to landscape; other devices keep the default orientation.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		backButton = (ImageView) findViewById(R.id.jifen_back);
		// onClickListener is a field initializer, so it was already built during construction and
		// is non-null here.
		backButton.setOnClickListener(onClickListener);

		msgCountText = (TextView) findViewById(R.id.tv_msg);
		// Each extra is read twice: once to test for null, once to use it. A msg_count of "3"
		// gives "消息(3)". A missing one puts the no_jifen text inside the parentheses.
		if (getIntent().getStringExtra("msg_count") != null) {
			msgCountText.setText("消息(" + getIntent().getStringExtra("msg_count")
					+ ")");
		} else {
			msgCountText.setText("消息(" + getResources().getString(R.string.no_jifen)
					+ ")");
		}

		msgJifenText = (TextView) findViewById(R.id.tv_msg_jifen);
		if (getIntent().getStringExtra("msg_jifen") != null) {
			msgJifenText.setText(getIntent().getStringExtra("msg_jifen"));
		} else {
			msgJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		acceptCountText = (TextView) findViewById(R.id.tv_accept);
		if (getIntent().getStringExtra("accept_count") != null) {
			acceptCountText.setText("接听("
					+ getIntent().getStringExtra("accept_count") + ")");
		} else {
			acceptCountText.setText("接听("
					+ getResources().getString(R.string.no_jifen) + ")");
		}
		acceptJifenText = (TextView) findViewById(R.id.tv_accept_jifen);
		// The key is "accept_Jifen" with a capital J. Extra keys are case-sensitive, so the sender
		// must use exactly this spelling.
		if (getIntent().getStringExtra("accept_Jifen") != null) {
			acceptJifenText.setText(getIntent().getStringExtra("accept_Jifen"));
		} else {
			acceptJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		dialCountText = (TextView) findViewById(R.id.tv_dial);
		if (getIntent().getStringExtra("dial_count") != null) {
			dialCountText.setText("拨出(" + getIntent().getStringExtra("dial_count")
					+ ")");
		} else {
			dialCountText.setText("拨出(" + getResources().getString(R.string.no_jifen)
					+ ")");
		}

		dialJifenText = (TextView) findViewById(R.id.tv_dial_jifen);
		if (getIntent().getStringExtra("dial_jifen") != null) {
			dialJifenText.setText(getIntent().getStringExtra("dial_jifen"));
		} else {
			dialJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		meetingCountText = (TextView) findViewById(R.id.tv_meeting);
		if (getIntent().getStringExtra("meeting_count") != null) {
			meetingCountText.setText("会议("
					+ getIntent().getStringExtra("meeting_count") + ")");
		} else {
			meetingCountText.setText("会议(" + getResources().getString(R.string.no_jifen)
					+ ")");
		}

		meetingJifenText = (TextView) findViewById(R.id.tv_meeting_jifen);
		if (getIntent().getStringExtra("meeting_jifen") != null) {
			meetingJifenText.setText(getIntent().getStringExtra("meeting_jifen"));
		} else {
			meetingJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		regDayText = (TextView) findViewById(R.id.tv_day);
		if (getIntent().getStringExtra("reg_day") != null) {
			// reg_day is parsed as an int and divided by 5 using integer division. For example,
			// "12" gives 2 and the row shows "登录天数(2)". A non-numeric value throws
			// NumberFormatException out of onCreate.
			int count = Integer.valueOf(getIntent().getStringExtra("reg_day")) / 5;
			regDayText.setText("登录天数(" + count + ")");
		} else {
			regDayText.setText("登录天数(" + getResources().getString(R.string.no_jifen) + ")");
		}

		regDayJifenText = (TextView) findViewById(R.id.tv_day_jifen);
		// This row reuses the raw reg_day extra. As a result, the day count above is derived from
		// this jifen value rather than sent separately.
		if (getIntent().getStringExtra("reg_day") != null) {
			regDayJifenText.setText(getIntent().getStringExtra("reg_day"));
		} else {
			regDayJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		loginCountText = (TextView) findViewById(R.id.tv_login);
		if (getIntent().getStringExtra("continuous_count") != null) {
			loginCountText.setText("连续登录("
					+ getIntent().getStringExtra("continuous_count") + ")");
		} else {
			loginCountText.setText("连续登录("
					+ getResources().getString(R.string.no_jifen) + ")");
		}
		loginJifenText = (TextView) findViewById(R.id.tv_login_jifen);
		if (getIntent().getStringExtra("continuous_jifen") != null) {
			loginJifenText.setText(getIntent().getStringExtra("continuous_jifen"));
		} else {
			loginJifenText.setText(getResources().getString(R.string.no_jifen));
		}

		regText = (TextView) findViewById(R.id.tv_reg);
		// The first-registration label is fixed text; only its jifen value comes from the Intent.
		regText.setText("首次注册");
		firstRegJifenText = (TextView) findViewById(R.id.tv_reg_jifen);
		if (getIntent().getStringExtra("first_reg_jifen") != null) {
			firstRegJifenText.setText(getIntent().getStringExtra("first_reg_jifen"));
		} else {
			firstRegJifenText.setText(getResources().getString(R.string.no_jifen));
		}
		
		checkInJifenText = (TextView) findViewById(R.id.checkin_jifen);
		if(getIntent().getStringExtra("check_in") !=null){
			checkInJifenText.setText(getIntent().getStringExtra("check_in"));
		}else{
			checkInJifenText.setText(getResources().getString(R.string.no_jifen));
		}
		
		totalJifenText = (TextView) findViewById(R.id.tv_all_jifen);
		// There is no fallback here. A missing total_jifen extra is concatenated as "null", giving
		// "总积分：null".
		totalJifenText.setText("总积分：" + getIntent().getStringExtra("total_jifen"));
	}

	/**
	 * The listener is constructed with this activity as soon as the instance is created.
	 */
	public View.OnClickListener onClickListener = new JifenBackClickListener(this);
}
