/*
 * Lists the contacts named by a semicolon-separated id string passed under the
 * "SingleStatisticsActivity" extra, with the "title" extra as the header. onCreate splits the
 * string into idArray, which ItemAdapter reads for both its count and its rows. Each row looks up
 * its uid in ContactCache and shows either a loaded head image or a short text logo from the name.
 * The back control and item taps go to separate listener classes that are given this activity.
 * openContactDetail is a static helper for opening a contact's detail screen.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.ui.base.BaseActivity;

public class SingleStatisticsActivity extends BaseActivity {

	private ListView listView;
    private ItemAdapter adapter;
    private TextView titleView, backView;
    private String title;
    private String statisticIds;
    String[] idArray;

    // 打开联系人详情
    static void openContactDetail(Context context, ContactItem item) {
        if (item != null && item.n_uid > 0 && (!TextUtils.isEmpty(item.number) || !TextUtils.isEmpty(item.mobile)
                || !TextUtils.isEmpty(item.telephone))) {
            String id = String.valueOf(item.n_uid);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("Key_ID", id);
            bundle.putString("Key_esnhead", item.n_esnhead);
            bundle.putBoolean("isLocal", item.isFromLocalContacts);
            intent.putExtras(bundle);
            intent.setClass(context, ContactDetailActivity.class);
            context.startActivity(intent);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_statistics_activity);
		
		statisticIds = getIntent().getStringExtra("SingleStatisticsActivity");
        title = getIntent().getStringExtra("title");

        idArray = new String[0];
        // "12;34" yields two rows, and "12;" yields one because split drops trailing empty
        // strings. An id string without ';' leaves idArray empty, so the list shows no rows.
        if (!TextUtils.isEmpty(statisticIds) && statisticIds.contains(";")) {
            idArray = statisticIds.split(";");
        }
		adapter = new ItemAdapter();
		
		titleView = (TextView) findViewById(R.id.tv_header_title);
		backView = (TextView) findViewById(R.id.tv_header_back);
        backView.setOnClickListener(new SingleStatisticsCloseListener(this));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

		listView = (ListView) findViewById(R.id.lv_single_statistics);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SingleStatisticsItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	/**
	 * Caches a row's views; it is stored as the row's tag so recycled rows skip findViewById.
	 */
	private final class ItemHolder {
        ImageView headIcon;
        TextView nameText;
        TextView logoText;
    }

    private final class ItemAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return idArray.length;
        }

        @Override
        public final Object getItem(int position) {
            return idArray[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(app).inflate(R.layout.single_listview_item, null);
                holder = new ItemHolder();
                convertView.setTag(holder);
                holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.logoText = (TextView) convertView.findViewById(R.id.tv_logo_name);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // An empty or non-numeric id leaves uid at 0 for the lookup. When no contact is found,
            // a recycled row keeps whatever it last showed.
            int uid = 0;
            if (!TextUtils.isEmpty(idArray[position])) {
                try {
                    uid = Integer.valueOf(idArray[position]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            ContactItem item = ContactCache.queryContactByUid(uid);
            if (item != null) {
                // The tag holds the contact number, the same key given to ImageLoader below.
                holder.headIcon.setTag(item.number);
                // 设置头像
                if (item.hasImage) {
                    holder.logoText.setVisibility(View.GONE);
                    // The default round icon is set first so it shows until the loader replaces
                    // it.
                    holder.headIcon.setImageResource(R.drawable.default_head_icon_round);
                    ImageLoader.getInstance().displayImage(item.number, holder.headIcon,
                            "web contact_number");
                } else {
                    holder.logoText.setVisibility(View.VISIBLE);
                    holder.headIcon.setImageResource(item.getDefaultImageRes());
                    if (item.displayname == null) {
                        holder.logoText.setText("");
                    } else if (item.displayname.length() > 2) {
                        holder.logoText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
                    } else {
                        holder.logoText.setText(item.displayname);
                    }
                }
                holder.nameText.setText(item.displayname);
            }
            return convertView;
        }
    }
}
