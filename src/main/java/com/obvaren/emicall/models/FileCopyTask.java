/*
 * Copies the file at oldPath to newPath on whatever thread runs it, and does nothing if the source
 * file does not exist. Errors are printed rather than rethrown, so the caller gets no signal of
 * whether the copy succeeded.
 */
package com.obvaren.emicall.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class FileCopyTask implements Runnable {
	final String oldPath;
	final String newPath;
	final FileTransferHelper helper;
	
	FileCopyTask(FileTransferHelper helper, String oldPath, String newPath) {
		this.helper = helper;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	@Override
	public void run() {
        int bytesread = 0;
        
        FileOutputStream fs = null;
        
        try
        {
            File oldfile = new File(oldPath);
            if (oldfile.exists())
            { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                fs = new FileOutputStream(newPath);
                // Bytes are moved through this buffer chunk by chunk; each write uses the count
                // that read returned, so a short final chunk is written without padding.
                byte[] buffer = new byte[1444];
                while ((bytesread = inStream.read(buffer)) != -1)
                {
                    fs.write(buffer, 0, bytesread);
                }
                inStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
        	if(null != fs) {
        		try {
        			fs.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
	}

}
