/*
 * An edit text that refuses a paste whose result would exceed 1000 characters and shows a toast
 * instead. Other context menu actions pass straight to the superclass.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.obvaren.emicall.R;

public class MyEditText extends EditText {

	private Context context;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {

		if (id == android.R.id.paste) {
			ClipboardManager mClipboardManager = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			try {
				// 粘贴后保留的原有文字长度（去掉被替换的选中部分）
				int selPos = length() - getSelectionEnd()
						+ getSelectionStart();
				// For example, 990 characters with 10 selected keep 980. Pasting 25 gives 1005, so
				// the paste is refused and false is returned.
				if ((selPos + mClipboardManager.getText().length()) > 1000) {
			        Toast toast = Toast.makeText(context,
			        		context.getResources().getString(R.string.cannot_input_more),
						    Toast.LENGTH_LONG);
					toast.show();
					return false;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			super.onTextContextMenuItem(id);

			return true;
		} else {
			return super.onTextContextMenuItem(id);
		}
	}
}
