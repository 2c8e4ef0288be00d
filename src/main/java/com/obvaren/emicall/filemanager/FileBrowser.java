/*
 * Lists one directory at a time into the FileEntry list it shares with its FileAdapter. The root
 * is external storage when mounted, otherwise /sdcard, and currentPath starts there. loadDirectory
 * reads a directory and sorts folders first, then by name. It then swaps the new entries into the
 * shared list, updates currentPath and notifies the adapter. A directory that cannot be read shows
 * a toast and leaves both the list and the path unchanged.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obvaren.emicall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 文件列表管理
 * 
 */
public final class FileBrowser implements FileListController {

	private Activity activity = null;
	private String rootPath = null;
    private String currentPath = null;
    private FileAdapter adapter = null;
    private List<FileEntry> items = null;

    public FileBrowser(Activity activity) {
    	
    	// Checking the mount state first gives a fixed fallback path when external storage is not
    	// mounted.
    	rootPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() : "/sdcard";
    	currentPath = rootPath;
        items = new ArrayList<FileEntry>();
        // The adapter receives this same list object, so the in-place refill in loadDirectory
        // reaches it without handing over a new list.
        adapter = new FileAdapter(activity, items);
        this.activity = activity;
    }
    
	public final List<FileEntry> getItems() {
		return items;
	}
    
	public final String getRootPath() {
		return rootPath;
	}

	@Override
	public final String getCurrentPath() {
		return currentPath;
	}

	public final FileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public final void loadDirectory(String path)
    {
        // listFiles returns null when the path is not a readable directory; that is the
        // cannot-open case below.
        File[] files = (new File(path)).listFiles();
        ArrayList<FileEntry> filesArray = null;
        if (files == null) {
        	
            Toast.makeText(activity, String.format(activity.getString(R.string.file_cannotopen), path), Toast.LENGTH_SHORT).show();
        } else {
        	
        	filesArray = new ArrayList<FileEntry>();
            for (int i = 0; i < files.length; i++) {
            	
                File file = files[i];
                FileEntry fileEntry = new FileEntry();
                fileEntry.Name = file.getName();
                fileEntry.IsDirectory = file.isDirectory();
                fileEntry.Path = file.getPath();
                // FileAdapter shows FileCount instead of Size for directories, so Size matters
                // only for files.
                fileEntry.Size = file.length();
                fileEntry.LastModified = new Date(file.lastModified());
                // Lists each child once more to count its entries; plain files and unreadable
                // folders give null and count as 0.
                File[] childs = file.listFiles();
                if (childs != null)
                	fileEntry.FileCount = childs.length;
                else
                	fileEntry.FileCount = 0;
                filesArray.add(fileEntry);
            }

            Collections.sort(filesArray, new FileComparator());
        }
        if (filesArray != null) {
        
            // Cleared and refilled in place, not replaced, because the adapter holds a reference
            // to this list.
            items.clear();
            items.addAll(filesArray);
            filesArray.clear();
            
            currentPath = path;
            adapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * 模拟checkbox的单击操作
	 * @param itemView 
	 */
	@Override
	public final void clickCheckbox( View itemView){
		// performClick toggles the checkbox as a user tap would, so the row's ItemCheckListener
		// updates the selection.
		CheckBox chk = (CheckBox) itemView.findViewById(R.id.chkTodo);
		chk.performClick();
	}
    
	public final String getParentPath() {
		// Null when currentPath has no parent, e.g. at /; UpLevelClickListener finishes the
		// activity in that case.
		String parent = (new File(currentPath)).getParent();
		return parent;
    }
}
