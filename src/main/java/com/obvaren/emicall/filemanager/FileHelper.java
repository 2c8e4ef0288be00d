package com.obvaren.emicall.filemanager;

/**
 * Mime type of a file by its name, FileMimeHelper's table.
 */
public final class FileHelper {

	public static String getMIMEType(String fileName) {
		// The name is passed as is, and FileMimeHelper alone decides the type.
		return FileMimeHelper.getMimeType(fileName);
	}
}
