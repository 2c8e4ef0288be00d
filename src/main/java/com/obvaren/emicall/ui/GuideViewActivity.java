/*
 * Shows a four-page swipe guide built from fixed layouts in a ViewPager. GuidePageChangeListener
 * notes when the last page (index 3) is reached and leaves the guide on a later scroll there. When
 * that page is selected, it also sets a click listener on the page's image. exitGuide either just
 * finishes or, when the "splash" extra equals "splash", opens RegCodeActivity and forwards the
 * four share extras read in onCreate. Pressing back after a splash launch also broadcasts
 * "exit_application".
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

public class GuideViewActivity extends  BaseActivity 
{
	/**
	 * Keeps exitGuide from running more than once, because scroll callbacks keep arriving while
	 * the last page is dragged.
	 */
	private boolean exitRequested;
	
	private ViewPager pager;
	private ViewGroup rootView;
	private ArrayList<Integer> pageLayoutIds;
	/**
	 * Becomes true once a scroll callback reports position 3, and a later callback at 3 triggers
	 * the exit.
	 */
	private boolean onLastPage;
	
	// Button on the last guide page
	private ImageView lastPageButton;
	
	String launchSource;
	
    boolean isShareIntent;
    String shareType;
    String shareText;
    String sharePath;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.info("GuideViewActivity", "onCreate!");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();

		// The order here sets the page order. The index 3 tested in the listener is the last of
		// these four, so adding pages means changing that constant.
		pageLayoutIds = new ArrayList<Integer>();
		pageLayoutIds.add(R.layout.guide_view1);
		pageLayoutIds.add(R.layout.guide_view2);
		pageLayoutIds.add(R.layout.guide_view3);
		pageLayoutIds.add(R.layout.guide_view4);

		onLastPage = false;
		exitRequested = false;
		rootView = (ViewGroup)inflater.inflate(R.layout.guide_main, null);
		pager = (ViewPager)rootView.findViewById(R.id.guidePages);
		
		setContentView(rootView);
		
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
		pager.setAdapter(new GuidePageAdapter());
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		
		Intent intent = getIntent();
		// Holds the "splash" extra. It is null when the extra is absent, which makes exitGuide
		// just finish.
		launchSource = intent.getStringExtra("splash");
		
        Intent intent2 = getIntent();
        isShareIntent = intent2.getBooleanExtra("is_share_intent", false);
        shareType = intent2.getStringExtra("share_type");
        shareText = intent2.getStringExtra("share_text");
        sharePath = intent2.getStringExtra("share_path");
	}
	
	@Override
	public void onDestroy()
	{
		Logger.info("GuideViewActivity", "onDestroy!");
		super.onDestroy();
	}

	// Leaves the guide; when launched from the splash screen, continues to registration
	void exitGuide()
	{
		// A non-null source other than "splash" leaves the activity open.
		if (launchSource == null)
		{
			finish();
		}
		else if (launchSource.equals("splash"))
		{
			Logger.info("GuideViewActivity", launchSource);
			Intent iRegAccount = new Intent();
			iRegAccount.setClass(GuideViewActivity.this,
					RegCodeActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing RegCodeActivity in the task and removes
			// the activities above it, instead of stacking another one.
			iRegAccount.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            iRegAccount.putExtra("is_share_intent", isShareIntent);
            iRegAccount.putExtra("share_type", shareType);
            iRegAccount.putExtra("share_text", shareText);
            iRegAccount.putExtra("share_path", sharePath);
			startActivity(iRegAccount);
			finish();
		}
	}

	class GuidePageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageLayoutIds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page is inflated fresh on demand, and the view itself serves as the key object.
			// That is why isViewFromObject compares identity and destroyItem removes that same
			// view.
			View guide = getLayoutInflater().inflate(pageLayoutIds.get(position), null);
			container.addView(guide, 0);
			return guide;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		final GuideViewActivity activity = GuideViewActivity.this;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int positon, float positionOffset,
				int positionOffsetPixels)
		{
			// Scrolling past the last page leaves the guide
			if (onLastPage && positon == 3)
			{
				// The first callback at position 3 only sets onLastPage, and exitGuide runs on the
				// next one, such as a drag attempted past the last page.
				if (!exitRequested)
				{
					exitRequested = true;

					Logger.info("GuideViewActivity", "Do Exit on Click!");
					exitGuide();
				}
			}
			else
			{
				if (positon == 3)
				{
					onLastPage = true;
				}
				else
				{
					onLastPage = false;
				}
			}
		}

		@Override
		public void onPageSelected(int positon) {
			if(positon == 3){
				// Looked up in the activity's view hierarchy each time page 3 is selected, and the
				// listener is set again on each selection.
				lastPageButton = (ImageView) GuideViewActivity.this.findViewById(R.id.guide_view_4);
				lastPageButton.setOnClickListener(new GuideExitClickListener(this));
			}
		}
	}

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() already finishes the activity, but the broadcast and the later
        // finish() call still run after it.
        super.onBackPressed();

        if(launchSource!=null && launchSource.equals("splash"))
        {
            // Only a splash launch sends the "exit_application" broadcast.
            sendBroadcast(new Intent("exit_application"));           
        }
        
        finish();
    }
}
