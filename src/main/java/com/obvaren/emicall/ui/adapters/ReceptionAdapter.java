/*
 * Shows a list of ContactItem rows, each with an avatar and display name. The avatar comes from
 * ImageLoader's cache when present. Otherwise a placeholder is shown, and the image is loaded
 * asynchronously if the contact has one, or the contact's own default resource is used. setList
 * and getReceptionsList work with shallow ArrayList copies, so the caller and the adapter hold
 * separate lists that share the same ContactItem objects.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;

import java.util.ArrayList;

public class ReceptionAdapter extends BaseAdapter {
	private static final String		TAG		= "ReceptionAdapter";
	private Context context;
	private ArrayList<ContactItem> mlist;
	private LayoutInflater inflater;


	public ReceptionAdapter(Context context, ArrayList<ContactItem> list)
	{
		this.context = context;
		this.inflater=LayoutInflater.from(context);
		mlist=list;

	}


	@Override
	public int getCount() {
		// mlist is stored as given by the constructor and must not be null here.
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
			view = inflater.inflate(R.layout.reception_contact_item, parent, false);
			holder = new ItemView();
			holder.img_head = (ImageView) view.findViewById(R.id.img_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		}
		else
		{
			holder = (ItemView) view.getTag();
		}

		//头像
		String type = "web contact";
		// The cache and loader key each image by UID together with this type string, so local and
		// web contacts with equal UIDs stay apart.
		if(item.isFromLocalContacts){
			type = "local contact";
		}
		Bitmap bitmap = ImageLoader.getInstance().getCacheBitmap(String.valueOf(item.UID), holder.img_head, type, false);
		if(bitmap != null){
			holder.img_head.setImageBitmap(bitmap);
		}else{
			// The placeholder is set first so a recycled row never shows the previous contact's
			// picture while the asynchronous load runs.
			holder.img_head.setImageResource(R.drawable.default_head_icon_round);
			if(item.hasImage){
				ImageLoader.getInstance().DisplayImage(String.valueOf(item.UID), holder.img_head, type, false);
			}else{
				holder.img_head.setImageResource(item.getDefaultImageRes());
				if(TextUtils.isEmpty(item.displayname)){
				}
			}
		}

		holder.tv_name.setText(item.displayname);


		return view;
	}

	private void startDetailActivity(Context context,ContactItem item){
		// Opens the contact only with a positive UID and at least one non-empty number, mobile or
		// telephone.
		if(item != null && item.UID > 0 && 
				(!TextUtils.isEmpty(item.number) || !TextUtils.isEmpty(item.mobile)|| !TextUtils.isEmpty(item.telephone))){
			String conid = String.valueOf(item.UID);
			Intent intent = new Intent();
			Bundle myBundelForName = new Bundle();
			myBundelForName.putString("Key_ID", conid);
			myBundelForName.putBoolean("isLocal", item.isFromLocalContacts);
			intent.putExtras(myBundelForName);

			intent.setClass(context, ContactDetailActivity.class);
			context.startActivity(intent);
		}

	}

	public void setList(ArrayList<ContactItem> list){
		// A null list is ignored and the previous list stays in place; the new list is copied, so
		// later edits by the caller do not reach the adapter.
		if(list!=null){
			this.mlist=(ArrayList<ContactItem>) list.clone();
		}
	}



	public ArrayList<ContactItem> getReceptionsList(){

		// Returns a shallow copy; adding or removing entries does not change the adapter, but
		// editing a returned ContactItem does.
		return  (ArrayList<ContactItem>) mlist.clone();

	}

	public static final class ItemView{
		public ImageView img_head;
		public TextView tv_name;


	}

}
