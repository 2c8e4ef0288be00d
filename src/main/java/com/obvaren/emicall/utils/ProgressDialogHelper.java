package com.obvaren.emicall.utils;

import android.app.Dialog;
import android.content.Context;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

public final class ProgressDialogHelper
{
	/**
	 * One dialog shared by every caller. It keeps the Context of whichever call created it.
	 */
	private static Dialog dialog = null;

	/**
	 * Reuses the existing dialog if there is one, so a second call with another Context still
	 * shows the first dialog. Exceptions, such as showing for a finished activity, are logged and
	 * ignored.
	 */
	public static void showProgress(Context context) 
	{
		String msg = context.getString(R.string.check_in_query_progress);	
		try
		{
			if (dialog == null)
			{				
				dialog = new LoadingDialog(context,msg);
			}
			dialog.setCancelable(true);
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the reference so the next showProgress builds a new dialog. Does nothing if no dialog
	 * is shown.
	 */
	public static void dismissProgress()
	{
		try
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
