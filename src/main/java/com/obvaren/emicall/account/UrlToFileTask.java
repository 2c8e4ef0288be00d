/*
 * Downloads sourceUrl through WebService.httpClient and writes the bytes to targetPath, replacing
 * any existing file and creating missing parent directories. The result reaches the callback by
 * posting DownloadSuccessNotifier or DownloadFailureNotifier to WebService.mainHandler; any
 * exception while fetching or writing takes the failure path.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class UrlToFileTask implements Runnable {
    final Callback callback;
    final String sourceUrl;
    final String targetPath;

    UrlToFileTask(String source, String target, Callback cb) {
        super();
        sourceUrl = source;
        targetPath = target;
        callback = cb;
    }

    public final void run() {
        // 1 KB copy buffer; each write uses the count read returned, so a short last chunk is not
        // padded.
        byte[] bytes = new byte[1024];
        InputStream inputStream = null;
        try {
            inputStream = WebService.httpClient.getStream(sourceUrl);
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // A target path with no parent makes this null, and the resulting exception is caught
            // and reported as a failure.
            File parent = targetFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            targetFile.createNewFile();
            OutputStream out = new FileOutputStream(targetFile);
            while (true) {
                int read = inputStream.read(bytes);
                if (read == -1) {
                    break;
                }
                out.write(bytes, 0, read);
            }
            out.flush();
            out.close();
            WebService.mainHandler.post(new DownloadSuccessNotifier(this));
        } catch (Exception e) {
            e.printStackTrace();
            WebService.mainHandler.post(new DownloadFailureNotifier(this));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
