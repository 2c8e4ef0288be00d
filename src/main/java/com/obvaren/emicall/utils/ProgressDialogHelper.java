package com.obvaren.emicall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

public final class ProgressDialogHelper
{
	/**
	 * One dialog shared by every caller. It keeps the Context of whichever call created it, until
	 * dismissProgress or a showProgress with another Context replaces it.
	 */
	private static Dialog dialog = null;

	/**
	 * Reuses the existing dialog if it was built for this Context; a call with another Context
	 * builds a new one. Exceptions, such as showing for a finished activity, are logged and
	 * ignored.
	 */
	public static void showProgress(Context context) 
	{
		String msg = context.getString(R.string.check_in_query_progress);	
		try
		{
			if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context)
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
	 * Clears the reference so the next showProgress builds a new dialog, also when dismiss throws.
	 * Does nothing if no dialog is shown.
	 */
	public static void dismissProgress()
	{
		try
		{
			if (dialog != null)
			{
				Dialog shown = dialog;
				dialog = null;
				shown.dismiss();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
