/*
 * Uploads one file to a file server in pieces as an Android AsyncTask, keeping each piece's state
 * in a database so a later run can resume where one stopped. doInBackground loads the rows stored
 * under the file name, keeps the pending ones, derives the shared piece size and opens the file,
 * then sends pending pieces one at a time, marking each row and reporting progress after every
 * success. Three failed attempts without a success in between, or one piece taking five minutes or
 * more, abort the run; cancelUpload or pauseUpload stop it before the next piece. onPostExecute
 * turns the result into a success or failure broadcast, building the shared link from the last
 * piece's link. getPieces and getRange must agree on the layout: one counts pieces from the file
 * length, the other derives each piece's byte size.
 */
package com.obvaren.emicall.web;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonsUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.NamtSoJson;
import com.obvaren.emicall.utils.PreferencesWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implement AsynTask to upload files
 */
public class Uploader extends AsyncTask<String, String, String> {
	private static final String TAG = "Uploader";
	public static final String ACTION_UPLOAD_SUCC = "com.service.ACTION_UPLOAD_SUCC";
	public static final String ACTION_AUTO_UPLOAD_CHECKIN = "com.service.ACTION_AUTO_UPLOAD_CHECKIN";
	public static final String ACTION_UPLOAD_FAIL = "com.service.ACTION_UPLOAD_FAIL";
	public static final String UPLOAD_FAILED = "UPLOAD_FAILED";
	public static final String UPLOAD_UPDATE_PROGRESS = "UPLOAD_UPDATE_PROGRESS";
	public static final String UPLOADER_UPDATE_UI = "UPLOADER_UPDATE_UI";
	public String path;
	public static final String TEMP_TAKE_PHOTO_FILE_PATH = ExternalStoragePaths
			.getExternalStoragePath() + "EmiCall/fileTrans/upload/";
	String fileName;
	/**
	 * Fraction from 0 to 1, finishedNum / totalPieceNum; it is multiplied by 100 whenever it is
	 * reported.
	 */
	float progress = 0;
	/**
	 * Read by the upload loop before every piece; set by isNeedToContinueUpload and cleared by
	 * cancelUpload and pauseUpload.
	 */
	private boolean isToContinue = false;
	public Context context;
	/**
	 * Pending rows in reverse of the database order; the loop always takes and removes the last
	 * element.
	 */
	ArrayList<FileInfo> toUploadPieceLst = null;
	/**
	 * Non-null only when the most recent successful piece had order totalPieceNum - 1;
	 * onPostExecute sends a success intent only then.
	 */
	private String lastLink = null;
	/**
	 * Counts failures across pieces; only a success that leaves pieces pending resets it, and the
	 * third failure aborts the run.
	 */
	private int tryTime = 0;
	String userName;
	String pwd;
	String sender;
	String receiver;
	private String netUsername;
	private String netPassword;
	private String displayName;
	/**
	 * Byte size of every piece but the last, set once by getRange; piece offsets are piece order
	 * times this value.
	 */
	private int uploadPiece = 0;
	/**
	 * totalPieceNum counts every database row, while filepieceNum is the piece count stored on a
	 * pending row; isNeedToContinueUpload stops when the two differ.
	 */
	private int totalPieceNum = 0;
	private int finishedNum = 0;
	private int filepieceNum = 0;
	RandomAccessFile randomAccessFile = null;
	private String type = "";
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private int UPLOAD_MAX_TIMEOUT = 5 * 60 * 1000;;
	public boolean isCancel = false;
	/**
	 * 128 * 1024 = 131072 bytes.
	 */
	public static final int PIECE_LENGTH = 128 * 1024;
	boolean pause = false;

	public Uploader(Context context, String path, String name, String pwd,
			String fileName, String type, String receiver) {
		this.path = path;
		this.fileName = fileName;
		this.context = context;
		this.userName = name;
		this.pwd = pwd;
		this.type = type;
		this.receiver = receiver;
	}

	/**
	 * Not the framework's onPreExecute: doInBackground calls it on the worker thread. With 3 of 10
	 * pieces finished, progress starts at 0.3.
	 */
	protected void onPreExecutes() {

		getNewData();
		isNeedToContinueUpload();
		File file = new File(path);
		displayName = file.getName();
		// totalPieceNum stays 0 when the database held no rows, or when opening the file failed
		// with none finished, so loading and checking run once more.
		if (totalPieceNum == 0) {
			progress = 0;
			getNewData();
			isNeedToContinueUpload();
		} else {
			progress = (float) finishedNum / totalPieceNum;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {

		boolean isSucc = false;
		String ret = "fail";
		onPreExecutes();
		// Stays null only if the database returned no rows for this file name.
		if (toUploadPieceLst != null) {
			context.sendBroadcast(new Intent(UPLOADER_UPDATE_UI));
			while (toUploadPieceLst.size() > 0 && isToContinue) {
				Log.i(TAG, "Start Uploading!!!");

				FileInfo fileInfo = toUploadPieceLst.get(toUploadPieceLst
						.size() - 1);
				// State 1 is also picked up as pending, so a piece cut off mid-attempt is retried
				// on the next run.
				fileInfo.setState(1);
				DBHelper.getInstance().updateFileInfo(fileInfo);
				long starttime = System.currentTimeMillis();
				isSucc = uploadOnePiece(fileInfo, type);
				// give up when the file server takes too long for one piece
				long cost = System.currentTimeMillis() - starttime;
				Log.i(TAG, "doInBackground(), isSucc:" + isSucc + ", time cost:" + cost);
				// The check runs after the call returns, so even a successful piece that took
				// 300000 ms or more aborts the whole upload.
				if (cost >= UPLOAD_MAX_TIMEOUT) {
					Log.i(TAG, "file server timeout, send upload failed broadCast...");
					fileInfo.setState(5);
					DBHelper.getInstance().updateFileInfo(fileInfo);
					cancelUpload();
					FileTransferHelper.getInstance().uploadFail(path, fileName,
							(int) (progress * 100) + "", type);
					ret = "fail";
					break;
				}
				if (isSucc) {
					Log.i(TAG, "Uploaded link:" + fileInfo.getLink()
							+ " ,totalPieceNum:" + totalPieceNum
							+ " ,Uploaded piece:" + fileInfo.getPiece_order()
							+ " ,toUploadPieceLst.size():"
							+ toUploadPieceLst.size());
					// With 3 pieces, a success on piece order "2" keeps its link; a success on any
					// other order clears lastLink.
					if (totalPieceNum - 1 == Integer.valueOf(fileInfo
							.getPiece_order())) {

						lastLink = fileInfo.getLink();

					} else {
						lastLink = null;
					}
					fileInfo.setState(2);
					DBHelper.getInstance().updateFileInfo(fileInfo);
					toUploadPieceLst.remove(toUploadPieceLst.size() - 1);
					finishedNum++;

					// Example: 2 finished of 5 gives 0.4, reported as "40".
					progress = (float) finishedNum / totalPieceNum;
					// Called directly on the worker thread rather than through publishProgress.
					onProgressUpdate(progress);
					if (toUploadPieceLst.size() == 0) {
						ret = "succ";
						break;
					} else {
						tryTime = 0;
					}
				} else {
					Log.i(TAG, "upload failed count:" + tryTime);
					tryTime++;
					// Three failures in a row on the same piece reach 3 here, so that piece is
					// marked 5 and the upload is reported as failed.
					if (tryTime == 3) {
						fileInfo.setState(5);
						DBHelper.getInstance().updateFileInfo(fileInfo);
						toUploadPieceLst.remove(toUploadPieceLst.size() - 1);
						Log.e(TAG, "doInBackground()..., uploadFail()...");
						FileTransferHelper.getInstance().uploadFail(path,
								fileName, (int) (progress * 100) + "", type);
						tryTime = 4;
						cancelUpload();
						ret = "fail";
						break;
					}
				}
			}
			// Closes the file opened in getNewData, whatever way the loop ended.
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ret;
		} else {

			Log.i(TAG, "toUploadPieceLst == null !!!");
			return ret;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute(), result:" + result);
		if (result.equals("succ")) {
			// A "succ" result with lastLink null sends no broadcast at all.
			if (lastLink != null) {

				if (type.equals("30")) {
					Log.i(TAG,
							"onPostExecute(), ACTION_AUTO_UPLOAD_CHECKIN!!!, lastLink:"
									+ lastLink);
					Intent intent = new Intent(ACTION_AUTO_UPLOAD_CHECKIN);
					intent.putExtra("lastLink", lastLink);
					intent.putExtra("name", fileName);
					context.sendBroadcast(intent);
				}

				if (type.equals("1")
						|| type.equals("0")
						|| type.equals("4")
						|| type.equals("11")
						|| type.equals("10")) {

					// transform link
					Log.i(TAG, "onPostExecute(), ACTION_UPLOAD_SUCC!!!, lastLink:"
							+ lastLink + ", name:" + fileName + ", sender:"
							+ sender + ", receiver:" + receiver
							+ ", displayname:" + displayName
							+ ", pieces:" + totalPieceNum
							+ ", size:" + new File(path).length());
					// Keeps the first segment and repeats the second: "a/b/c" becomes "a/b/b", or
					// "a/b/b_thumbnail" for a thumbnail; the link needs at least two segments.
					String[] l = lastLink.split("/");
					String x = l[0] + "/" + l[1] + "/" + l[1];
					if (displayName.endsWith("_thumbnail")) {
						x = l[0] + "/" + l[1] + "/" + l[1] + "_thumbnail";
					}
					Intent intent = new Intent(ACTION_UPLOAD_SUCC);
					intent.putExtra("name", fileName);
					intent.putExtra("displayname", displayName);
					intent.putExtra("path", path);
					intent.putExtra("size", "" + new File(path).length());
					intent.putExtra("pieces", "" + totalPieceNum);
					intent.putExtra("link", x);
					intent.putExtra("username", netUsername);
					intent.putExtra("password", netPassword);
					intent.putExtra("sender", sender);
					intent.putExtra("receiver", receiver);
					intent.putExtra("type", type);
					// Limits this intent to the app's own package; the check-in, UI and failure
					// broadcasts set no package.
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}

			}
		} else {
			// Sent for every result other than "succ", including runs that never started.
			context.sendBroadcast(new Intent(ACTION_UPLOAD_FAIL));
		}
	}

	/**
	 * An overload taking Float, not the framework's onProgressUpdate(String...), so
	 * publishProgress would not reach it. "##0" drops decimals: 1/3 is stored as "33", 2/3 as
	 * "67".
	 */
	protected void onProgressUpdate(Float... values) {
		Float progress = values[0];
		DecimalFormat fnum = new DecimalFormat("##0");
		DBHelper.getInstance().updateProgressByContact(fileName,
				fnum.format(progress * 100) + "");
		FileTransferHelper.getInstance().updateUploadProgress(path, fileName,
				fnum.format(progress * 100) + "", type, receiver);

		Log.i(TAG, "onProgressUpdate(),  progress:" + fnum.format(progress * 100));
	}

	/**
	 * cancel upload task
	 */
	public void cancelUpload() {
		// The loop exits before the next piece; a piece already being sent runs to its end, and
		// isCancel makes its finally block start a DeleteFileAsnc.
		isToContinue = false;
		isCancel = true;
	}

	/**
	 * Sets the same two flags as cancelUpload, so a pause also triggers the deletion in
	 * uploadOnePiece's finally block.
	 */
	public void pauseUpload() {
		isToContinue = false;
		isCancel = true;
		pause = true;
	}

	public boolean getIsContinue() {
		return isToContinue;
	}

	/**
	 * get file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * get file path
	 */
	public String getFilePath() {
		return path;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	/**
	 * get info, file path from database, file name, use this to prevent
	 * doInBackground use old parameters
	 */
	private void getNewData() {

		ArrayList<FileInfo> allPieceLst = (ArrayList<FileInfo>) DBHelper
				.getInstance().getFilesByName(fileName);
		// With no rows, totalPieceNum and toUploadPieceLst keep their earlier values and the task
		// is cancelled.
		if (allPieceLst.size() == 0) {
			Log.e(TAG, "getNewData()..., uploadFail()");
			FileTransferHelper.getInstance().uploadFail(path, fileName,
					(int) (progress * 100) + "", type);
			cancelUpload();
		} else {
			// get files not finished upload
			toUploadPieceLst = getReadyToDownload(allPieceLst, false);
			// Rows in state 5 count toward the total but are neither pending nor finished.
			totalPieceNum = allPieceLst.size();

			finishedNum = getReadyToDownload(allPieceLst, true).size();
			sender = allPieceLst.get(0).getSender();

			if (toUploadPieceLst.size() > 0) {
				try {
					Log.i(TAG, "getNewData(), path:" + path
							+ ", name:" + fileName
							+ ", toUploadPieceLst.size():"
							+ toUploadPieceLst.size());
					// The file stays open for the whole loop and is closed at the end of
					// doInBackground.
					randomAccessFile = new RandomAccessFile(path, "r");
					FileInfo fileInfo = toUploadPieceLst.get(toUploadPieceLst
							.size() - 1);

					// Piece count and piece size come from the last pending row only and are used
					// for every piece.
					filepieceNum = Integer.parseInt(fileInfo.getPiece());
					getRange(fileInfo);// get PIECE_LENGTH
					int startPos = Integer.parseInt(fileInfo.getPiece_order())
							* uploadPiece;
					randomAccessFile.seek(startPos);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Log.e(TAG, "Load file error:FileNotFoundException!");
					totalPieceNum = finishedNum;// avoid re-upload
					FileTransferHelper.getInstance().uploadFail(path, fileName,
							(int) (progress * 100) + "", type);
					cancelUpload();
				} catch (IOException e) {
					e.printStackTrace();
					FileTransferHelper.getInstance().uploadFail(path, fileName,
							(int) (progress * 100) + "", type);
					cancelUpload();
					Log.e(TAG, "Load file error!");
					totalPieceNum = finishedNum;// avoid re-upload
				}
			}
		}

	}

	/**
	 * check whether the upload should go on
	 * @return is need to continue upload
	 */
	public boolean isNeedToContinueUpload() {
		try {
			// check file correct, then update upload status
			if (totalPieceNum != filepieceNum) {
				// Example: 10 rows in the database while a pending row says "9" stops the upload;
				// with nothing pending filepieceNum stays unset and the check also fails.
				isToContinue = false;
				return isToContinue;
			}

			if (finishedNum < totalPieceNum) {
				isToContinue = true;
			} else {
				isToContinue = false;
			}

			// stop once the upload has been cancelled
			if (isCancel) {
				isToContinue = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isToContinue = false;
		}
		return isToContinue;
	}

	/**
	 * upload a piece of file
	 * @param fi
	 * @return upload result, true: success, false: fail
	 */
	public boolean uploadOnePiece(FileInfo fi, String type) {
		boolean ret = false;
		StringBuffer s = new StringBuffer();
		try {
			// Example: a 300000-byte file in 3 pieces has uploadPiece 131072, so piece 2 starts at
			// 262144.
			int startPos = Integer.parseInt(fi.getPiece_order()) * uploadPiece;
			int range = uploadPiece;
			int length = Integer.parseInt(fi.getSize());
			// For that last piece the range is trimmed to 300000 - 262144 = 37856 bytes; getSize()
			// is read as the whole file length.
			if (length - startPos < range) {
				range = length - startPos;
			}
			Log.i(TAG, "Read from file:" + path + ",length=" + length
					+ ",StartPos:" + startPos + ",Range:" + range + ",sender:"
					+ sender);
			byte[] data = getRandomRangeInputstream(startPos, range).clone();
			WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper
					.getInstance().getAccountByMid(fi.getSender());
			ArrayList<String[]> lst = new ArrayList<String[]>();
			// String.getBytes() uses the platform default charset before hashing.
			String md5pwd = MD5Utils.getMD5(fi.getPassword().getBytes());
			String eid = "";
			String httpUrl = "";
			if (type.equals("11")
					|| type.equals("10")) {
				// The username is read as hexadecimal and sent in decimal: "ff" becomes "255"; a
				// non-hex name throws and the piece fails.
				eid = Integer.parseInt(fi.getUsername(), 16) + "";
				String nationFileAddress = new PreferencesWrapper(context)
						.getPreferenceStringValue("nationfileaddress");
				// The preference must hold "host:port"; without a colon the index lookup throws
				// and the piece counts as failed.
				String ip = nationFileAddress.split(":")[0];
				String port = nationFileAddress.split(":")[1];
				httpUrl = WebURlUtil.getInstance().getFileTransferUploadUrl(ip,
						port);
			} else {
				eid = WebURlUtil.getInstance().getEid();
				httpUrl = WebURlUtil.getInstance().getFileTransferUploadUrl(
						webMeetingNamtsoAccount.getIp(),
						WebURlUtil.getInstance().HTTP_PORT);
			}

			lst.add(new String[] { "un", fi.getUsername() });
			lst.add(new String[] { "pwd", md5pwd });
			lst.add(new String[] { "eid", eid });
			// Every segment but the last is sent as a "path[]" entry in order; the last becomes
			// "fn" and the upload's file name.
			String[] spitArr = CommonsUtils.strSpit(fi.getLink());
			for (int i = 0; i < spitArr.length; i++) {

				if (i == spitArr.length - 1) {
					lst.add(new String[] { "fn", spitArr[i] });
					Log.i(TAG, "uploadOnePiece()...,  fn:" + spitArr[i]);

				} else {
					lst.add(new String[] { "path[]", spitArr[i] });
					Log.i(TAG, "uploadOnePiece()...,  path[]:" + spitArr[i]);
				}
			}
			// Kept for the success intent, so it carries the credentials of the most recent piece.
			netUsername = fi.getUsername();
			netPassword = fi.getPassword();
			Log.i(TAG, "uploadOnePiece()...,  httpUrl:" + httpUrl
					+ ",  link address:" + fi.getLink()
					+ ",  file server:" + webMeetingNamtsoAccount.getIp() + ","
					+ "  eid:" + eid
					+ ",  username:" + fi.getUsername());

			s = UpLoadUtil.uploadFileGetInputStream(httpUrl, data, lst,
					spitArr[spitArr.length - 1]);
			// Only an isSucc value of 0 counts as success; any exception above leaves ret false,
			// which the caller counts as a failed attempt.
			if (NamtSoJson.isSucc(s.toString()) == 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Runs after success and failure alike, whenever a cancel or pause has been requested.
			if (isCancel) {

				FileTransferHelper.getInstance()
						.new DeleteFileAsnc(fi.getName()).execute();

			}
		}
		return ret;
	}

	/**
	 * get files to download from whole file list
	 * @param lst
	 * @param isToGetFinish
	 * @return
	 */
	public ArrayList<FileInfo> getReadyToDownload(ArrayList<FileInfo> lst,
			boolean isToGetFinish) {
		ArrayList<FileInfo> filst = new ArrayList<FileInfo>();
		// Walking backward reverses the list: rows [p0, p1, p2] give [p2, p1, p0], and since the
		// loop takes from the end, p0 goes first.
		for (int i = lst.size() - 1; i >= 0; i--) {
			FileInfo fileInfo = lst.get(i);
			if (isToGetFinish) {
				if (fileInfo.getState() == 2) {// finish upload
					filst.add(fileInfo);
				}
			} else {
				// States 1 and 4 count as pending.
				if (fileInfo.getState() == 1 || fileInfo.getState() == 4) {
					filst.add(fileInfo);
				}
			}

		}
		return filst;
	}

	/**
	 * read range bytes from the current file position
	 * @param startPos
	 * @param range
	 * @return
	 */
	public synchronized byte[] getRandomRangeInputstream(int startPos,
								 int range) {

		// The file pointer is moved to startPos before the buffer is filled, so a retried piece
		// reads the same bytes again. A null return makes the clone() in
		// uploadOnePiece throw, and that counts as a failed piece.
		byte[] data = new byte[(int) range];
		if (randomAccessFile != null) {
			try {
				Log.i(TAG,
						"Read from : "
								+ randomAccessFile
								.getFilePointer());
				randomAccessFile.seek(startPos);
				randomAccessFile.read(data);
				return data;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * get piece
	 * @param path
	 * @return
	 */
	public static int getPieces(String path) {
		File f = new File(path);

		long l = f.length();
		// Example: 300000 bytes gives quotient 2 and remainder 37856, so 3 pieces.
		int quotient = (int) (l / PIECE_LENGTH);
		int extra = (int) l % PIECE_LENGTH;
		int pieces;
		// Files under 131072 bytes, empty ones included, are one piece.
		if (quotient < 1) {
			pieces = 1;
		} else if (quotient < 100) {
			if (extra == 0) {
				pieces = quotient;
			} else {
				pieces = quotient + 1;
			}
		} else {
			// From 100 full pieces upward the count is capped at 100; a 20971520-byte file gives
			// 100.
			pieces = 100;
		}

		return pieces;
	}

	/**
	 * get piece length
	 * @param fi
	 * @return
	 */
	private void getRange(FileInfo fi) {
		int length = Integer.parseInt(fi.getSize());
		int pieces = Integer.parseInt(fi.getPiece());
		// A single piece spans the whole file.
		if (pieces == 1) {
			uploadPiece = length;
		} else if (pieces < 100) {
			uploadPiece = PIECE_LENGTH;
		} else {
			// With 100 pieces and 20971520 bytes, which 100 does not divide, the size is 20971520
			// / 99 = 211833, so pieces 0 to 98 fill 20971467 bytes and piece 99 holds the last 53.
			if (length % pieces == 0)
				uploadPiece = length / pieces;
			else
				uploadPiece = length / (pieces - 1);
		}
	}

}
