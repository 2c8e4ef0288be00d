/*
 * Shows a contact's details as rows built from a two-column string array, with the title in column
 * 0 and the value in column 1. Row 0 shows the given drawable in place of text, sized square by
 * Common.getScale. Only rows 0, 1, 7, 8 and 9 keep the "more" indicator.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Common;

public class ContactSettingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

	public String[][] contactInfoArr;

    public Context context;

    public Drawable imgBitmapDrawable;

	public ContactSettingAdapter(Context context, String[][] contactInfoArr, Drawable imgBitmapDrawable){
		this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.contactInfoArr = contactInfoArr;
        this.imgBitmapDrawable = imgBitmapDrawable;
	}

    /**
     * 获取listview列表中item的个数
     */
    @Override
    public int getCount()
    {
        return contactInfoArr != null ? contactInfoArr.length : 0;
    }

    /**
     * 获取listview的中每个item的内容
     */
    @Override
    public Object getItem(int position)
    {
        return contactInfoArr[position];
    }

    /**
     *在Android开发中，很多时候会直接将position设置为id
     *当然id也可以设置为0或其他的，id的作用主要是用于被选中时listview上的id值
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 每个listview子项当中返回一个视图，该视图可以使由代码布局方式定义的也可以是有资源文件布局方式定义的
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	//把存取label和内容的标签做成一个变量
        TextViewHolder holder = null;
        
        // A new row is inflated on every call and convertView is ignored. Because of this, the
        // size and visibility changes below never carry over to another position.
        convertView = mInflater.inflate(R.layout.item_view, null);
        holder = new TextViewHolder();
        holder.title = (TextView)convertView.findViewById(R.id.ctitle);
        holder.content = (TextView)convertView.findViewById(R.id.ccontent);
        holder.more = (TextView)convertView.findViewById(R.id.cmore);
        convertView.setTag(holder);

		// Each inner array needs at least one entry, and rows after the first need two.
		holder.title.setText(contactInfoArr[position][0].toString());
        if (position == 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.content.getLayoutParams();
            lp.width = Common.getScale(context, 2);
            lp.height = Common.getScale(context, 2);
            holder.content.setLayoutParams(lp);
            holder.content.setBackgroundDrawable(imgBitmapDrawable);
        } else {
            holder.content.setText(contactInfoArr[position][1].toString());
        }

        if (position != 0 && position != 1 && position != 7 && position != 8 && position != 9) {
            holder.more.setVisibility(View.GONE);
        }

        // The holder tag is replaced by the row's array, so code reading a row's tag gets its
        // title and value strings.
        convertView.setTag(contactInfoArr[position]);

		return convertView;
    }

    /*存放控件*/

    public final class TextViewHolder{
		public TextView title;
		public TextView content;
		public TextView more;
	}

}
