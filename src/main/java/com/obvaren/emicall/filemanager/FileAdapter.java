/*
 * List adapter that shows directory entries with name, date, size and a checkbox, and holds the
 * checked entries in selectedItems. getView fills a recycled row through a ViewHolder. It restores
 * the row's check state by matching paths against selectedItems, then installs an
 * ItemCheckListener for that row. Check listeners are swapped around setChecked, so rebinding a
 * recycled row does not alter the selection. Thumbnails for APK and image files are requested from
 * ImageLoader unless a fling has turned selectionMode on.
 */
package com.obvaren.emicall.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class FileAdapter extends BaseAdapter {
	
    /**
     * Caches the row's child views in the row tag, so recycled rows skip findViewById.
     */
    private final class ViewHolder {

		TextView nameView;
		TextView attrView;
		ImageView iconView;
		CheckBox checkBox;
    }
    
	private LayoutInflater inflater;
	/**
	 * Shared with the FileBrowser that created this adapter; the browser refills this same list
	 * object and then notifies the adapter.
	 */
	List<FileEntry> items;
	ArrayList<FileEntry> selectedItems;
	
	/**
	 * Set to true by ScrollStateListener while the list is flinging; while true, getView skips
	 * thumbnail loading.
	 */
	private boolean selectionMode = false;
	
	public FileAdapter(Context context, List<FileEntry> items) {
		
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		selectedItems = new ArrayList<FileEntry>();
	}
	
	public final void setSelectionMode(boolean selectionMode) {
		
		this.selectionMode = selectionMode;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		
		final FileEntry fileEntry = items.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_item,  null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			holder.attrView = (TextView) convertView.findViewById(R.id.file_attr);
			holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkTodo);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The no-op listener goes in before setChecked(false). Resetting a recycled checkbox then
		// cannot fire the previous row's ItemCheckListener and drop that entry from the selection.
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setOnCheckedChangeListener(new NoOpCheckListener(this));
		holder.checkBox.setChecked(false);
		// Directories cannot be checked; tapping them navigates instead, through
		// ItemClickListener.
		if (fileEntry.IsDirectory)
			holder.checkBox.setVisibility(View.GONE);
		

		if (fileEntry != null) {
			
			String name = fileEntry.Name;
			String attr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fileEntry.LastModified);
			// Directories show their child count, e.g. Music(12), in place of a size.
			if (fileEntry.IsDirectory)
				name += "(" + fileEntry.FileCount + ")";
			else {
				
				long fileSize = fileEntry.Size;
				attr += " ";
				DecimalFormat df = new DecimalFormat("#.00");
				// Sizes use binary units with two decimals: 512 gives 512 B, 1536 gives 1.50 K,
				// and 5242880 gives 5.00 M.
				attr += fileSize < 1024 ? fileSize + " B" :
					(fileSize < 1048576 ? df.format(fileSize / 1024.0) + " K" :
						(fileSize < 1073741824 ? df.format(fileSize / 1048576.0) + " M" :
							df.format(fileSize / 1073741824.0) + " G"));
			}
			
			holder.nameView.setText(name);
			holder.attrView.setText(attr);
			holder.iconView.setImageResource(fileEntry.getIconResourceId());
			
		}

		// Entries are matched by path, so an entry re-created by a directory reload still shows as
		// checked.
		for (int i = 0; i < selectedItems.size(); i++) {
			
			if (selectedItems.get(i).Path.equals(fileEntry.Path))
				holder.checkBox.setChecked(true);
		}
		// This listener is installed only after the state is restored, so the setChecked calls
		// above do not reach it.
		holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, position));
		
		// while flinging, skip loading apk/image thumbnails
		if (!selectionMode && 
			(fileEntry.getType().equals("application/vnd.android.package-archive") || fileEntry.getType().equals("image/*"))) {
			ImageLoader.getInstance().displayImage(fileEntry.Path, holder.iconView, fileEntry.getType());
		}
		
		return convertView;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that clears it clears the adapter's
	 * selection.
	 */
	public final ArrayList<FileEntry> getSelectedItems() {
		
		return selectedItems;
	}

}
