/*
 * Shows ContactItem rows with an avatar, a display name and a checkbox that mirrors each item's
 * isChecked flag. The list is held by reference, not copied. Changes a caller makes to the list or
 * to items' isChecked appear once notifyDataSetChanged rebinds the rows. The avatar comes from
 * ImageLoader's cache first, otherwise the item's default resource, with an asynchronous load when
 * the contact has an image.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;

import java.util.List;

public class ReceptionDeleteAdapter extends BaseAdapter {
	private Context context;
	private List<ContactItem> mlist;
	private LayoutInflater inflater;


	public ReceptionDeleteAdapter(Context context, List<ContactItem> list)
	{
		this.context = context;
		this.inflater=LayoutInflater.from(context);
		mlist=list;

	}


	@Override
	public int getCount() {
		// mlist is stored as given and must not be null.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position<mlist.size()?mlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ContactItem item = mlist.get(position);
		ItemView holder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.reception_delete_item, parent, false);
			holder = new ItemView();
			holder.img_head = (ImageView) view.findViewById(R.id.img_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.btn_delete = (CheckBox) view.findViewById(R.id.btn_delete_reception);
			view.setTag(holder);
		}
		else
		{
			holder = (ItemView) view.getTag();
		}

		String type = "web contact";
		if(item.isFromLocalContacts){
			type = "local contact";
		}
		Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap("", String.valueOf(item.UID), type);
		if(bitmap != null){
			holder.img_head.setImageBitmap(bitmap);
		}else{
			// The default image is set before any asynchronous load so a recycled row never shows
			// the previous contact's picture.
			holder.img_head.setImageResource(item.getDefaultImageRes());
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(String.valueOf(item.UID), holder.img_head, type);
			}
		}

		holder.tv_name.setText(item.displayname);
		// Set from the model on every bind because a recycled checkbox keeps the previous row's
		// state. This adapter does not write checkbox taps back to item.isChecked.
		holder.btn_delete.setChecked(item.isChecked);

		return view;
	}



	public void setList(List<ContactItem> list){
		// Replaces the reference without copying or refreshing; call notifyDataSetChanged
		// afterwards.
		this.mlist=list;
	}



	public static final class ItemView{
		public ImageView img_head;
		public TextView tv_name;
		public CheckBox btn_delete;


	}

}
