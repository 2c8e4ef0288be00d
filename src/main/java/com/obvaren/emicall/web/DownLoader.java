/*
 * Downloads one file that the server splits into numbered pieces, resuming from piece rows kept in
 * the database, and announces the finished file by broadcast. doInBackground reloads the rows
 * through getNewData and presizes the target file. It then repeatedly takes one pending piece,
 * marks it in progress, fetches it with downloadOnePiece, writes the bytes at the piece's offset
 * and marks it finished. After each piece, the lists, counters and isContinue are recomputed from
 * the database, and progress is stored and pushed to FileTransferHelper. cancelDownload and
 * pauseDownload only set flags, which downloadOnePiece's finally block turns into the end of the
 * loop.
 */
package com.obvaren.emicall.web;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.account.HttpDownloader;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonsUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.MimeUtils;
import com.obvaren.emicall.utils.PreferencesWrapper;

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
 * The result is "succ" only when the last pending piece is written; every other exit returns
 * "fail". The progress type is String, so the Float onProgressUpdate below is not the framework
 * callback.
 */
public class DownLoader extends AsyncTask<String, String, String> {


    private final static String TAG = "DownLoader";

	public static final String DOWNLOAD_UPDATE_PROGRESS = "DOWNLOAD_UPDATE_PROGRESS";
	public static final String DOWNLOAD_UPDATE_UI = "DOWNLOAD_UPDATE_UI";

	public static final String PROGRESS = "PROGRESS";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String SDCARD_SIZE_NOT_ENOUGH = "SDCARD_SIZE_NOT_ENOUGH";

    public static final String ACTION_AUTO_DOWNLOAD_CHECKIN = "com.service.ACTION_AUTO_DOWNLOAD_CHECKIN";
    public static final String ACTION_AUTO_DOWNLOAD_PICTURE = "com.service.ACTION_AUTO_DOWNLOAD_PICTURE";
    public static final String ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE = "com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE";
    public static final String ACTION_AUTO_DOWNLOAD_VIDEO = "com.service.ACTION_AUTO_DOWNLOAD_VIDEO";

    /**
     * Whether more pieces should be fetched; recomputed from the piece counts by
     * isTocontinueDownLoad and forced false by cancel, pause, lack of space or nothing left to
     * fetch.
     */
    private boolean isContinue = true;
	float progress = 0f;
    public static final String LOCAL_FILE_PATH = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/fileTrans/";

    public String path = "";
	public String name;
	/**
	 * Total piece count read from the first piece row; finishedNum counts rows in state 2. Both
	 * stay 0 until getNewData finds rows.
	 */
	private int totalPieceNum = 0;
	private int finishedNum = 0;
	Context context;

	/**
	 * Pending pieces in reverse row order, so removing from the end walks the rows forward;
	 * replaced on every getNewData call.
	 */
	ArrayList<FileInfo> toDownloadPieceLst;
	ArrayList<FileInfo> allPieceLst;

	/**
	 * Consecutive failures of the current piece; reset to 0 after a success and set to 4 when the
	 * third failure gives up.
	 */
	private int tryTime = 0;

	/**
	 * Whole file length in bytes from the piece rows; used to presize the file and in every
	 * free-space check.
	 */
	public int size;
	public String displayName;
	HttpDownloader client;
	public String sender;
	/**
	 * Set by downloadOnePiece when it stops for cancel, lack of space or another isContinue drop;
	 * downloadPause is set when paused. Either one stops the loop without a retry.
	 */
	boolean downloadBreak = false;
	boolean downloadPause = false;
	/**
	 * "10" or "11" selects the nation file server, and a first "/" segment of "30" marks a
	 * check-in whose second segment is its timestamp.
	 */
	private String type = "";
    private int DOWNLOAD_MAX_TIMEOUT = 120 * 1000;
    public  String msgType;
    public  String date;
    public String extra;
    public String lrid;
    public String msgValue;
    public String presence;
    public String rid;

	public DownLoader(String path, Context context,String name, String sender, String type) {
		this.path = path;
		this.name = name;
		this.context = context;
		this.sender = sender;
		this.type = type;
		client = new HttpDownloader();
		toDownloadPieceLst = new ArrayList<FileInfo>();
        this.presence = "online";
	}

    public DownLoader(String path, Context context,String name, String sender, String type, String extra, String rid, String lrid, String msgValue, String msgType, String timeStamp) {
        this.path = path;
        this.name = name;
        this.context = context;
        this.sender = sender;
        this.type = type;

        this.extra = extra;
        this.rid = rid;
        this.lrid = lrid;
        // type takes msgValue here, replacing the type argument assigned above, so server choice
        // and broadcast routing follow msgValue.
        this.type = msgValue;
        this.msgType = msgType;
        this.date = timeStamp;

        client = new HttpDownloader();
        toDownloadPieceLst = new ArrayList<FileInfo>();
        this.presence = "online";
    }

	public boolean isCancel = false;
	boolean pause = false;

	/**
	 * Named differently from AsyncTask's onPreExecute, so only doInBackground calls it, on the
	 * worker thread. With no rows, isContinue keeps its true default, so the file is created with
	 * length 0 and 0/0 gives a NaN progress.
	 */
	protected void onPreExecutes() {
		getNewData();
		isTocontinueDownLoad();
		if (isContinue) {
			createFile(path, size);
			progress = (float) finishedNum / totalPieceNum;
		}
        
	}

	@Override
	protected String doInBackground(String... params) {
		String ret = "fail";
		Log.i(TAG, "doInBackground()3..., onPreExecutes()..., name：" + name
				+ ", displayName：" + displayName + ", path:" + path);
		onPreExecutes();

		// The list is rebuilt from the database after each success, so its content follows the
		// stored rows, not just local removals.
		while (toDownloadPieceLst.size() > 0) {
			final FileInfo fileInfo = toDownloadPieceLst.get(toDownloadPieceLst.size() - 1);
			
			// State 3 marks the piece in progress. getReadyToDownload still counts 3 as pending,
			// so a piece cut off mid-download is fetched again on a later reload.
			fileInfo.setState(3);
			DBHelper.getInstance().updateFileInfo(fileInfo);
            final boolean isSucc = downloadOnePiece(fileInfo, type);
			if (isSucc) {

				fileInfo.setState(2);
				DBHelper.getInstance().updateFileInfo(fileInfo);
				toDownloadPieceLst.remove(toDownloadPieceLst.size() - 1);

				// finishedNum is recounted from rows in state 2, e.g. 3 of 4 finished gives
				// progress 0.75, stored as "75".
				getNewData();
				progress = (float) finishedNum / totalPieceNum;
                onProgressUpdate(progress);

				isTocontinueDownLoad();
				tryTime = 0;
				if (toDownloadPieceLst.size() == 0) {
					ret = "succ";
				}

				
			} else if (!isSucc) {
				// Pause and break are raised inside downloadOnePiece, so they arrive here as
				// failures but end the loop without a retry.
				if (this.downloadPause || this.downloadBreak) {
					break;
				} else {//非成功 非暂停 下载失败重传3次不成功时转为等待状态
					Log.w(TAG, "download failed..., try 3 times");
					tryTime++;
					// Three failures in a row, counting the first attempt, give up. The piece goes
					// to state 6, failure is reported with the current percent, and the task
					// cancels itself.
					if (tryTime == 3) {
						fileInfo.setState(6); //6:等待模式
						DBHelper.getInstance().updateFileInfo(fileInfo);
						toDownloadPieceLst.remove(toDownloadPieceLst.size() - 1);
						FileTransferHelper.getInstance().downloadFail(path,
								name, (int) (progress * 100) + "", type);
						Log.w(TAG, "download failed..., send download failed broadCast, download file name:" + name);
						cancelDownload();
						downloadBreak = true;
						tryTime = 4;
					} else {
						// Nothing was removed, so the same last element is retried.
						continue;
					}

					break;
				}
			}

		}
		// Final reload, so counters and isContinue match the database however the loop ended.
		getNewData();
		isTocontinueDownLoad();

		return ret;
		
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute(), result:" + result);
		// Only a full download broadcasts here; failures were already reported from inside the
		// loop.
		if (result.equals("succ")) {
            String fileType = FileHelper.getMIMEType(displayName);
            // The video check uses displayName, while the image and voice checks below use path;
            // the video broadcast carries no extras.
            if(fileType.equals("video/*"))
            {
                Intent intent = new Intent(ACTION_AUTO_DOWNLOAD_VIDEO);
                context.sendBroadcast(intent);
            }
            // a type starting with "30" marks a check-in file
            if (type.split("/")[0].equals("30")) {
                Log.i(TAG,"onPostExecute(), DownLoad successfully!!!, type:" + type + " ,sendBroadcast:"+ACTION_AUTO_DOWNLOAD_CHECKIN);
                Intent intent = new Intent(ACTION_AUTO_DOWNLOAD_CHECKIN);
                // For example, "30/123" yields timestamp "123", and a bare "30" yields null.
                intent.putExtra("timestamp", type.split("/").length > 1 ? type.split("/")[1] : null);
                intent.putExtra("body", path);
                context.sendBroadcast(intent);
            }

            String mimeType = MimeUtils.getMIMEType(path);
            // The test is an exact match against "30", so an image with a check-in type such as
            // "30/123" also raises the picture broadcast.
            if (mimeType.startsWith("image/") && (!type.equals("30"))) {
                Log.i(TAG,"onPostExecute(), DownLoad successfully!!!, sendBroadcast:"+ACTION_AUTO_DOWNLOAD_PICTURE+", sender："+sender);
                Intent intent = new Intent(ACTION_AUTO_DOWNLOAD_PICTURE);
                intent.putExtra("sender", sender);
                context.sendBroadcast(intent);
            }
            else if (mimeType.startsWith("record/") || mimeType.startsWith("audio/")) {
				Log.i(TAG, "onPostExecute(), DownLoad successfully!!!, sendBroadcast:" + ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE);

				Intent intent = new Intent(ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE);
				intent.putExtra("name", name);
				intent.putExtra("displayName", displayName);

				intent.putExtra("extra", extra);
				intent.putExtra("date", date);
				intent.putExtra("rid", rid);
				intent.putExtra("lrid", lrid);
				intent.putExtra("msgValue", type);

				intent.putExtra("msgType", msgType);
				intent.putExtra("sender", sender);

				intent.putExtra("body", path);

				context.sendBroadcast(intent);
			}
		}
	}

    /**
     * Reads mime_type from the first stored message row for sender and reports whether it is "ov".
     * No rows, a null value or any exception gives false; the cursor is closed in every case.
     */
    public static boolean getVoiceMessageType(Context context, String sender
    ) {

        Cursor cursor = context.getContentResolver().query(ChatMessage.MESSAGE_URI,
                new String[] {
                        "mime_type"
                },
                "contact" + " " + " = ? ",
                new String[] {
                sender
        }, null);
         boolean isvoiceMessage = false;
         try
        {
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                String type = cursor.getString(cursor.getColumnIndex("mime_type"));
                isvoiceMessage = type.equals("ov");
            }

        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return isvoiceMessage;
    }

	public String getFilePath() {
		return path;
	}

	/**
	 * doInBackground calls this directly, so the database and helper updates run on the worker
	 * thread. "##0" rounds to a whole percent, e.g. 0.4 gives "40"; type is passed for both the
	 * type and msgValue positions.
	 */
	protected void onProgressUpdate(Float... values) {
        Float progress = values[0];
        DecimalFormat fnum = new DecimalFormat("##0");
		DBHelper.getInstance().updateProgressByContact(path, fnum.format(progress * 100.0F));

        FileTransferHelper.getInstance().updateDownloadProgress(path, name, fnum.format(progress * 100.0F), sender, type, extra, rid, lrid, type, msgType, date);
		Log.i(TAG, "onProgressUpdate(), progress:" + fnum.format(progress * 100.0F) );
		// Once every piece is finished the HTTP client is shut down; downloadOnePiece recreates it
		// only when client is null.
		if (fnum.format(progress * 100.0F).equals("100") && finishedNum >= totalPieceNum && client != null) {
			client.shutdownClient();
		}
	}

	/**
	 * The intent action is the type argument. Literal keys equal to FILE_PATH, FILE_NAME and
	 * PROGRESS are used.
	 */
	public void sendBroadCast(String path, String name, String progerss, String type) {
		Intent intent = new Intent(type);
		intent.putExtra("FILE_PATH", path);
		intent.putExtra("FILE_NAME", name);
		intent.putExtra("PROGRESS", progerss);
		context.sendBroadcast(intent);
	}

	/**
	 * isCancel also stops isTocontinueDownLoad from turning isContinue back on.
	 */
	public void cancelDownload() {
		isContinue = false;
		isCancel = true;

	}

	/**
	 * Also sets pause, so downloadOnePiece sets downloadPause. The current piece's row keeps state
	 * 3 and counts as pending on a later run.
	 */
	public void pauseDownload() {
		isContinue = false;
		isCancel = true;
		pause = true;
	}
	
	public boolean getIsContinne() {
		return isContinue;
	}

	public String getFileName() {
		return name;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * Reloads every piece row for name. An empty result returns early and keeps the previous
	 * lists, counts and flags.
	 */
	private void getNewData() {
		allPieceLst = (ArrayList<FileInfo>) DBHelper.getInstance().getFilesWithPieces(name);
		if (allPieceLst.size() == 0) {
            return;
		}

        toDownloadPieceLst = getReadyToDownload(allPieceLst, false);
		// The total count is read from the first row. A value that is not numeric throws
		// NumberFormatException out of the task.
		totalPieceNum = Integer.parseInt(allPieceLst.get(0).getPiece());

		ArrayList<FileInfo> d = getReadyToDownload(allPieceLst,	true);
		finishedNum = d.size();
		
		name = allPieceLst.get(0).getName();
		displayName = allPieceLst.get(0).getDisplay_name();
		size = Integer.parseInt(allPieceLst.get(0).getSize());
		Long l = Long.parseLong(size + "");
		// Space is checked against the whole file size, not the bytes still missing.
		boolean sdexist = sdcardSize(l);
		if (sdexist == false) {
			isContinue = false;
			sendBroadCast(path, name, "0","ACTION_SDCARD_NOT_EXITS");
			cancelDownload();
			FileTransferHelper.getInstance().downloadFail(path, name, (int) (progress * 100) + "", type);
		} else {
			Log.i(TAG, "getNewData(), file name:" + name + ",file size:" + size
					+ " totalPieceNum:" + totalPieceNum + ",finishedNum:"
					+ finishedNum + ",toDownloadPieceLst.size:"
					+ toDownloadPieceLst.size());
			// Rows in state 6 are neither pending nor finished, so a file with an abandoned piece
			// stops here while finishedNum stays below totalPieceNum.
			if (toDownloadPieceLst.size() <= 0) {
				isContinue = false;
			}
		}
	}

	/**
	 * For example, 2 of 5 finished sets isContinue true, 5 of 5 sets it false, and 0 of 0 leaves
	 * it as it was. Cancellation overrides all three cases.
	 */
	private void isTocontinueDownLoad() {
		try {
			if (finishedNum < totalPieceNum) {
				isContinue = true;
			} else if (totalPieceNum > 0) {
				isContinue = false;
			}
			if (isCancel) {
				isContinue = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isContinue = false;
		}
	}

	/**
	 * Judging sdcard, whether the total amount is enough to download file
	 * 
	 * @param size
	 *            download file size
	 * @return false, sdcard space is insufficient
	 */

	public static boolean sdcardSize(long size) {
		// True only when storage is mounted and size does not exceed the free bytes; an exactly
		// equal size passes.
		boolean t = true;
		boolean isExitSdcard = FileUtils.isSdCardMounted();
		Long freeSize = FileUtils.getAvailableStorageSize();
		if (isExitSdcard) {
			if (size > freeSize) {
				t = false;
			}
		} else {
			t = false;
		}
		return t;
	}

    public boolean downloadOnePiece(FileInfo fi, String type) {
        Boolean isSucc = false;
        InputStream is = null;
        try {

            String password = fi.getPassword();
            // A null password throws here, and the catch below turns that into a false return.
            password = MD5Utils.getMD5(password.getBytes());

            // The account is used only in the log line below, where a null account throws and
            // makes the piece fail.
            WebMeetingNamtsoAccount webMeetingAccount = DBHelper.getInstance().getAccountByMid(fi.getSender());
            List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
            NameValuePair unPair = new BasicNameValuePair("un", fi.getUsername());

            String eid;
            String httpUrl;

            // types 10 and 11 use the nation file server, with the eid taken from the hex user name
            if (type.equals("11") || type.equals("10")) {
                // The user name is read as hex, e.g. "1a" gives eid "26".
                eid = "" + Integer.parseInt(fi.getUsername(), 16);
                String address = new PreferencesWrapper(context).getPreferenceStringValue("nationfileaddress");
                // The preference must hold "ip:port"; without a colon the split indexing throws
                // and the piece fails.
                String ip = address.split(":")[0];
                String port = address.split(":")[1];
                httpUrl = WebURlUtil.getInstance().getFileTransferDownloadUrl(ip, port);

            } else {
                eid = WebURlUtil.getInstance().getEid();
                String address = new PreferencesWrapper(context).getPreferenceStringValue(
                        "fileaddress");
                String ip = address.split(":")[0];
                String port = address.split(":")[1];
                httpUrl = WebURlUtil.getInstance().getFileTransferDownloadUrl(ip, port);
            }

            NameValuePair pwdPair = new BasicNameValuePair("pwd", password);
            NameValuePair eidPair = new BasicNameValuePair("eid", eid);

            String link = fi.getLink();

            // The last link segment becomes fn and each earlier one a path[] entry in order; e.g.
            // segments a, b, c give path[]=a, path[]=b, fn=c.
            String[] spitArr = CommonsUtils.strSpit(link);
            for (int i = 0; i < spitArr.length; i++) {
                if (i == spitArr.length - 1) {
                    NameValuePair fn = new BasicNameValuePair("fn", spitArr[i]);
                    paramsLst.add(fn);
                } else {
                    NameValuePair n1 = new BasicNameValuePair("path[]", spitArr[i]);
                    paramsLst.add(n1);
                }

            }
            paramsLst.add(unPair);
            paramsLst.add(pwdPair);
            paramsLst.add(eidPair);


            if (client == null) {
                client = new HttpDownloader();
            }
            Log.i(TAG,
                    "downloadOnePiece()..., " + " httpUrl:" + httpUrl
                            + ", " + " file Name:" + fi.getName() + ", "
                            + " link :" + link + ", " + " server:"
                            + webMeetingAccount.getIp() + ", " + " eid:" + eidPair.getValue()
                            + ", " + " username:" + unPair.getValue());

            is = client.postWithRetry(httpUrl, paramsLst);

            // A null stream or unread body counts as a failure, which lets doInBackground retry.
            if (is == null) {
                isSucc = false;
            } else {

                byte[] data = getBytesFromInputStream(is);
                if (data == null) {
                    isSucc = false;
                } else {
                    isSucc = true;

                    int startPos = getStartPos(fi);
                    Log.i(TAG, "write file order:" + fi.getPiece_order()
                            + ",startPos:" + startPos + ",length:"
                            + data.length);

                    isSucc = writeRandomAccessFile(fi.getPath(), startPos, data, fi.getDisplay_name(),
                            Integer.parseInt(fi.getSize()));

                }

            }
            if (is != null) {
                is.close();
            }
            // Connections are released after each piece, but the client is kept for the next one.
            client.releaseConnections();
            return isSucc;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        finally {
            // Runs after every attempt. A return in finally replaces the try's return, so while
            // isContinue is false the piece reports false even after its bytes were written. Pause
            // also sets isCancel, so the block below always runs after this one.
            if (pause) {
                client.shutdownClient();
                getNewData();
                isTocontinueDownLoad();

                isSucc = false;
                Log.i(TAG, "downloadOnePiece(), finally case, !pause...");

                downloadPause = true;
            }

            if (!isContinue) {
                if (client != null) {
                    client.shutdownClient();
                    getNewData();
                    isTocontinueDownLoad();
                    Log.i(TAG, "downloadOnePiece(), finally case, !isContinue...");
                    downloadBreak = true;
                    return false;
                }
            }
        }
    }

	/**
	 * Checks free space against the field size rather than fileSize or data length. The file
	 * length is reset to fileSize before seeking, and "rwd" writes the content synchronously. The
	 * result is true only if no exception occurs.
	 */
	public boolean writeRandomAccessFile(String path, int startPos, byte[] data,
			String fileName, Integer fileSize) {
		boolean flag = false;
		if (data != null) {
			if (sdcardSize(size)) {
				try {
					RandomAccessFile rf = new RandomAccessFile(path, "rwd");
					rf.setLength(fileSize);
					rf.seek(startPos);
					rf.write(data, 0, data.length);
					rf.close();
					flag = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Get byte from InputStream
	 * 
	 * @param is
	 *            stream to read, closed afterwards
	 * @return the bytes read, or null if the stream is null or reading fails
	 */

	public static byte[] getBytesFromInputStream(InputStream is) {
		byte[] bs = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			if (is != null) {
				int n;
				// Reads in 1000-byte chunks until end of stream, so the whole piece is held in
				// memory before it is written.
				while ((n = is.read(b)) != -1) {
					out.write(b, 0, n);
				}
				is.close();
				out.close();
				bs = out.toByteArray();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bs;
	}

	/**
	 * Create new file and set the length of the file
	 * 
	 * @param path
	 *            file path to be created
	 * @param size
	 *            length to set on the file
	 */

	public void createFile(String path, Integer size) {
		File fs = new File(path);
		try {
			if (!fs.getParentFile().exists()) {
				fs.getParentFile().mkdirs();
			}
			// Presizing the file lets any piece be written at its offset in any order.
			if (!fs.exists()) {
				fs.createNewFile();
			}
			RandomAccessFile rf = new RandomAccessFile(path, "rwd");
			rf.setLength(size);
			rf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With isToGetFinish it collects state 2 rows; otherwise it collects states 0 and 3. Walking
	 * from the end returns the matches in reverse order of lst.
	 */
	public ArrayList<FileInfo> getReadyToDownload(
			ArrayList<FileInfo> lst, boolean isToGetFinish) {
		ArrayList<FileInfo> filst = new ArrayList<FileInfo>();
		FileInfo fi = null;

		for (int i = lst.size() - 1; i >= 0; i--) {
			fi = lst.get(i);
			if (isToGetFinish) {

				if (fi.getState() == 2) {
					filst.add(fi);
				}
			} else {
				if (fi.getState() == 0 || fi.getState() == 3) {
					filst.add(fi);
				}
			}
		}
		return filst;
	}

	/**
	 * The offset is piece size times piece_order. For example, one piece uses length as its size;
	 * 10 pieces use 128 KiB each, so order 3 starts at 393216. For 100 pieces of 1000050 bytes,
	 * the division is not exact, so the size is 1000050/99 = 10101 and order 5 starts at 50505.
	 * Sizes above Integer.MAX_VALUE make parseInt throw.
	 */
	private int getStartPos(FileInfo fi) {
		int length = Integer.parseInt(fi.getSize());
		int pieces = Integer.parseInt(fi.getPiece());
		int order = Integer.parseInt(fi.getPiece_order());
		int uploadPiece = 0;;

		if (pieces == 1) {
			uploadPiece = length;
		} else if (pieces < 100) {
			uploadPiece = 128 * 1024;
		} else if (length % pieces == 0) {
			uploadPiece = length / pieces;
		} else {
			uploadPiece = length / (pieces - 1);
		}
		return uploadPiece * order;
	}

}
