/*
 * Provides an on/off switch made of one image inside a linear layout. A click flips the state, and
 * each state change swaps the image between the on and off drawables. The boolean field is the
 * only record of the state; getStatus and the click listener both read it back.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvaren.emicall.R;

/**
 *@ClassName: AutoCheckSwitch
 *@Description: 自动接听开关
 */
public class AutoCheckSwitch extends LinearLayout {

	private ImageView button;//自动接听按钮

	private Context context;

	/**
	 * Package-private so the click listener can read it. setStatus is the only code here that
	 * changes it, which keeps it matching the image shown.
	 */
	boolean checked = false;

	public AutoCheckSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(this.context);
	}

	public AutoCheckSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
	}

	public AutoCheckSwitch(Context context) {
		super(context);
		this.context = context;
		initView(this.context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.auto_check_button, this);
		button = (ImageView)findViewById(R.id.iv_auto_check_button);
		button.setOnClickListener(new AutoCheckSwitchClickListener(this));
	}

	/**
	 * @Description: 设置自动接听按钮状态
	 * @MethodName: setStatus
	 * @ReturnType: void
	 * @param status false-关闭
	 *               true-开启
	 */
	public void setStatus(boolean status) {
		if (status) {
			checked = true;
			button.setImageResource(R.drawable.auto_check_button_on);
		} else {
			checked = false;
			button.setImageResource(R.drawable.auto_check_button_off);
		}
	}

	/**
	 * @Description: 获取自动接听按钮状态
	 * @MethodName: getStatus
	 * @ReturnType: boolean-true 开启 boolean-false 关闭
	 */
	public boolean getStatus() {
		return checked;
	}
}
