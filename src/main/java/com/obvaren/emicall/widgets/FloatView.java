/*
 * A draggable floating name card. The one-argument constructor inflates the card layout and wires
 * the drag listener and the close button. bindContact fills in photo, name, groups and number, and
 * takes the window layout parameters from the application. Each touch then moves the card's window
 * through the window manager, and the close button removes it. getNumberLocation is a separate
 * static helper that turns a phone number into a country name or a local area description.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CountryCodes;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.lang.reflect.Field;
import java.util.Locale;

public class FloatView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	private View rootView;
	private ViewGroup container;

	private ImageView avatar;
	private TextView nameView;
	private TextView detailView;
	private TextView numberView;
	private ImageView closeButton;

	// 父容器负责管理所加的view,通过 addView ,removeView来添加移除view
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private float x;
	private float y;
	private float mTouchStartX;
	private float mTouchStartY;

	private Context context;

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatView(Context context) 
	{
		// Only this constructor sets context, windowManager and the child views; the other
		// constructors leave them null.
		super(context);
		this.context = context;
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.layout_name_card, null);
		container = (ViewGroup) rootView
				.findViewById(R.id.rl_floatview_container);

		avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		detailView = (TextView) rootView.findViewById(R.id.tv_detail);
		numberView = (TextView) rootView.findViewById(R.id.tv_number);
		closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
		
		container.setOnTouchListener(this);
		closeButton.setOnClickListener(this);
	}

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * This must run before the first drag, because updatePosition writes into the layout params
	 * fetched at the end of this method.
	 */
	public final void bindContact(EmiCallApplication emiCallApp, ContactItem mContact)
	{
		// if contact is in phone,then get photo from phone,else get that from
		// our serve
		Bitmap photo = null;
		// Phone contacts load their photo through the context, and others from the contact's
		// stored image. A null result shows the default avatar.
		if (mContact.isFromLocalContacts) 
		{
			photo = FileUtils.loadContactPhoto(mContact, context);
		} else {
			photo = FileUtils.loadContactImage(mContact);
		}

		if (photo != null) {
			avatar.setImageBitmap(photo);
		} else {
			avatar.setImageResource(R.drawable.floatview_default_avatar);
		}

		// An empty display name falls back to the duty text.
		if (!TextUtils.isEmpty(mContact.displayname)) {
			nameView.setText(mContact.displayname);
		} else {
			nameView.setText(mContact.duty);
		}

		detailView.setText(mContact.n_groups);

		// num
		if (!TextUtils.isEmpty(mContact.number)) {
			numberView.setText(mContact.number);
			numberView.setVisibility(View.VISIBLE);
		} else {
			numberView.setVisibility(View.GONE);
		}
		layoutParams = emiCallApp.getLayoutParams();
	}

	/**
	 * Subtracting the in-view touch offset keeps the finger on the same spot of the card. A raw
	 * touch at (400, 900) with a 60 px status bar and a finger-down at (50, 30) places the window
	 * at (350, 810).
	 */
	private void updatePosition() {
		layoutParams.x = (int) (x - mTouchStartX);
		layoutParams.y = (int) (y - mTouchStartY);
		// 重新设置窗口的位置
		windowManager.updateViewLayout(rootView, layoutParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are measured from the screen top, so the status bar height is removed
		// before positioning the window.
		int statusBarHeight = getStatusBarHeight(context);

		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			updatePosition();
			break;
		}
		// Returning true for every action keeps move and up events coming to this listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		windowManager.removeView(rootView);
	}

	/**
	 * The code reads the internal status_bar_height dimension id by reflection. Any failure
	 * returns 0, and drag positions are then not corrected for the status bar.
	 */
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	static public String getNumberLocation(String number)
	{
		String info = "";
		try 
		{
			PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
			// 判断如果是国际号码-
			if (number.indexOf('+') == 0) 
			{
				// Numbers starting with '+' map their parsed country code to a country name
				// through CountryCodes. If parsing throws, the method falls through to the local
				// lookup below.
				try {
					Phonenumber.PhoneNumber numberProto = pnu.parse(number, "");
					int code = numberProto.getCountryCode();
					Logger.info("FloatView", "numberProto:" + numberProto);
					Logger.info("FloatView", "countryCode:" + code);
					String countryName = CountryCodes.getInstance().getCountryName(code);
					info = countryName;
					Logger.info("FloatView", "countryName:" + countryName);
					return info;
				} catch (NumberParseException e) 
				{
					System.err.println("NumberParseException was thrown: " + e.toString());
				}
			}
			// 本地号码
			PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
			// Other numbers are parsed with the CN region and described by the offline geocoder in
			// the Chinese locale.
			Phonenumber.PhoneNumber p1 = pnu.parse(number, "CN");
			info = geocoder.getDescriptionForNumber(p1, Locale.CHINA);
			Logger.info("FloatView", "city:" + info);
		} catch (Exception e) 
		{
			// Any failure, including a null number, yields an empty string.
			e.printStackTrace();
			info = "";
		}
		return info;
	}
}
