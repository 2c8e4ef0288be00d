/*
 * Shows a selectable list of contacts, each with an avatar or a short name badge. Contacts whose
 * clientVersion is "out" show only their mobile number. Other contacts get a cached bitmap, an
 * image loaded in the background over a placeholder, or a default icon with the last two
 * characters of the name.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;

import java.util.List;

public final class SelectContactAdapter extends BaseAdapter
{
    private List<ContactItem> contacts;
    private Context context;
    private LayoutInflater inflater;
    public boolean selectable = false;
    
	public static final class ContactViewHolder {
		public ImageView headImage;
		public RelativeLayout localLayout;
		public TextView nameText, outsideText;

		public ContactViewHolder() {
		}
	}
    
    public SelectContactAdapter(Context context, List<ContactItem> contacts)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }
    
    public int getCount()
    {
        return this.contacts.size();
    }

    public Object getItem(int position)
    {
        Object result = null;
        // Null for a position at or past the end rather than an exception.
        if (position < this.contacts.size())
        {
            result = this.contacts.get(position);
        }
        return result;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ContactItem item = this.contacts.get(position);
    	ContactViewHolder holder;
    	if(convertView == null){
    		convertView = this.inflater.inflate(R.layout.select_contact_item, parent, false);
    		
    		holder = new ContactViewHolder();
    		holder.headImage = (ImageView)convertView.findViewById(R.id.img_head);
    		holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
    		holder.localLayout = (RelativeLayout)convertView.findViewById(R.id.rl_local);
    		holder.outsideText = (TextView)convertView.findViewById(R.id.txt_outside);
    		convertView.setTag(holder);
    	}else{
    		holder = (ContactViewHolder)convertView.getTag();
    	}
    	if(item != null){
    		// A clientVersion of "out" switches the row to the text-only layout showing
    		// item.mobile.
    		if((item.clientVersion != null) && (!TextUtils.isEmpty(item.clientVersion)) && (item.clientVersion.equals("out"))){
    			holder.localLayout.setVisibility(View.GONE);
    			holder.outsideText.setVisibility(View.VISIBLE);
    			holder.outsideText.setText(item.mobile);
    		}else{
    			holder.localLayout.setVisibility(View.VISIBLE);
    			holder.outsideText.setVisibility(View.GONE);
    			// The type string goes to ImageLoader as the cache category, alongside the ESN
    			// head and uid.
    			String type = "web contact";
    			if(item.isFromLocalContacts){
    				type = "local contact";
    			}
    			Bitmap bitMap = ImageLoader.getInstance().getCachedBitmap(item.n_esnhead , String.valueOf(item.n_uid), type);
    			if(bitMap != null){
    				holder.headImage.setImageBitmap(bitMap);
    				// Name text is cleared whenever an image is shown, so a recycled row's
    				// initials do not sit on top of the picture.
    				holder.nameText.setText("");
    			}else if(item.hasImage){
    				// The placeholder is set first so a recycled row does not show the previous
    				// contact's picture while the image loads.
    				holder.headImage.setImageResource(R.drawable.default_head_icon_round);
    				ImageLoader.getInstance().displayImage(item.n_esnhead, String.valueOf(item.n_uid), holder.headImage ,type );
    				holder.nameText.setText("");
    			}else{
    				holder.headImage.setImageResource(item.getDefaultImageRes());
    				if(TextUtils.isEmpty(item.displayname)){
    					holder.nameText.setText("");
    				}else{
    					// Keeps the last two characters; "Alexander" becomes "er", while names of
    					// one or two characters are shown whole.
    					if(item.displayname.length() > 2){
    						holder.nameText.setText(item.displayname.substring(item.displayname.length() - 2,
            						item.displayname.length()));
    					}else{
    						holder.nameText.setText(item.displayname);
    					}
    				}
    			}
    		}
    	}
    	return convertView;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
     */
    public void setContacts(List<ContactItem> contacts)
    {
        this.contacts = contacts;
    }

}
