/*
 * Serializable record for one file or directory, with public fields filled by
 * FileBrowser.loadDirectory. The type and icon helpers derive a MIME type from the name's
 * extension through FileMimeHelper. Directories get the folder drawable, and every non-directory
 * branch of the icon lookup yields the text drawable.
 */
package com.obvaren.emicall.filemanager;

import com.obvaren.emicall.R;

import java.io.Serializable;
import java.util.Date;

public final class FileEntry implements Serializable
	    {
	        private static final long serialVersionUID = 2339092497483514569L;
	        public String Name;
	        public boolean IsDirectory = false;
	        public String Path;
	        public long Size;
	        public Date LastModified;
		    /**
		     * Number of direct children for a directory; 0 for plain files and unreadable folders,
		     * as set by FileBrowser.
		     */
		    public int FileCount = 0;
		    public int FolderCount = 0;
			public long timestamp;
			public long SID;
			public String ServerType = null;
			public String ServerURL = null;
			public int Port;
			public String UserName = null;
			public String PassWord = null;
	        /**
	         * Joins ServerType and ServerURL with no separator; a null part appears as the text
	         * null.
	         */
	        public final String serverURL() {
	        	return ServerType + ServerURL;
	        }
	        
			/**
			 * Recomputed from Name on every call, with nothing cached.
			 */
			public final String getType() {
				
				return FileMimeHelper.getMimeType(Name);
			}
			
			public final int getIconResourceId() {
				
				int iconId;
				// Checked first, so a folder named like x.apk still gets the folder icon.
				if (IsDirectory) {
					iconId = R.drawable.folder;
				} else {
					
					String mime = FileMimeHelper.getMimeType(Name);
					
					 if(mime.equals("application/vnd.android.package-archive")){
							iconId = R.drawable.text;
					} else if(mime.startsWith("video")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("audio")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("image")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("text")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("application/pdf")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("application/msword")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("application/vnd.ms-excel")){
						iconId = R.drawable.text;
					}else if(mime.startsWith("application/vnd.ms-powerpoint")){
						iconId = R.drawable.text;
					} else {
						 iconId =  R.drawable.text;
					}
				}
				return iconId;
			} 
	       
	    }
