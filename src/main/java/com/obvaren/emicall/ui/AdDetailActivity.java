/*
 * Shows four fixed ad layouts as swipeable pages in a VerticalViewPager, with a back button
 * handled by AdDetailCloseListener. initView inflates the layouts once into a list, and
 * ImagePagerAdapter attaches and detaches those same view objects by position instead of building
 * new ones. onDestroy empties the list and drops the view references.
 */
package com.obvaren.emicall.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.adapters.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdDetailActivity extends FragmentActivity {

	private VerticalViewPager viewPager;
	private List<View> list =null;
	private View iv_ad1;
	private View iv_ad2;
	private View iv_ad3;
	private View iv_ad4;
	@Override
	protected void onCreate(Bundle arg0) {
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.ad_detail_view);
		
		initView();
	}
	private ImageView btn_ad_back;
	private void initView() {
		btn_ad_back = (ImageView) findViewById(R.id.btn_ad_back);
		btn_ad_back.setOnClickListener(new AdDetailCloseListener(this));
		
		list = new ArrayList<View>();
        
    	//实例化图片资源
        iv_ad1 =LayoutInflater.from(this).inflate(R.layout.ad_1_layout, null);
        iv_ad2 =LayoutInflater.from(this).inflate(R.layout.ad_2_layout, null);
        iv_ad3 =LayoutInflater.from(this).inflate(R.layout.ad_3_layout, null);
        iv_ad4 =LayoutInflater.from(this).inflate(R.layout.ad_4_layout, null);
        
        // The order of insertion is the page order, from ad 1 to ad 4.
        list.add(iv_ad1);
        list.add(iv_ad2);
        list.add(iv_ad3);
        list.add(iv_ad4);
        
        viewPager = (VerticalViewPager)findViewById(R.id.vertical_vp);
        viewPager.setAdapter(new ImagePagerAdapter());
	}
	
	/**
	 * 实现PagerAdapter接口
	 */
	public final class ImagePagerAdapter extends PageAdapter {
		@Override
		public final boolean isViewFromObject(View paramView,
				Object paramObject) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return paramView == paramObject;
		}
		@Override
		public final int getCount() {
			return list.size();
		}

		@Override
		public final void destroyItem(ViewGroup paramViewGroup, int paramInt) {
				// Removes the view stored at that position; the same object can be added again
				// later when the page returns.
				paramViewGroup.removeView((View) list.get(paramInt));
		}
		@Override
		public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
				// Each view is added to the container when its page is created, and that same
				// object is returned as the page key.
				paramViewGroup.addView((View) list.get(paramInt));
		return list.get(paramInt);
					}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared after super.onDestroy, so the adapter reports zero pages if it is
		// queried afterwards.
		list.clear();
		iv_ad1 = null;
		iv_ad2= null;
		iv_ad3= null;
		iv_ad4= null;
		viewPager = null;
	}

}
