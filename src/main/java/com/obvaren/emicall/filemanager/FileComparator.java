/*
 * Orders FileEntry objects with directories before files and, within each group, by name using
 * case-sensitive String.compareTo.
 */
package com.obvaren.emicall.filemanager;

import java.util.Comparator;

/**
 * FileEntry比较器
 * 
 */
public final class FileComparator implements Comparator {

    @Override
	public final int compare(Object file1, Object file2) {
		
    	FileEntry fileEntry1 = (FileEntry)file1;
    	FileEntry fileEntry2 = (FileEntry)file2;
        // Only the sign matters to the sort, so -1000 and 1000 just mean before and after.
        return fileEntry1.IsDirectory && !fileEntry2.IsDirectory ? -1000:
        	!fileEntry1.IsDirectory && fileEntry2.IsDirectory ? 1000 :
        		fileEntry1.Name.compareTo(fileEntry2.Name);
    }
}
