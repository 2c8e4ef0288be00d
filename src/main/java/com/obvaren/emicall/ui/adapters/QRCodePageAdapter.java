/*
 * Pages a fixed list of layout resource ids, inflating one layout per page. When the static
 * isCycle flag is on, and it is shared by every instance, the count becomes Integer.MAX_VALUE and
 * positions wrap modulo the list size, so paging never ends. For example, with three layouts,
 * position 7 shows layout 7 % 3 = 1.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class QRCodePageAdapter extends PagerAdapter {

    private List<Integer> list;
    /**
     * Fixed at construction, so later changes to the list do not change the wrap modulus.
     */
    private int pageCount;
    Context context;
    public static boolean isCycle = false;

    public QRCodePageAdapter(List<Integer> list,Context context) {
        this.list = list;
        this.pageCount = list.size();       
        this.context=context;
    }

    @Override
    public int getCount() {
        if(isCycle){
            return list == null ? 0 : Integer.MAX_VALUE;
        }
        else{
            return list == null ? 0 : list.size();
        }

    }

    //描述两个能否关联到同一对象 
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so the match is by identity.
        return arg0 == arg1;
    }
    @Override
    public int getItemPosition(Object object) {
    	return super.getItemPosition(object);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(isCycle){
            position = position % pageCount;
        }
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position;
        if(isCycle){
            index = position % pageCount;
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        int layoutId = list.get(index);
        View view = null;
        view = mInflater.inflate(layoutId, null);

        container.addView(view, 0);
        return view;
    }
}
