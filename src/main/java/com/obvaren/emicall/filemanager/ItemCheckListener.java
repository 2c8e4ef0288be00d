/*
 * Per-row check listener that keeps the selection to one entry. Checking replaces any earlier
 * selection, unchecking removes the entry with the same path, and every change re-renders the
 * list.
 */
package com.obvaren.emicall.filemanager;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ItemCheckListener implements OnCheckedChangeListener {
	final FileAdapter adapter;
	final int position;
	ItemCheckListener(FileAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			
			// Clearing before adding is what enforces a single selection; the re-render then shows
			// the previously checked row as unchecked.
			if (adapter.selectedItems.size() > 0) {
				FileEntry fileEntry = adapter.items.get(position);
				adapter.selectedItems.clear();
				adapter.selectedItems.add(fileEntry);
			} else 
				adapter.selectedItems.add(adapter.items.get(position));
		} else {
			
			if (adapter.selectedItems.size() > 0) {
				FileEntry fileEntry = adapter.items.get(position);
				// The break right after remove ends the loop before the changed list is iterated
				// again.
				for (FileEntry for_fileEntry : adapter.selectedItems){
					if (for_fileEntry.Path.equals(fileEntry.Path)) {
						adapter.selectedItems.remove(for_fileEntry);
						break;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
}
