package com.obvaren.emicall.filemanager;

public final class FileMimeHelper {

	public static String getMimeType(String fileName) {
		
		String extName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (extName.equals("apk"))
			return "application/vnd.android.package-archive";
		else if (extName.equals("mp4") || extName.equals("avi") || extName.equals("3gp") || extName.equals("rmvb") || extName.equals("m4v") || extName.equals("mov"))
			return "video/*";
		else if (extName.equals("m4a") || extName.equals("mp3") || extName.equals("mid") || extName.equals("xmf") || extName.equals("ogg") || extName.equals("wav"))
			return "audio/*";
		else if (extName.equals("jpg") || extName.equals("gif") || extName.equals("png") || extName.equals("jpeg") || extName.equals("bmp"))
			return "image/*";
		else if (extName.equals("txt") || extName.equals("log"))
			return "text/*";
		else if (extName.equals("pdf"))
			return "application/pdf";
		else if (extName.equals("doc") || extName.equals("docx"))
			return "application/msword";
		else if (extName.equals("xls") || extName.equals("xlsx"))
			return "application/vnd.ms-excel";
		else if (extName.equals("ppt") || extName.equals("pptx"))
			return "application/vnd.ms-powerpoint";
		return "*/*";
	}
}
