/*
 * Shows a list of phone-number strings, each row with an avatar and the number itself, and lets
 * the user drop an entry by tapping its avatar. The list is held by reference, so a removal also
 * changes the caller's list. A TextView passed to the constructor is updated with the new size
 * followed by "人". Entries matching the account's own mobile or telephone cannot be removed.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.web.WebURlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReserveAdapter extends BaseAdapter
{

	private Context context;
	public List<String> getMlist() {
		return mlist;
	}

	private boolean remove = false;
	private int count = 0;
	/**
	 * Sized in the constructor and reallocated empty on every notifyDataSetChanged, so stored
	 * values do not survive a refresh.
	 */
	public boolean[] isChecked;
	public String checkedMessages[];

	private EmiCallApplication app;
	private ArrayList<String> applicants = new ArrayList<String>();
	public static final String REMOVE_CONTACT = "remove_contact";
	/**
	 * 是否是主持人
	 */
	private boolean admin;


	private LayoutInflater inflater;
	private List<String> mlist;
	private HashMap<String, View> itemViews;
	private String outName;
private TextView tv_num;
	/**
	 * tv is the counter label that the avatar click handler rewrites after each removal.
	 */
	public ReserveAdapter(Context context, List<String> callee, boolean admin,TextView tv)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mlist = callee;

		this.admin = admin;
		itemViews = new HashMap<String, View>();
		isChecked = new boolean[getCount()];
		checkedMessages = new String[getCount()];
		this.app = (EmiCallApplication) context.getApplicationContext();
tv_num=tv;

	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAdmin(boolean admin)
	{
		this.admin = admin;
	}

	@Override
	public int getCount()
	{
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return position < mlist.size() ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		final String item = mlist.get(position);

		ConferenceItemView holder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.conference_item_select, parent, false);
			holder = new ConferenceItemView();
			holder.im_head = (ImageView) view.findViewById(R.id.im_head);
			holder.tv_displayName = (TextView) view.findViewById(R.id.tv_displayName);
			holder.tv_myName = (TextView) view.findViewById(R.id.tv_myName);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_nm = (TextView) view.findViewById(R.id.tv_nm);
			holder.bt_remove = (Button) view.findViewById(R.id.bt_remove);

			view.setTag(holder);
		}
		else
		{
			holder = (ConferenceItemView) view.getTag();
		}
		itemViews.put(item, view);
		// Fetched on every bind; the click handler uses this copy.
		final ContactItem self = WebURlUtil.getInstance().getAccountItem();
		LocalContactDBHelper.getInstance().getContactByPhone(context, item);
		getWebName(item);
		// The raw number is used for the avatar lookup without stripping any prefix.
		Bitmap headImage = LocalContactDBHelper.getInstance().getContactImage(item, context, 2);
		if (headImage != null)
			holder.im_head.setImageBitmap(headImage);
		else
			holder.im_head.setImageResource(LocalContactDBHelper.getInstance().getDefaultImageRes(item));
		holder.tv_nm.setText(item);
		holder.tv_nm.setVisibility(View.VISIBLE);
		holder.im_head.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{

											// For example, with list ["111","222"] and the
											// account's mobile "111", tapping row 0 does nothing,
											// while tapping row 1 removes "222" and the label
											// reads "1人".
											if (!self.mobile.equals(item) && !self.telephone.equals(item))
											{
												// position is captured at bind time.
												// notifyDataSetChanged rebinds every visible row
												// right after, so the remaining rows get listeners
												// with their new positions.
												mlist.remove(position);
												notifyDataSetChanged();
												tv_num.setText(getMlist().size() + "人");
											}
										}
									});
		return view;
	}

	private String getWebName(String num)
	{
		return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(context, num);
	}

	public void setList(List<String> list)
	{
		// Replaces the reference only; the arrays keep their old size until notifyDataSetChanged
		// runs.
		this.mlist = list;
	}

	public HashMap<String, View> getItemViews()
	{
		return itemViews;
	}

	public static final class ConferenceItemView
	{
		public ImageView im_head;
		public TextView tv_displayName;
		public TextView tv_myName;
		public TextView tv_name;
		public TextView tv_info;
		public TextView tv_nm;
		public Button bt_remove;

	}

	@Override
	public void notifyDataSetChanged()
	{
		// Resizes the arrays to the current list size before the rows are rebound.
		count = getCount();
		isChecked = new boolean[count];
		checkedMessages = new String[count];
		super.notifyDataSetChanged();
	}
}
