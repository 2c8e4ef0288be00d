/*
 * Turns one SIP account's stored registration state into display values: an icon, a color, a text
 * and a registered flag. getAccountStatus reads the account-status row from the content provider
 * and builds a SipProfileState from its first row. It then decides by whether the account is
 * active, whether adding it succeeded or it reached the stack, its registration URI and the last
 * SIP status code. It starts from inactive defaults, so a failed lookup or a missing row yields
 * the inactive look.
 */
package com.obvaren.emicall.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipProfileState;

public final class ServerStatusHelper {
	
	/**
	 * iconRes holds a drawable resource id, while color holds an already resolved color value
	 * rather than a resource id.
	 */
	public static final class StatusInfo {
		public int iconRes;
		public int color;
		public String text;
		public boolean registered;
	}

    public static StatusInfo getAccountStatus(Context context, long accountId) {
    	// Stays null when the query fails or returns no rows, and the active check below treats
    	// that like an inactive account.
    	SipProfileState pjSipContentService= null;
		StatusInfo accountInfo = new StatusInfo();

		accountInfo.text = context.getString(R.string.acct_inactive);
		Resources resources = context.getResources();
		accountInfo.color = resources.getColor(R.color.account_inactive);
		accountInfo.iconRes = R.drawable.ico_status_unknown;
		accountInfo.registered = false;
		
        Cursor profileCursor;
        try {
            profileCursor =  context.getContentResolver().query(
                     ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, accountId),
                     null, null, null, null);
            
            if (profileCursor != null) {
                if (profileCursor.getCount() > 0) {
                	profileCursor.moveToFirst();
                	pjSipContentService = new SipProfileState(profileCursor);
                }
                profileCursor.close();
            }
        } catch (Exception e) {
            // Query errors are logged and swallowed, so the caller still gets the inactive
            // defaults.
            Logger.errorWithThrowable("AccountListUtils", "Error on looping over sip profiles states", e);
        }
        
        //在注册状态为非活跃时
        if(pjSipContentService == null || !pjSipContentService.isActive()) {
        	return accountInfo;
        }
        
        //如果添加失败
        if(pjSipContentService != null && pjSipContentService.getAddedStatus() < 0) {

        	if(pjSipContentService.isAddedToStack()) {//如果被加载至堆栈
	        	accountInfo.text = context.getString(R.string.acct_regfailed);
	        	accountInfo.color = resources.getColor(R.color.account_error);
	        	accountInfo.iconRes = R.drawable.ico_status_off;
        	} else {//如果未被加载至堆栈
        		accountInfo.color = resources.getColor(R.color.account_inactive);
        		accountInfo.iconRes = R.drawable.ico_status_unknown;
        		accountInfo.text = context.getString(R.string.acct_inactive);	
        	}
        	
        } else {//添加成功
        	//注册状态为未注册
        	accountInfo.text = context.getString(R.string.acct_unregistered);
        	accountInfo.color = resources.getColor(R.color.account_unregistered);
        	accountInfo.iconRes = R.drawable.ico_status_loading;
        	
        	// With no registration URI the account is shown as registered without looking at any
        	// status code.
        	if(TextUtils.isEmpty(pjSipContentService.getRegUri())) {//注册URI为空
        		accountInfo.color = resources.getColor(R.color.account_valid);
        		accountInfo.iconRes = R.drawable.ico_status_on;
        		accountInfo.text = context.getString(R.string.acct_registered);
        		accountInfo.registered = true;
        	}else if(pjSipContentService.getPjsuaId() < 0){
        		
        	}else {//注册URI不为空
        		pjSipContentService.getStatusText();
        		int lastSatusCode = pjSipContentService.getStatusCode();
            	// The last SIP response code picks the look; for example, 403 falls to the default
            	// branch and shows a registration error.
            	switch (lastSatusCode) {
            	
    				case 200:
    					// Only a positive expiry counts as registered; a 200 with an expiry of 0
    					// or less is shown as unregistered.
    					if(pjSipContentService.getExpires() > 0) {
    						accountInfo.color = resources.getColor(R.color.account_valid);
        		        	accountInfo.iconRes = R.drawable.ico_status_on;
        		        	accountInfo.text = context.getString(R.string.acct_registered);
        		        	accountInfo.registered = true;
    					}else {
    						accountInfo.color = resources.getColor(R.color.account_unregistered);
        		        	accountInfo.iconRes = R.drawable.ico_status_off;
        		        	accountInfo.text = context.getString(R.string.acct_unregistered);
    					}
    					break;
    				case 100: // No break on purpose
    				// Codes 100 and 183 share the registering look.
    				case 183:
    					accountInfo.color = resources.getColor(R.color.account_unregistered);
    		        	accountInfo.iconRes = R.drawable.ico_status_loading;
    		        	accountInfo.text = context.getString(R.string.acct_registering);	
    					break;
    				case -1:
    					//if not yet registered but in the process of registering then show it
    					accountInfo.color = resources.getColor(R.color.account_inactive);
    		        	accountInfo.iconRes = R.drawable.ico_status_loading;
    		        	accountInfo.text = context.getString(R.string.acct_registering);
    					break;							
    				default:
    					accountInfo.color = resources.getColor(R.color.account_error);
    		        	accountInfo.iconRes = R.drawable.ico_status_off;
    		        	accountInfo.text = context.getString(R.string.acct_regerror);
    					break;
    		    }
        	}
        }        
		
		// For a negative pjsua id, the unregistered look set before the URI check is returned
		// unchanged.
		return accountInfo;
    }

}
