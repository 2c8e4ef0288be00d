/*
 * Animates the contact content while a drawer slides and tracks the drawer state on the fragment.
 * Opening records the current department; closing reloads the company list with a full refresh
 * only when that department changed, then locks the right drawer again.
 */
package com.obvaren.emicall.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.obvaren.emicall.utils.Logger;

   /**
     * 侧滑监听
     * 
     */
    class DrawerSlideListener implements DrawerLayout.DrawerListener{
    	
    	final ContactsFragment fragment;
    	
    	DrawerSlideListener(ContactsFragment fragment){
    		this.fragment = fragment;
    	}
    	
		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			View mContent = fragment.mDrawerLayout.getChildAt(0);
			// The left drawer (tagged "LEFT") shifts the content by slideOffset times its width.
			// Any other drawer shifts the content the opposite way and scales it about its right
			// edge from 1.0 down to 0.8; for example, an offset of 0.5 gives a scale of 0.9. The
			// drawer tag must be non-null.
			float scale = 1 - slideOffset;
		    float rightScale = 0.8f + scale * 0.2f;
		    if(drawerView.getTag().equals("LEFT")){
		        ViewHelper.setTranslationX(mContent, (1 - scale) * drawerView.getMeasuredWidth());
		        mContent.invalidate();
		    }else{
		      
		      ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
		      ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
		      ViewHelper.setPivotY(mContent, (float) (mContent.getMeasuredHeight() / 2));
		      mContent.invalidate();
		          ViewHelper.setScaleX(mContent, rightScale);
		      ViewHelper.setScaleY(mContent, rightScale);
		    }
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			Logger.info(ContactsFragment.TAG,"onDrawerOpened View") ;
			fragment.isDrawerOpen = true ;
			fragment.switchEsnhead = fragment.currentEsnhead ;
			fragment.switchGroup = fragment.currentGroup ;
			fragment.prefProviderWrapper.put("emicall_no_slide", false);
			fragment.iv_slide_hint.setVisibility(View.GONE);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			Logger.info(ContactsFragment.TAG,"onDrawerClosed View") ;
			fragment.isDrawerOpen = false ;
			
			// An unchanged department skips the reload.
			if(fragment.currentEsnhead.equals(fragment.switchEsnhead) && fragment.currentGroup.equals(fragment.switchGroup)){
				// 如果相同，不刷新
			}else{
				fragment.needRefreshCompany = true ;
				fragment.refreshCompanyContact();
			} 
			fragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		}
    	
    }
