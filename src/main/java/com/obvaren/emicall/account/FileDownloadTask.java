/*
 * Downloads a file split into pieces recorded in the database, writing each piece at its byte
 * offset in a local file preallocated to the full size. onPreExecute loads the piece records by
 * file name and creates the target file. doInBackground then takes pending pieces one at a time,
 * posts a request for each, writes the bytes and marks the record done, reloading counts and
 * progress after each piece. Pausing or stopping only sets flags, which downloadPiece checks when
 * a request ends, so the loop halts after the current piece. On success onPostExecute sends
 * broadcasts chosen by the file's MIME type and msgValue.
 */
package com.obvaren.emicall.account;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Write retrieved file from Internet to a local file, piece by piece.
 */
public final class FileDownloadTask extends AsyncTask<Object, Float, String>
{
    /**
     * Base folder for transferred files, built once when the class loads by appending to the
     * external storage path.
     */
    public static final String downloadDir = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/fileTrans/";

    /**
     * Gate for the run. It is cleared by stop, pause, a lack of space or no pending pieces, and
     * recomputed by updateRunState from the piece counts. downloadPiece reports failure whenever
     * it is false.
     */
    private boolean shouldDownload = true;    
    /**
     * Fraction of pieces done, from 0 to 1; it is multiplied by 100 for the progress strings.
     */
    float progress = 0;
    public String filePath = "";
    /**
     * Total piece count, read from the piece field of the first matched record.
     */
    private int pieceCount = 0;
    /**
     * Number of matched records in state 2.
     */
    private int donePieceCount = 0;
    /**
     * Consecutive failures of the current piece. It is reset to 0 after each success and set to 4
     * when the third failure ends the run.
     */
    private int retryCount = 0;
    /**
     * Set when downloadPiece returns because shouldDownload was false, or when retries run out;
     * either one makes downloadAll leave its loop.
     */
    boolean failed = false;
    /**
     * Set in downloadPiece once a pause request has been acted on.
     */
    boolean pauseHandled = false;
    /**
     * "30" and "30/<timestamp>" select the check-in broadcast, and downloadPiece uses "10" or "11"
     * to choose how eid is built.
     */
    private String msgValue = "";
    public boolean stopped = false;
    boolean pauseRequested = false;
    
    public int fileSize;
    public String fileName;
    public String displayName;
    public String sender;
    public String connectState;
    public String date;
    public String extra;
    public String recordId;
    public String localRecordId;
    public String msgType;
    /**
     * All records for fileName as the database returns them.
     */
    ArrayList<FileInfo> matchedInfos;
    /**
     * Pending subset of matchedInfos, rebuilt by loadTaskInfo and consumed from its end.
     */
    ArrayList<FileInfo> pendingPieces;
    /**
     * HTTP client shared by every piece. It is shut down when the last piece lands or the run
     * pauses or stops, and downloadPiece recreates it if it is null.
     */
    HttpDownloader connection;
    Context context;
    private boolean needReceipt;
    
    @Override
    protected final void onPreExecute(){
        // Order matters: loadTaskInfo fills the counts and size that updateRunState and
        // createEmptyFile read.
        loadTaskInfo();
        updateRunState();        
        if (shouldDownload)
        {   
            // Preallocating the full length lets pieces be written at their offsets in any order.
            createEmptyFile(this.filePath, this.fileSize);
            progress = (float) donePieceCount / (float) pieceCount;
        }
    }
    
    @Override
    protected final void onPostExecute(String result) {
        Logger.info("DownLoader", "onPostExecute(), result:" + result);
        // Only "succ" triggers broadcasts; paused, stopped or retry-exhausted runs return "fail"
        // and send none from here.
        if(result.equals("succ")){                       
            // The video check uses the display name, while the image and audio checks below use
            // the local path.
            if(  FileMimeHelper.getMimeType(displayName).equals("video/*")){
                Intent i =new Intent("com.service.ACTION_AUTO_DOWNLOAD_VIDEO");
                context.sendBroadcast(i);
            }                        
            // The check-in case expects msgValue shaped like "30/<timestamp>". The second segment
            // is sent as the timestamp extra; a bare "30" sends no timestamp.
            if (msgValue.split("/")[0].equals("30")) {
                Logger.info("DownLoader", "onPostExecute(), " +
            	"DownLoad successfully!!!, type:" + msgValue + " ,sendBroadcast:com.service.ACTION_AUTO_DOWNLOAD_CHECKIN");				
				Intent i =new Intent("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN");
				i.putExtra("timestamp", msgValue.split("/").length > 1 ? msgValue.split("/")[1] : null);
				i.putExtra("body", filePath);
                context.sendBroadcast(i);
			}
          
            String fileMimeType = MimeTypes.getMimeType(filePath);                                               
            // Only the exact value "30" is left out here, so a value such as "30/5" with an image
            // path gets the picture broadcast as well as the check-in one.
            if(fileMimeType.startsWith("image/") && !msgValue.equals("30")){
            	Logger.info("DownLoader", "onPostExecute(), " +
            			"DownLoad successfully!!!, sendBroadcast:com.service.ACTION_AUTO_DOWNLOAD_PICTURE, sender：" + sender);
                Intent i =new Intent("com.service.ACTION_AUTO_DOWNLOAD_PICTURE");
                i.putExtra("sender", sender);
                i.putExtra("path", filePath); 
                i.putExtra("displayName", displayName);
                i.putExtra("date", date);
                context.sendBroadcast(i);
            }   else if (fileMimeType.startsWith("record/") || fileMimeType.startsWith("audio/")) {
                Logger.info("DownLoader", "onPostExecute(), " + 
                    "DownLoad successfully!!!, sendBroadcast:com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");                
                Intent i =new Intent("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
                i.putExtra("name", fileName);
                i.putExtra("displayName", displayName);
                i.putExtra("extra", extra);
                i.putExtra("date", date);
                i.putExtra("rid", recordId);
                i.putExtra("lrid", localRecordId);
                i.putExtra("msgValue", msgValue);
                i.putExtra("msgType", msgType);
                i.putExtra("sender", sender);
                i.putExtra("body", filePath);
                i.putExtra("need_receipt", needReceipt);
                context.sendBroadcast(i);
            }                    
        }    
    }

    @Override
    protected final String doInBackground(Object... params)    
    {
        // Runs on the background thread; the returned "succ" or "fail" is passed to onPostExecute.
        return downloadAll();
    }

    /**
     * Minimal constructor: date, extra and the record ids stay null. Every constructor starts
     * connectState as "online".
     */
    public FileDownloadTask(String filePath, Context context, 
            String fileName, String sender, String msgValue) 
    {
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.sender = sender;
        this.msgValue = msgValue;
        this.connection = new HttpDownloader();
        this.pendingPieces = new ArrayList<FileInfo>();
        this.connectState = "online";
    }
    
    public  FileDownloadTask(String filePath, Context context, 
            String fileName, String sender, String msgValue, Long date) 
    {
    	this.filePath = filePath;
    	this.fileName = fileName;
    	this.context = context;
    	this.sender = sender;
    	this.msgValue = msgValue;
    	// Stores date as the decimal text of the Long.
    	this.date = date.toString();
        this.connection = new HttpDownloader();
        this.pendingPieces = new ArrayList<FileInfo>();
        this.connectState = "online";
    }
    
    /**
     * msgValue is first set from its own parameter and then replaced by confirmResultsOwner. The
     * value that reaches the broadcasts and downloadPiece is therefore confirmResultsOwner.
     */
    public FileDownloadTask(String filePath, Context context, 
            String fileName, String sender, String msgValue, String extra, 
            String recordId, String localRecordId, String confirmResultsOwner,
            String msgType, String date) 
    {
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.sender = sender;
        this.msgValue = msgValue;
        this.extra = extra;
        this.recordId = recordId;
        this.localRecordId = localRecordId;
        this.msgValue = confirmResultsOwner;
        this.msgType = msgType;
        this.date = date;
        this.connection = new HttpDownloader();
        this.pendingPieces = new ArrayList<FileInfo>();
        this.connectState = "online";
    }
    
    /**
     * Same as the previous constructor, with needReceipt forwarded in the voice-message broadcast.
     */
    public FileDownloadTask(String filePath, Context context, 
            String fileName, String sender, String msgValue, String extra, 
            String recordId, String localRecordId, String confirmResultsOwner,
            String msgType, String date, boolean needReceipt) 
    {
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.sender = sender;
        this.msgValue = msgValue;
        this.extra = extra;
        this.recordId = recordId;
        this.localRecordId = localRecordId;
        this.msgValue = confirmResultsOwner;
        this.msgType = msgType;
        this.date = date;
        this.connection = new HttpDownloader();
        this.pendingPieces = new ArrayList<FileInfo>();
        this.connectState = "online";
        this.needReceipt = needReceipt;
    }
    
    /**
     * Looks up chat messages for contact_id and reads mime_type from the first row only. Returns
     * true when it equals "ov", and false when there are no rows or any exception occurs while
     * reading, such as a null mime_type.
     */
    public static boolean isOvContact(Context context ,String contact_id)
    {
        boolean result = false;
        Cursor cs = context.getContentResolver().query(ChatMessage.CONTENT_URI, new String[]{"mime_type"},"contact  = ? ", new String[]{contact_id}, null);
        try
        {
        	if(cs.getCount()>0)
        	{
            	 cs.moveToFirst();
           	 String mimetype = cs.getString(cs.getColumnIndex("mime_type"));
           	 if(mimetype.equals("ov"))
           	 {
           		 result = true;
           	 }
            }
            else
            {
           	 result = false;
            }
        }        
        catch(Exception e){

        }
        finally
        {
        	cs.close();	
        }
        return result;
    	
    }
    
    
    /**
     * Works from the end of pendingPieces. The piece being tried stays there until it succeeds or
     * fails three times, so "continue" retries the same piece. Example: three failures in a row on
     * one piece mark it 6, report the failure, stop the task and return "fail"; a success in
     * between resets the count.
     */
    private String downloadAll()
    {
    	Logger.info("DownLoader", "doInBackground()3..., onPreExecutes()..., name：" + fileName + 
    		    ", displayName：" + this.displayName + ", path:" + this.filePath);
    	String result = "fail";
        while (pendingPieces.size() > 0)
        {
            FileInfo oneFile = pendingPieces.get(pendingPieces.size() - 1);
            // State 3 is saved before the request. filterPieces still treats 3 as pending, so an
            // interrupted piece is picked up again on the next load.
            oneFile.setState(3);
            DBHelper.getInstance().updateFileInfo(oneFile);
            
            //下载失败时，重试3次。
            boolean downloadStatus = false;
            downloadStatus = downloadPiece(oneFile,this.msgValue);
            if (downloadStatus) {
            	oneFile.setState(2);
                DBHelper.getInstance().updateFileInfo(oneFile);                	                 
                // Removal is followed by loadTaskInfo, which rebuilds pendingPieces from the
                // database, so the list is refreshed rather than only shortened.
                pendingPieces.remove(pendingPieces.size()-1);
                loadTaskInfo();
                progress = (float) donePieceCount / (float) pieceCount;                              
                DecimalFormat format = new DecimalFormat("##0");  
                // Example: 3 of 4 done gives progress 0.75 and the string "75".
                DBHelper.getInstance().updateProgressByContact(filePath, format.format(progress * 100));
                FileTransferHelper.getInstance().updateDownloadProgress(filePath, fileName, format.format(progress * 100) + "", sender, msgValue, extra, recordId, localRecordId, msgValue, msgType, date);                    
                Logger.info("DownLoader", "onProgressUpdate(), progress:" + format.format(progress * 100));
                // The client is shut down here once every piece is done; a progress that only
                // rounds to 100 (for example 0.996) keeps it for the pieces left.
                if((format.format(progress * 100)).equals("100") && donePieceCount >= pieceCount && connection != null){
                	connection.shutdownClient();
                } 
                updateRunState();
                retryCount = 0;
                if (pendingPieces.size() == 0) {
                	result = "succ";
                	break;
                }
			} else {
				if (!downloadStatus) {
    				// A handled pause, or a stop seen in downloadPiece, ends the loop at once
    				// without counting a retry.
    				if (pauseHandled || failed) {
    					break;
    				}
    				Logger.warn("DownLoader", "download failed..., try 3 times");
    				retryCount++;
    				if (retryCount == 3) {
    					oneFile.setState(6);
    					DBHelper.getInstance().updateFileInfo(oneFile);
    					pendingPieces.remove(pendingPieces.size()-1);
    					FileTransferHelper.getInstance().downloadFail(filePath, fileName, (int) (progress * 100) + "",msgValue);
    					Logger.warn("DownLoader", "download failed..., send download failed broadCast, download file name:" + fileName);
    				    stop();
    				    failed = true;
    				    retryCount = 4;
    				    break;
    				}
    				continue;
				}
			}
            // Reached only after a success with pieces still left; the loop goes on.
            result = "fail";
       	}
        // The final reload and state update leave the counts and shouldDownload matching the
        // database after the loop ends.
        loadTaskInfo();
        updateRunState();
        return result;
    }    

    public final String getFilePath()
    {
        return filePath;    
    }
    
    /**
     * Only sets flags; the running download notices them when downloadPiece finishes its current
     * request.
     */
    public final void stop()
    {
        shouldDownload = false;
        stopped = true;
    }

    /**
     * Also sets pauseRequested, which makes downloadPiece shut the client down and set
     * pauseHandled.
     */
    public final void pause()
    {
        shouldDownload = false;
        stopped = true;
        pauseRequested = true;
    }      
    
    public final String getFileName()
    {
        return fileName;    
    }
    
    public final String getSender()
    {
        return sender;    
    }

    /**
     * Refreshes fields from the database records for fileName. With no records it returns before
     * touching anything, so earlier values stay. Piece count, size, name and display name all come
     * from the first record.
     */
    private void loadTaskInfo()
    {
        DBHelper.getInstance();
        this.matchedInfos = (ArrayList<FileInfo>)DBHelper.getFilesWithPieces(this.fileName);
        if (this.matchedInfos.size() == 0)
        {
            return;
        }

        this.pendingPieces = filterPieces(this.matchedInfos, false);

        this.pieceCount = Integer.parseInt(this.matchedInfos.get(0).getPiece());
        this.donePieceCount = filterPieces(this.matchedInfos, true).size();
        this.fileName = this.matchedInfos.get(0).getName();
        this.displayName = this.matchedInfos.get(0).getDisplay_name();

        this.fileSize = Integer.parseInt(this.matchedInfos.get(0).getSize());
        // This space check against the whole file size runs on every reload, so it repeats after
        // each finished piece. A failure sends ACTION_SDCARD_NOT_EXITS with progress "0", stops
        // the task and reports the failure.
        if (!hasSpaceFor(Long.parseLong(this.fileSize + "")))
        {
            shouldDownload = false;
            String path = this.filePath;
            String name = this.fileName;
            Intent intent = new Intent("ACTION_SDCARD_NOT_EXITS");
            intent.putExtra("FILE_PATH", path);
            intent.putExtra("FILE_NAME", name);            
            intent.putExtra("PROGRESS", "0");            
            context.sendBroadcast(intent);
            stop();    
            FileTransferHelper.getInstance().downloadFail(filePath, fileName, (int) (progress * 100) + "",this.msgValue);
        } else
        {
            Logger.info("DownLoader", "getNewData(), file name:" + this.fileName + ",file size:" + this.fileSize + " totalPieceNum:" + this.pieceCount
            		+ ",finishedNum:"
                    + this.donePieceCount + ",toDownloadPieceLst.size:" + this.pendingPieces.size());
            // No pending pieces means nothing to fetch, even when the done count is below the
            // total.
            if (pendingPieces.size() <= 0)
            {
                shouldDownload = false;
            }

        }
    }

    /**
     * Counts decide first, then stopped overrides them. With pieceCount 0 neither count branch
     * runs, and shouldDownload keeps its value.
     */
    private void updateRunState()
    {
        try
        {
            if (this.donePieceCount < this.pieceCount)
            {
                shouldDownload = true;
            } else if (this.pieceCount > 0)
            {
                shouldDownload = false;
            }
            // 如果已经停止，就不要继续下载。
            if (this.stopped)
            {
                shouldDownload = false;
            }
        } catch (Exception ex)
        {

            ex.printStackTrace();
            shouldDownload = false;
        }
    }
    /**
     * Creates missing parent folders and the file, then sets its length to fileSize, truncating or
     * extending it. Returns false on any exception.
     */
    private boolean createEmptyFile(String dir, Integer fileSize){
        File file = null;
        try {
            file = new File(dir);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile randomFile = new RandomAccessFile(dir, "rwd");
            randomFile.setLength(fileSize);    
            randomFile.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when external storage is mounted and length fits the available size; for example,
     * length 5000000 with 4000000 free gives false.
     */
    public static boolean hasSpaceFor(long length){
    	long emptySize = 0;
    	boolean sdCardExist = false;
    	sdCardExist = FileUtils.isSdCardMounted();      
    	emptySize = FileUtils.getAvailableStorageSize();
    	if (sdCardExist && length <= emptySize) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * msgType here receives the task's msgValue from downloadAll. Builds the POST parameters,
     * fetches the piece body, works out its offset and writes it. Returns true only when all of
     * that succeeds and no pause or stop was seen.
     */
    private boolean downloadPiece(FileInfo info,String msgType){
        String downloadURL = "";
        boolean isSucc = false;
        byte[] data = null;
        try{
            // hash the password with MD5
            String pwd = Md5Util.md5Hex(info.getPassword().getBytes());
            DBHelper.getInstance();
            WebMeetingNamtsoAccount account = DBHelper.getAccountByMid(info.getSender());
            //获取每次下载需要的参数
            List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
            NameValuePair pair1 = new BasicNameValuePair("un",info.getUsername());
            String eid = "";
            // For "10" or "11" the eid is the username read as hex and written in decimal; for
            // example, "1a" gives "26". Both branches use the same download URL.
            if(msgType.equals("11") || msgType.equals("10")){
                eid = ""+Integer.parseInt(info.getUsername(), 16);
                PreferenceStore2 ps = new PreferenceStore2(context);
                String fileAddress = ps.getString("nationfileaddress");
                String []eidAddr = fileAddress.split(":");
                String []fa = fileAddress.split(":");
                downloadURL = WebUrlManager.getInstance().getDownloadFileUrl();
            }else {
            	//一般文件的上传和下载
                eid = WebUrlManager.getInstance().getEnterpriseId();
                PreferenceStore2 ps = new PreferenceStore2(context);
                String fileAddress = ps.getString("fileaddress");
                String []eidAddr = fileAddress.split(":");
                String []fa = fileAddress.split(":");
                downloadURL = WebUrlManager.getInstance().getDownloadFileUrl();
            }
            NameValuePair pair2 = new BasicNameValuePair("pwd",pwd);
            NameValuePair pair3 = new BasicNameValuePair("eid",eid);
            String path = "";
            String link = info.getLink();
            // Every segment but the last becomes a "path[]" value and the last becomes "fn". For
            // example, segments a, b, f.txt give path[]=a, path[]=b, fn=f.txt.
            String[] slist = CommonUtils.splitPath(link); 
            for(int i = 0; i < slist.length;++i){
                if(i == slist.length - 1){
                    NameValuePair pair5 = new BasicNameValuePair("fn",slist[i]);
                    paramslist.add(pair5);
                }else{
                    NameValuePair pair4 = new BasicNameValuePair("path[]",slist[i]);
                    paramslist.add(pair4);
                }
            }
            paramslist.add(pair1);
            paramslist.add(pair2);
            paramslist.add(pair3);                    
            if (connection == null) {
                connection = new HttpDownloader();
            }
            Logger.info("DownLoader", "downloadOnePiece()...,  httpUrl:" + downloadURL + 
            		",  file Name:" + info.getName() + ",  link :" + link + ",  server:" + 
            		account.getIp() + ",  eid:" + pair3.getValue() + ",  username:" + pair1.getValue() + ",  password:***");
           
            Logger.info("DownLoader","downloadonepiece()..., url:" + downloadURL + ",paramslist size:" + paramslist.size());
            InputStream inputStream = connection.postWithRetry(downloadURL, paramslist);
            if (inputStream != null) {
                // The whole piece is read into memory before any of it is written.
                data = readStream(inputStream);
                if (data != null)
                {
                    isSucc = true;
                    int allLen = Integer.parseInt(info.getSize());
                    int count = Integer.parseInt(info.getPiece());
                    int order = Integer.parseInt(info.getPiece_order());

                    // Offset rule: a single piece starts at 0. Fewer than 100 pieces use fixed 128
                    // KiB steps, so order 3 starts at 393216. Otherwise the step is allLen/count
                    // when it divides evenly, else allLen/(count-1). For example, 1000050 bytes in
                    // 100 pieces gives step 10101, and the last piece (order 99) starts at 999999.
                    int step = 0;
                    if (count == 1)
                    {
                        step = allLen;
                    } else if (count < 100)
                    {
                        step = 128 * 1024;
                    } else
                    {
                        if (allLen % count == 0)
                        {
                            step =allLen / count;
                        } else
                        {
                            step = allLen / (count - 1);
                        }
                    }

                    int startPos = step * order;                            
                    Logger.info("DownLoader", "write file order:" + info.getPiece_order() + 
                    		",startPos:" + startPos + ",length:" + data.length);
                    // Writes to the record's own path, not filePath, and sizes the file to the
                    // record's total size.
                    isSucc = WriteFile(info.getPath(), startPos, data, Integer.parseInt(info.getSize()), info.getDisplay_name());
                }
            } else {
                isSucc = false;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            connection.releaseConnections();
        }
        catch (Exception e){
            e.printStackTrace();
            isSucc = false;
        } finally {
            boolean isContinue = true;
            // A pause closes the client and reloads state. Because pause also cleared
            // shouldDownload and set stopped, the next check returns false too.
            if (pauseRequested) {
            	connection.shutdownClient();
                loadTaskInfo();
                updateRunState();
                isContinue = false; 
                Logger.info("DownLoader", "downloadOnePiece(), finally case, !pause...");
                pauseHandled = true;
            }
            if (!shouldDownload && connection != null) {
                connection.shutdownClient();
                loadTaskInfo();
                updateRunState();
                Logger.info("DownLoader", "downloadOnePiece(), finally case, !isContinue...");
                failed = true;
                return false;
            }
        }
        return isSucc;
    }

      
    /**
     * Writes data at startPos inside a file set to size bytes. Returns false for null data, too
     * little space for the whole fileSize, or an I/O error. Opening with "rwd" makes content
     * writes reach the storage device before returning.
     */
    private boolean WriteFile(String filename, int startPos, byte[] data, Integer size, String fileName)
    {
        boolean result = false;
        if (data != null)
        {
            if (hasSpaceFor(this.fileSize))
            {
                try
                {
                    RandomAccessFile randomFile = new RandomAccessFile(filename, "rwd");
                    randomFile.setLength(size);
                    randomFile.seek(startPos);
                    randomFile.write(data, 0, data.length);
                    randomFile.close();
                    result = true;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Reads to the end of the stream in 1000-byte chunks and closes it. Returns null for a null
     * stream or an IOException.
     */
    public static byte[] readStream(InputStream inputStream) 
    {   
        byte[] data = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(1000);    
            byte[] buffer = new byte[1000];

            if(inputStream!=null)
            {
            	
            	int len = 0; 
            	while((len = inputStream.read(buffer)) != -1){    
            		outStream.write(buffer, 0, len);  //按块循环写入数据；
            	}
            	inputStream.close();    
            	outStream.close();    
            	data = outStream.toByteArray();
            }	
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Walks the list backwards, so the result is in reverse order; downloadAll takes the last
     * entry, which is the earliest matching record. Done means state 2; pending means state 0, 3
     * or 6.
     */
    private static ArrayList<FileInfo> filterPieces(ArrayList<FileInfo> pieces, boolean isDone)
    {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (int i = pieces.size() - 1; i >= 0; i--)
        {
            FileInfo info = pieces.get(i);
            if (isDone)
            {
                if (info.getState() == 2)
                {
                    result.add(info);    
                }                
            } else
            {
                if (info.getState() == 0 || info.getState() == 3 || info.getState() == 6)
                {
                    result.add(info);    
                }                
            }
        }
        return result;
    }
    
}
