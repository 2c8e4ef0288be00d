/*
 * Coordinates chat file transfers as one shared instance: it creates server directories and piece
 * records for outgoing files, writes chat rows for incoming ones, and runs FileUploadTask and
 * FileDownloadTask instances held in two synchronized lists that also serve as the pending queue.
 * setContext must run first, because prefsWrapper and notificationManager are set there and most
 * methods read _context. Transfer state changes are reported as FILE_TRANS_UPDATE_ITEM broadcasts
 * carrying a FileItem. Progress callbacks remove finished tasks and start pending ones, while the
 * cancel and stop methods remove tasks, delete remote files through DeleteFileAsnc and send cancel
 * orders through EmiCallAgent.
 */
package com.obvaren.emicall.models;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.FileUploadTask;
import com.obvaren.emicall.account.HttpUploader;
import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StatusParser;
import com.obvaren.emicall.widgets.RecordButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class FileTransferHelper {

	/**
	 * Created lazily by the synchronized getInstance and never replaced, so every caller shares
	 * the same task lists, midList and context.
	 */
	private static FileTransferHelper instance = null;

	private static final String TAG = "FileTransferHelper";

	/**
	 * Set in setContext and used by both notification methods, which post under the same id 4, so
	 * a new file or voice notification replaces the one already shown.
	 */
	private NotificationManager notificationManager;

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Type codes arrive as strings and are compared with equals in requestSendOneFile and
	 * uploadFile. The literals "11" to "14" used there sit beside these constants and decide which
	 * credentials and directory layout apply.
	 */
	public static final String SEND_FILE_TYPE_GROUP = "0";
	public static final String SEND_FILE_TYPE_P2P = "1";
	public static final String SEND_FILE_TYPE_CHECKIN = "30";

	public static final String SEND_FILE_TYPE_P2P_VOICE = "10";
	public static final String SEND_FILE_TYPE_GROUP_VOICE = "20";

	public static final String SEND_FILE_TYPE_GROUP_CHECKIN = "4";

	/**
	 * Built in setContext. uploadFile returns early while it is null, but isConnectivityValid and
	 * both downloadFile overloads dereference it directly, so setContext has to run before those
	 * are called.
	 */
	private PreferenceStore prefsWrapper;

	/* 文件传输更新Key值 */
	public static final String FILE_TRANS_TYPE = "file_trans_type";
	/**
	 * Passed as the first vararg of updateListViewItem and stored as the FileItem transfer type,
	 * so receivers can tell upload items from download items.
	 */
	public static final String FILE_TRANS_TYPE_UPLOAD = "file_trans_type_upload";
	public static final String FILE_TRANS_TYPE_DOWNLOAD = "file_trans_type_download";
	public static final String FILE_TRANS_UPDATE_ITEM = "file_trans_update_item";
	public static final String FILE_TRANS_UPDATE_ITEM_GROUP = "file_trans_update_item_group";
	public static final String FILE_TRANS_FILE_ITEM = "file_trans_file_item";
	public static final String FILE_TRANS_PATH_STR = "file_trans_path_str";

	/**
	 * Both markers equal "100". updateDownloadProgress and updateUploadProgress compare the
	 * incoming progress string with them to decide between the finish path and a plain progress
	 * broadcast.
	 */
	public static final String DOWNLOAD_SUCC = "100";
	public static final String UPLOAD_SUCC = "100";

	/**
	 * Only logged by recvFileDelay; the timer there is scheduled with its own literal 500L, so
	 * changing this constant does not change the delay.
	 */
	public static final int FILE_RECV_DELAY_MIN = 500;

	public static final String ACTION_SIP_FILE_CAN_NOT_SEND = "ACTION_SIP_FILE_CAN_NOT_SEND";
	public static final String ACTION_NETWORK_RECONNECTED = "ACTION_NETWORK_RECONNECTED";

	public static final String STOP_FILE_TRANS = "STOP_FILE_TRANS";

	public static final String ACTION_SDCARD_NOT_EXITS = "ACTION_SDCARD_NOT_EXITS";

	/**
	 * Download states and, below, upload states are sent as the second vararg of
	 * updateListViewItem and end up as the FileItem transfer state that list views render.
	 */
	public static final String DOWNLOAD_WAIT = "download_wait";
	public static final String DOWNLOADING = "downloading";
	public static final String DOWNLOAD_FINISH = "download_finish";
	public static final String DOWNLOAD_PAUSE = "download_pause";
	public static final String DOWNLOAD_CONTINUE = "download_continue";
	public static final String DOWNLOAD_CANCEL = "download_cancel";
	public static final String DOWNLOAD_FAILED = "download_failed";
	public static final String DOWNLOAD_READY = "download_ready";
	public static final String DOWNLOAD_PAUSE_BROADCAST = "download_pause_broadcast";
	public static final String DOWNLOAD_CONTINUE_BROADCAST = "download_continue_broadcast";

	public static final String UPLOAD_PAUSE_BROADCAST = "upload_pause_broadcast";
	public static final String UPLOAD_CONTINUE_BROADCAST = "upload_continue_broadcast";

	public static final String UPLOAD_WAIT = "upload_wait";
	public static final String UPLOADING = "uploading";
	public static final String UPLOAD_FINISH = "upload_finish";
	public static final String UPLOAD_PAUSE = "upload_pause";
	public static final String UPLOAD_CONTINUE = "upload_continue";
	public static final String UPLOAD_CANCEL = "upload_cancel";
	public static final String UPLOAD_FAILED = "upload_failed";

	public static final String FILE_DATA_CHANGEED = "FILE_DATA_CHANGEED";

	/** 是语音类型文件或还是文档文件 的标识 */
	public static final String VOICEMESSAGE_TAG = "ov";

	/** 下划线字符串 */
	public static final String UNDERLINE_TAG = "_";

	public static final String VOICE_MESSAGE_RECEIVED_DOWNLOAD_SUCC = "VOICE_MESSAGE_RECEIVED_DOWNLOAD_SUCC";

	/** 语音消息广播 */
	public static final String VOICE_FILE_RECEIVED_DOWNLOAD_SUCC = "VOICE_FILE_RECEIVED_DOWNLOAD_SUCC";

	public static final String FILETRNAS_NO_NAMTSO = "FILETRNAS_NO_NAMTSO";

	/** 原图发送状态 广播 */
	public static final String ORIGINAL_PICTURE_SEND_FINISHED = "original_picture_send_finished";

	/** 缩略图路径 */
	public final static String THUMBNAIL_PATH = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/thumbnail/";

	public static final String FILE_CANCEL_UPLOAD_BY_SERVER = "FILE_CANCEL_UPLOAD_BY_SERVER";

	ExecutorService threadPools;

	/**
	 * Each list holds queued PENDING tasks as well as RUNNING ones. Membership by file name is how
	 * isDownloadersHasFile and isUploadersHasFile keep a name from getting two tasks. The wrapper
	 * locks single calls; loops that must see a stable list take synchronized on the list itself.
	 */
	public List<FileDownloadTask> downloaders = Collections.synchronizedList(new ArrayList<FileDownloadTask>());
	public List<FileUploadTask> upLoaders = Collections.synchronizedList(new ArrayList<FileUploadTask>());

	Context _context;

	public List<FileDownloadTask> getDownloads() {
		return downloaders;
	}

	public List<FileUploadTask> getUploaders() {
		return upLoaders;
	}

	/**
	 * Read by insertDownloadFileIntoMessage: a sender found here gets no chat row and makes that
	 * method return false. Callers fill it through getMidList.
	 */
	public ArrayList<String> midList = new ArrayList<String>();

	public ArrayList<String> getMidList() {
		return midList;
	}

	private FileTransferHelper() {

	}

	/**
	 * Synchronized so two threads calling at the same time cannot each build a separate instance
	 * with its own task lists.
	 */
	public static synchronized FileTransferHelper getInstance() {
		if (null == instance) {
			instance = new FileTransferHelper();
		}
		return instance;
	}

	/**
	 * Must be called before transfers start. It replaces the shared context and rebuilds the
	 * preference wrapper and notification manager from it.
	 */
	public void setContext(Context context) {
		_context = context;
		prefsWrapper = new PreferenceStore(_context);
		notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Creates a fresh server directory user/user_timestamp/checkin, uploads the whole file in one
	 * HttpUploader request and, on success, broadcasts ACTION_AUTO_UPLOAD_CHECKIN with a download
	 * link. Example: user u1 at millisecond 1000 gives strPath "u1_1000" and path[] values u1,
	 * u1_1000 and checkin. The filepassword preference has to be set, because pwd.getBytes() is
	 * called on it.
	 */
	public void requestSendCheckInPhoto(Context context, File file) {
		PreferenceStore prefsWrapper = new PreferenceStore(context);
		String usr = prefsWrapper.getString("fileusername", null);
		String pwd = prefsWrapper.getString("filepassword", null);

		long timeStamp = System.currentTimeMillis();
		String strPath = WebUrlManager.getInstance().getUserName() + "_" + timeStamp;
		String name = WebUrlManager.getInstance().getUserName() + "/" + strPath + "/checkin/";
		// 会议目录层，群组目录层
		try {
			WebUrlManager.getInstance().getServerHost();
			String port = WebUrlManager.sipPort;
			WebUrlManager.getInstance().getServerPort();
			String ret = NamtSoRequests.createDir2(usr,
					pwd, false, WebUrlManager.getInstance().getUserName(),
					strPath, "checkin");
			Logger.info(TAG, "requestSendCheckInPhoto()..., strjsoncheckin："
					+ ret);
			// The server status counts as success when StatusParser returns 0 or 4. A failed
			// directory creation is only logged; the upload below still runs.
			boolean bret = StatusParser.parseStatus(ret) == 0
					|| StatusParser.parseStatus(ret) == 4;
			if (!bret) {
				Logger.error(TAG, "requestSendCheckInPhoto()..., create dir fail");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.info(TAG, "requestSendCheckInPhoto()..., checkin： 签到图片目录创建成功,文件上传成功。。。 网盘存储路径：http://"
				+ WebUrlManager.getInstance().getServerHost() + ":"
				+ WebUrlManager.sipPort + "/" + name
				+ strPath);

		DBHelper.getInstance().initAccountData(
				WebUrlManager.getInstance().getUserName());

		String httpUrl = WebUrlManager.getInstance().getUploadFileUrl();
		Logger.info(TAG, "httpUrl: " + httpUrl + name);
		ArrayList<String[]> params = new ArrayList<String[]>();
		// The password goes out as an MD5 hex digest, both in the form fields and in the link
		// broadcast later.
		String pwd_m = Md5Util.md5Hex(pwd.getBytes());
		params.add(new String[]{"un", usr});
		params.add(new String[]{"pwd", pwd_m});
		params.add(new String[]{"eid",
				WebUrlManager.getInstance().getEnterpriseId()});
		// The three path[] entries repeat in order so the server receives the directory as
		// separate segments. The link below instead joins the same segments with "/" in a single
		// path[] value.
		params.add(new String[]{"path[]",
				WebUrlManager.getInstance().getUserName()});
		params.add(new String[]{"path[]", strPath});
		params.add(new String[]{"path[]", "checkin"});
		params.add(new String[]{"fn", file.getName()});

		String url_log = WebUrlManager.getInstance().getFileDownloadUrl()
				+ "?"
				+ "un="
				+ usr
				+ "&pwd="
				+ pwd_m
				+ "&eid="
				+ WebUrlManager.getInstance().getEnterpriseId()
				+ "&path[]="
				+ WebUrlManager.getInstance().getUserName()
				+ "/"
				+ strPath
				+ "/"
				+ "checkin"
				+ "&fn=" + file.getName();
		Logger.info(TAG, "url:" + WebUrlManager.getInstance().getFileDownloadUrl() + "?fn=" + file.getName());

		FileInputStream fis = null;
		byte[] mByteArrayPic = null;
		// 输入流
		try {
			fis = new FileInputStream(file);
			// The file is opened twice: the first read only measures its length, and the second
			// read is cut or padded to that length by Arrays.copyOf.
			int picSize = FileUtils.readStream(fis).length;

			// 获取图片数据
			mByteArrayPic = Arrays.copyOf(FileUtils.readStream(new FileInputStream(file)), picSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("FileTransferHelper", "exception :" + e.toString());
		} finally {
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// 上传文件
		int pdaResult = StatusParser.parseStatus(HttpUploader.upload(httpUrl, mByteArrayPic,
				params, file.getName()).toString());
		if (pdaResult == 0 || pdaResult == 4) {
			Logger.info(TAG, "onPostExecute(), ACTION_AUTO_UPLOAD_CHECKIN!");
			Intent intent = new Intent(
					"com.service.ACTION_AUTO_UPLOAD_CHECKIN");
			intent.putExtra("lastLink", url_log);
			intent.putExtra("name", file.getName());
			// Setting the package keeps the check-in broadcast inside this app.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	// 单个文件 上传申请
	public String requestSendOneFile(Context context, File file, String path, String who, String lastLink,
			String type, boolean isShareToEnterprise, String sender) {
		PreferenceStore prefsWrapper = new PreferenceStore(context);

		String name = "";
		String strjson = "";
		String usr;
		String pwd;
		String address;
		String strPath;

		String filePath = file.getAbsolutePath();
		String displayname = file.getName();

		String compId = new PreferenceStore(context).getString("ep_id", "");
		Logger.info(TAG, "type:" + type + ",file displayName:" + displayname);
		// Codes "10" to "14" use the nation file account and put the enterprise id in front of the
		// user name. Example: ep_id "e7" and user "u1" give strPath "e7u1"; other codes use "u1"
		// alone.
		if (type.equals("10") || type.equals("11") || type.equals("12") || type.equals("13") || type.equals("14")) {
			usr = prefsWrapper.getString("nationfileusername", null);
			pwd = prefsWrapper.getString("nationfilepassword", null);
			address = prefsWrapper.getString("nationfileaddress", null);
			strPath = compId + WebUrlManager.getInstance().getUserName();
		} else {
			usr = prefsWrapper.getString("fileusername", null);
			pwd = prefsWrapper.getString("filepassword", null);
			address = prefsWrapper.getString("fileaddress", null);
			strPath = WebUrlManager.getInstance().getUserName();
		}
		// The stored address must look like "host:port". Without a colon, index 1 is out of
		// bounds, and a missing preference makes address null.
		String[] hostPort = address.split(":");
		String port = hostPort[1];

		String fileType = "";
		// Only these six codes get a remote directory name. Any other code leaves name and
		// fileType empty for the records written below.
		if (type.equals(SEND_FILE_TYPE_GROUP) || type.equals(SEND_FILE_TYPE_P2P_VOICE)
				|| type.equals("11") || type.equals(SEND_FILE_TYPE_GROUP_CHECKIN)
				|| type.equals(SEND_FILE_TYPE_P2P) || type.equals(SEND_FILE_TYPE_CHECKIN)) {

			// 会议目录层，群组目录层
			fileType = GroupXmlUtils.COMMON_FILE_TYPE_ALT;
			// Layouts: P2P and "11" give "user/sender/", group, group check-in and "10" give
			// "receiverId/sender/", and check-in gives "user/sender/checkin/". Example: P2P from
			// u1 with sender s9 gives "u1/s9/".
			if (type.equals(SEND_FILE_TYPE_P2P) || type.equals("11")) {
				name = WebUrlManager.getInstance().getUserName() + "/" + sender + "/";
			} else if (type.equals(SEND_FILE_TYPE_GROUP) || type.equals(SEND_FILE_TYPE_GROUP_CHECKIN)
					|| type.equals(SEND_FILE_TYPE_P2P_VOICE)) {
				name = CommonUtils.extractUserId(who) + "/" + sender + "/";
			} else if (type.equals(SEND_FILE_TYPE_CHECKIN)) {
				name = WebUrlManager.getInstance().getUserName() + "/" + sender + "/" + "checkin" + "/";
			}
		}

		// A file name ending in "_record.emi" makes this a voice file whatever the type code. Its
		// display name then starts with the last recording length in whole seconds: lastDuration
		// 4500 gives "4_" through integer division.
		if (file.getName().endsWith("_record.emi")) {
			fileType = GroupXmlUtils.OV_TYPE;
		}

		if (fileType.equals(GroupXmlUtils.OV_TYPE)) {
			displayname = RecordButton.lastDuration / 1000L + "_" + file.getName();
		}

		Logger.info(TAG, "requestSendOneFile()...displayName:" + displayname);
		File targetFile;
		// A video is renamed to downloadDir/strPath/sender.mp4. copyFile then copies it from the
		// new location back to the original path on a background thread, so both copies exist once
		// that thread finishes. The copy may still be running when this method returns.
		if (FileMimeHelper.getMimeType(displayname).equals("video/*")) {
			String newName = FileDownloadTask.downloadDir + strPath + "/" + sender + ".mp4";

			targetFile = new File(newName);
			if (!newName.equals(filePath)) {
				file.renameTo(targetFile);
				Logger.info(TAG, "requestSendOneFile()...oldPath:" + filePath + "newPath:" + newName);
				copyFile(newName, filePath);
			}

			// 缩略图
			Bitmap bitmap = MimeTypes.getVideoThumbnail(targetFile.getAbsolutePath());
			if (null != bitmap) {
				bitmap = FileUtils.roundBitmapCorners(bitmap, 5.0F);
			}

			// 保存到SD卡
			String thumbPath = FileDownloadTask.downloadDir + strPath + "/";
			File dirThumb = new File(thumbPath);
			if (!dirThumb.exists()) {
				dirThumb.mkdir();
			}

			if (null != bitmap) {
				FileUtils.saveBitmap(bitmap, thumbPath, sender + "_thumbnail");
				Logger.info(TAG, "requestSendOneFile()..., savePicToSdcard");
			}

			File file1 = new File(thumbPath + sender + "_thumbnail");
			DBHelper.getInstance().insertFilePieces(file1, sender + "_thumbnail", file1.length(), usr, pwd, 1,
					fileType, name, strPath);
		} else {
			targetFile = file;
		}

		// Only chat-bound codes (not "30" check-in) touch the chat table. A non-voice file that
		// GroupXmlUtils recognises as a document switches to DOCUMENT_MIME_TYPE. A row whose
		// contact equals sender is updated instead of inserted, so resending under the same key
		// does not duplicate it.
		if (type.equals(SEND_FILE_TYPE_P2P) || type.equals(SEND_FILE_TYPE_GROUP) || type.equals(SEND_FILE_TYPE_P2P_VOICE)
				|| type.equals("11") || type.equals(SEND_FILE_TYPE_GROUP_CHECKIN)) {
			if (!fileType.equals(GroupXmlUtils.OV_TYPE)) {
				if (GroupXmlUtils.isDocumentFile(targetFile.getName())) {
					fileType = GroupXmlUtils.DOCUMENT_MIME_TYPE;
				}
			}

			Cursor c = context.getContentResolver().query(ChatMessage.contentUri, new String[]{"contact"},
					"contact = ? ", new String[]{sender}, null);

			if (c.getCount() == 0) {
				DBHelper.getInstance().insertOutgoingMessage(context,
						"sip:" + WebUrlManager.getInstance().getUserName() + "@"
								+ WebUrlManager.getInstance().getServerHost(),
						fileType, targetFile.getAbsolutePath(), displayname, who, sender, type, "4");

			} else {
				DBHelper.getInstance()
						.updateMessageContent(context,
								"sip:" + WebUrlManager.getInstance().getUserName() + "@"
										+ WebUrlManager.getInstance().getServerHost(),
								targetFile.getAbsolutePath(), displayname, who, sender);
			}

			c.close();
			Logger.info(TAG, "insertUploadFileIntoMessage receiver:" + who);

		}

		// The stored progress of the chat row for this sender is read now so that any uploadFail
		// call below can report it. It stays "0" when no row exists.
		long fileSize = targetFile.length();

		int pices = FileUploadTask.countPieces(targetFile.getAbsolutePath());
		Cursor c = DBHelper.getInstance().queryByContact(sender);
		String progressValue = "0";
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			progressValue = c.getString(c.getColumnIndex("progress"));
		}
		if (c != null)
			c.close();

		// For check-in, piece records are written before the directory status is checked. On
		// success, uploadFile finds those records by sender; on failure, uploadFail marks the
		// transfer failed.
		if (type.equals(SEND_FILE_TYPE_CHECKIN)) {
			String strjsoncheckin;
			try {
				WebUrlManager.getInstance().getServerHost();
				String checkinPort = WebUrlManager.sipPort;
				WebUrlManager.getInstance().getServerPort();
				strjsoncheckin = NamtSoRequests.createDir2(usr,
						pwd, false, WebUrlManager.getInstance().getUserName(),
						sender, "checkin");
			} catch (Exception e1) {
				e1.printStackTrace();
				strjsoncheckin = "";
			}

			DBHelper.getInstance().insertFilePieces(targetFile, sender, fileSize, usr, pwd, pices, fileType, name,
					strPath);

			boolean bret = StatusParser.parseStatus(strjsoncheckin) == 0
					|| StatusParser.parseStatus(strjsoncheckin) == 4;
			Logger.info(TAG, "requestSendOneFile()..., strjsoncheckin：" + strjsoncheckin);
			if (!bret) {
				Logger.error(TAG, "requestSendOneFile()..., uploadFail(), case3:checkin");
				getInstance().uploadFail(targetFile.getPath(), sender, progressValue, type);
			} else {
				getInstance().setContext(context);
				getInstance().uploadFile(sender, who, type, false);

				Logger.info(TAG,
						"requestSendOneFile()..., checkin： 签到图片目录创建成功,文件上传成功。。。 网盘存储路径：http://"
								+ WebUrlManager.getInstance().getServerHost() + ":" + WebUrlManager.sipPort + "/"
								+ name + sender);
			}
		} else {
			// P2P-type codes create the directory under the local user. "11" additionally passes
			// the voice flag to createDir2. A failed creation returns early, before any piece
			// records exist.
			if (type.equals(SEND_FILE_TYPE_P2P) || type.equals("11")) {
				try {
					boolean isOV = false;
					if (type.equals("11")) {
						isOV = true;
					}

					Logger.info(TAG, "name:" + sender);
					strjson = NamtSoRequests.createDir2(usr,
							pwd, isOV, WebUrlManager.getInstance().getUserName(), sender);

				} catch (Exception e) {
					e.printStackTrace();
					strjson = "";
				}

				boolean bret = StatusParser.parseStatus(strjson) == 0 || StatusParser.parseStatus(strjson) == 4;
				Logger.info(TAG, "requestSendOneFile()..., strjson：" + strjson + ", usr = " + usr
						+ ", port = " + WebUrlManager.sipPort);
				if (!bret) {
					Logger.error(TAG, "requestSendOneFile()..., uploadFail(), case2: P2P.");
					getInstance().uploadFail(targetFile.getPath(), sender, progressValue, type);
					return sender;
				}
			}
			// Group-type codes create the directory under the receiver id taken from who. "10"
			// passes the voice flag. If createDir2 throws, strjson keeps its earlier value (""
			// unless set above) and the status check decides.
			if (type.equals(SEND_FILE_TYPE_GROUP) || type.equals(SEND_FILE_TYPE_P2P_VOICE)
					|| type.equals(SEND_FILE_TYPE_GROUP_CHECKIN)) {
				try {

					boolean isOV = false;
					if (type.equals(SEND_FILE_TYPE_P2P_VOICE)) {
						isOV = true;
					}
					WebUrlManager.getInstance().getServerPort();

					strjson = NamtSoRequests.createDir2(usr, pwd, isOV,
							CommonUtils.extractUserId(who),
							sender);
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean bret = StatusParser.parseStatus(strjson) == 0 || StatusParser.parseStatus(strjson) == 4;
				Logger.info(TAG, "requestSendOneFile()..., strjson：" + strjson + ", usr = " + usr
						+ ", port = " + port);
				if (!bret) {
					Logger.info(TAG, "requestSendOneFile()..., uploadFail(), case1:Group...");
					getInstance().uploadFail(targetFile.getPath(), sender, progressValue, type);
					return sender;
				}
			}

			Logger.info(TAG, "requestSendOneFile()..., path:" + targetFile.getAbsolutePath() + ", type:" + type
					+ ", receiver:" + who);

			// Piece records must exist before uploadFile, because uploadFile loads the path from
			// getFilesByName and returns silently when nothing is found.
			DBHelper.getInstance().insertFilePieces(targetFile, sender, fileSize, usr, pwd, pices, fileType, name,
					strPath);

			// For a video, only the "<sender>_thumbnail" upload is started here. The video's own
			// piece record stays in the database under sender.
			if (FileMimeHelper.getMimeType(displayname).equals("video/*")) {
				Logger.info(TAG, "TYPE_VIDEO");
				getInstance().setContext(context);
				getInstance().uploadFile(sender + "_thumbnail", who, type, false);
			} else {
				getInstance().setContext(context);
				getInstance().uploadFile(sender, who, type, false);
			}

		}
		return sender;
	}

	/*
	 * 收到的文件写入到对话界面。
	 */
	public boolean insertDownloadFileIntoMessage(Context context, String sender, String type, String displayName,
			String path, String name, String receiver, String timestamp, String groupId, String groupName,
			String userName, String ndcode) {

		long timestampValue = System.currentTimeMillis();

		if (timestamp != null && !timestamp.equals("")) {
			timestampValue = Long.parseLong(timestamp);
			Logger.info(TAG, "insertDownloadFileIntoMessage()...,, timestamp:" + timestampValue + ", sender：" + sender);
		}

		String sender2_account = "sip:" + sender + "@"
				+ WebUrlManager.getInstance().getServerHost();

		boolean isMainAccount;

		// A sender listed in midList skips all database work, and the method returns false.
		if (FileTransferHelper.getInstance().getMidList().contains(sender)) {
			System.out.println("return");
			isMainAccount = false;
		} else {
			System.out.println(path);
			ChatMessage message;

			// When the receiver is the logged-in user, the row is built with "SELF" as its first
			// party and isSelf true; otherwise the remote account is first and the local account
			// second.
			if (receiver.equals(WebUrlManager.getInstance().getUserName())) {
				message = new ChatMessage("SELF", sender2_account, name, displayName, type,
						timestampValue, 1, path, "sip:"
						+ receiver + "@" + WebUrlManager.getInstance().getServerHost(),
						FileUtils.getDisplayName(
								CommonUtils.extractUserId(sender2_account.toString()),
								receiver));
				message.setIsSelf(true);
				isMainAccount = message.isMainAccount();

			} else {
				message = new ChatMessage(sender2_account, "sip:"
						+ WebUrlManager.getInstance().getUserName() + "@"
						+ WebUrlManager.getInstance().getServerHost(), name, displayName, type,
						timestampValue, 1, path, "sip:"
						+ receiver + "@" + WebUrlManager.getInstance().getServerHost(), FileUtils.getDisplayName(
								CommonUtils.extractUserId(sender2_account.toString()),
								receiver));
				message.setIsSelf(false);
				isMainAccount = message.isMainAccount();
			}

			message.setGroupId(groupId);
			message.setGroupName(groupName);
			message.setUserName(userName);
			message.setNdcode(ndcode);
			// A progress of "-1" is the value downloadingBroadcast and the wait broadcasts treat
			// as "no progress yet", sending "0" instead.
			message.setProgress("-1");

			Cursor c = context.getContentResolver().query(ChatMessage.contentUri, new String[]{"contact"},
					"contact= ? ", new String[]{name}, null);

			if (c == null || c.getCount() <= 0) {
				System.out.println("4");
				context.getContentResolver().insert(ChatMessage.contentUri, message.toContentValues());
				if (!isMainAccount && !receiver.equals(WebUrlManager.getInstance().getUserName())) {
					message.setNotifyContent(message.getUserName());
					NotificationHelper.getInstance(context).showMessageNotification(message);
				}

				Logger.info(TAG, "insertDownloadFileIntoMessage()...,, insert:" + ", sender：" + sender);
			}
			if (c != null)
				c.close();
		}
		return isMainAccount;
	}

	/*
	 * 预下载文件：缩略图及原图
	 */
	public void receivedFile(String sender, String sender2_mainAccount, String sender2, String displayName,
			String path, String name, String type, String size, String who, String lastLink, String groupId,
			String groupName, boolean isRequest) {

		ActivityManager activityManager = (ActivityManager) _context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);

		if (type.equals(VOICEMESSAGE_TAG)) {
			boolean visiable = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName()
					.equals(_context.getPackageName());
			Logger.info(TAG, "receivedFile(),insertVoiceMessage(). type：" + type);

			boolean bSdcard = FileDownloadTask.hasSpaceFor(512000L);
			if (!bSdcard) {
				_context.sendBroadcast(new Intent(ACTION_SDCARD_NOT_EXITS));
				Logger.info(TAG, "receivedFile(),insertVoiceMessage(). return：");
				return;
			}
			String account2 = LocalContactDBHelper.getInstance().getNumber(sender2);
			addToDownloadVoice(path, name, "sip:" + account2 + "@" + WebUrlManager.getInstance().getServerHost(), "",
					who, groupId, groupName, sender, sender2_mainAccount, lastLink, isRequest);
		} else {
			Logger.info(TAG, "receivedFile(), displayName：" + displayName + ", name:" + name + ", path:"
					+ path + ", type:" + type + ", displayend: " + displayName.endsWith("_thumbnail"));
			boolean visiable = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName()
					.equals(_context.getPackageName());
			String account1;
			if (!displayName.endsWith("_thumbnail")) {
				// size must parse as an int. Example: "500000" starts at once and "2000000" waits
				// for the delayed path only. When the delayed addToDownload later sees the same
				// name still listed, it does not create a second task for it.
				if (Integer.valueOf(size) <= 1048576) {
					sender2 = LocalContactDBHelper.getInstance().getNumber(sender2);
					addToDownloadVoice(path, name, "sip:" + sender2 + "@" + WebUrlManager.getInstance().getServerHost(),
							"", who, groupId, groupName, sender, sender2_mainAccount, lastLink);
				}
				// account1 carries the number resolved just above only for files that took the
				// immediate branch; larger files keep the raw sender2 value.
				account1 = sender2;
				recvFileDelay(account1, type, path, displayName, name, who, lastLink, groupId, groupName, sender,
						sender2_mainAccount, isRequest);
			} else {
				account1 = sender2;
			}

			// 缩略图加到下载列表
			if (FileMimeHelper.getMimeType(displayName).equals("image/*") || displayName.endsWith("_thumbnail")) {
				addToDownload(path, name, "sip:" + account1 + "@" + WebUrlManager.getInstance().getServerHost(),
						sender);
			}

		}

	}

	/**
	 * Schedules a single addToDownload 500 ms later on a new daemon Timer thread, so it cannot
	 * keep the process alive. Arguments shift position in that call: name becomes the display
	 * name, number the sender, and lastLink the name.
	 */
	public void recvFileDelay(final String number, final String type, final String path, final String displayName,
			final String name, final String who, final String lastLink, final String groupId, final String groupName,
			final String sender, final String sender2_mainAccount, final boolean isForeground) {
		int delay = FILE_RECV_DELAY_MIN;

		Logger.info(TAG, "recvFileDelay() = " + delay);

		new Timer("recvFileDelay", true).schedule(new TimerTask() {
			@Override
			public void run() {
				boolean bSdcard = FileUtils.isSdCardMounted();
				if (!bSdcard) {
					_context.sendBroadcast(new Intent(FileTransferHelper.ACTION_SDCARD_NOT_EXITS));
				} else {
					addToDownload(path, name, number, lastLink);
				}
			}
		}, 500L);
	}

	/*
	 * 签到图片入库。
	 */
	public void insertCheckIntoFile(String picture, String compId, String file1) {
		Logger.info(TAG, "insertCheckIntoFile()...,");
		if (picture != null && !picture.equals("")
				&& !picture.equals(_context.getResources().getString(
						R.string.check_in_photo_default))) {
			PreferenceStore prefsWrapper = new PreferenceStore(_context);

			String[] checkInfomation = picture.split(";");

			String path = checkInfomation[0];
			String localPath = checkInfomation[1];
			String filePathWeb = checkInfomation[2];
			String[] MID_YYYY = path.split("/");
			String[] fileName = MID_YYYY[3].split("_");
			String usr = prefsWrapper.getString("fileusername", "");
			String pwd = prefsWrapper.getString("filepassword", "");
			String type = GroupXmlUtils.checkinFileType;
			String filePath = FileDownloadTask.downloadDir + file1 + "/" + compId + localPath;
			int count1 = Integer.valueOf(fileName[2]) + 1;
			for (int i = 0; i < count1; ++i) {
				String counter = "" + i;
				String path1 = MID_YYYY[0] + "/" + MID_YYYY[1] + "/" + MID_YYYY[2] + "/" + fileName[0] + "_"
						+ fileName[1] + "_" + counter;
				FileInfo fileInfo = new FileInfo(type, compId, localPath, filePath, filePathWeb, "" + count1, counter,
						usr, pwd, file1, path1, 0);

				Logger.info(TAG, "insertCheckIntoFile()..., piece:" + count1 + ", piece_order:" + counter
						+ ", link:" + path1 + ", type:" + type + ", name:" + compId + ", displayName:"
						+ localPath + ", path:" + filePath + ", username:" + usr + ", sender:" + file1);

				Cursor c = null;
				try {
					c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
							"name=?  AND link=? AND state=? ",
							new String[]{compId, path1, "2"},
							null);

					if (c.getCount() > 0) {
						_context.getContentResolver().delete(FileInfo.FILE_URI,
								"name = ?  AND link=? AND state=? ",
								new String[]{compId, path1, "2"});
					}
					c.close();
					c = null;

					c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
							"name=?  AND link=?", new String[]{compId, path1},
							null);

					if (c.getCount() == 0) {
						_context.getContentResolver().insert(FileInfo.FILE_URI, fileInfo.getContentValues());
					}
					c.close();
					c = null;

				} catch (Exception ex) {
					ex.printStackTrace();
					if (c != null)
						c.close();
				} finally {
					if (c != null)
						c.close();
				}
			}
		}

	}

	/**
	 * Checks run in order: context, network (toast), SD card (toast), free space (toast). After
	 * that, the download is queued only when the stored Wi-Fi flag is valid. Example: with only
	 * mobile data, nothing is queued and no toast appears.
	 */
	public void downloadFile(String path, String displayName, String sender, String name, long size) {

		if (_context == null) {
			Logger.info(TAG, "downloadingBroadcast(), _context == null.");
			return;
		}
		if (!FileUtils.isNetworkAvailable(_context)) {
			Toast.makeText(_context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
			Logger.info(TAG, "downloadingBroadcast(), !FileUtils.isNetworkConnected.");
			return;
		}
		if (!FileUtils.isSdCardMounted()) {
			Toast.makeText(_context, R.string.sdcard_exit, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean bSdcard = FileDownloadTask.hasSpaceFor(512000L);
		if (false == bSdcard) {
			Toast.makeText(_context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			Logger.info(TAG, "downloadingBroadcast(),DownLoader.sdcardSize");
		} else if (prefsWrapper.isWifiValid() && FileUtils.isSdCardMounted()) {
			Logger.info(TAG, "downloadFile()..., prepare to addToDownload()");
			Logger.info(TAG, "downloadFile()..., path:" + path + ",name:" + displayName);
			addToDownload(path, displayName, sender, name, size);
		}
	}

	/**
	 * Same gate as the overload above; the download is queued without a known size.
	 */
	public void downloadFile(String path, String displayName, String sender, String name) {

		if (_context == null) {
			Logger.info(TAG, "downloadingBroadcast(), _context == null.");
			return;
		}
		if (!FileUtils.isNetworkAvailable(_context)) {
			Toast.makeText(_context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
			Logger.info(TAG, "downloadingBroadcast(), !FileUtils.isNetworkConnected.");
			return;
		}
		if (!FileUtils.isSdCardMounted()) {
			Toast.makeText(_context, R.string.sdcard_exit, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean bSdcard = FileDownloadTask.hasSpaceFor(512000L);
		if (false == bSdcard) {
			Toast.makeText(_context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			Logger.info(TAG, "downloadingBroadcast(),DownLoader.sdcardSize");
		} else if (prefsWrapper.isWifiValid() && FileUtils.isSdCardMounted()) {
			Logger.info(TAG, "downloadFile()..., prepare to addToDownload()");
			Logger.info(TAG, "downloadFile()..., path:" + path + ",name:" + displayName);
			addToDownload(path, displayName, sender, name);
		}
	}

	// 开始下载
	private void downloadingBroadcast(String path, String displayName, String sender) {

		ArrayList<ChatMessage> sipmessageLst = DBHelper.getInstance().getMessagesByContact(_context, displayName);
		String progress = "0";
		if (sipmessageLst.size() > 0 && sipmessageLst.get(0).getProgress() != null && !sipmessageLst.get(0).getProgress().equals("-1")) {
			progress = sipmessageLst.get(0).getProgress();
			Logger.info(TAG, "downloadingBroadcast()..., sipmessageLst.get(0).getProgress(): "
					+ sipmessageLst.get(0).getProgress());
		}
		updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOADING, displayName, progress, sender);
	}

	// 暂停下载界面
	private void downloadPauseBroadcast(String path, String displayName, String progress, String sender) {
		Logger.info(TAG, "downloadPauseBroadcast()...");
		updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_PAUSE, displayName, progress, sender);
	}

	/**
	 * Loads the piece record for sender and uploads from its path. It returns without action when
	 * there is no record or setContext has not run. Here only "10" and "11" pick the nation
	 * credentials, while requestSendOneFile uses them for "10" to "14".
	 */
	public void uploadFile(String sender, String who, String type, boolean autoNotify) {
		List<FileInfo> lst = DBHelper.getInstance().getFilesByName(sender);
		if (lst.size() == 0) {
			Logger.info(TAG, "uploadFile(), lst.size() == 0, return");
			return;
		}
		String path = lst.get(0).getPath();

		Logger.info(TAG, "downloadFile()..., uploadFile...path:" + path);
		if (prefsWrapper == null) {
			Logger.info(TAG, "uploadFile(), iprefsWrapper == null, return");
			return;
		}
		String usr = "";
		String pwd = "";

		if (type.equals("10") || type.equals("11")) {

			usr = prefsWrapper.getString("nationfileusername", null);
			pwd = prefsWrapper.getString("nationfilepassword", null);

		} else {

			usr = prefsWrapper.getString("fileusername", null);
			pwd = prefsWrapper.getString("filepassword", null);
		}
		addToUpload(usr, pwd, path, sender, type, who, autoNotify);
	}

	/**
	 * Auto-transfer files start at once unless their name is already listed. Otherwise, while any
	 * upload is RUNNING, a new name is queued as PENDING with a wait broadcast. With none running,
	 * a listed name starts the first PENDING task in list order, which need not be this file, and
	 * an unlisted name is created, added and started. Example: one upload running, so a second
	 * file waits.
	 */
	void addToUpload(String usr, String pwd, String path, String sender, String type, String receiver,
			boolean autoNotify) {
		boolean isAuto = DBHelper.getInstance().isAutoTransfer(_context, sender);
		if (isAuto == true) {
			Logger.info(TAG, "addToUpload(), isAuDio:" + isAuto);
			if (isUploadersHasFile(sender) == false) {
				// 直接上传
				FileUploadTask uploader = new FileUploadTask(_context, path, usr, pwd, sender, type, receiver);
				uploader.execute();
				upLoaders.add(uploader);
				uploadingBroadcast(path, sender, null, type);
			}

		} else {
			if (uploadingFileNum() > 0) {
				if (!isAuto && isUploadersHasFile(sender) == false) {
					// 加入到list中等待上传
					FileUploadTask uploader = new FileUploadTask(_context, path, usr, pwd, sender, type, receiver,
							autoNotify);
					upLoaders.add(uploader);
					uploadWaitBroadcast(sender, path, type);
				}
				Logger.info(TAG, "addToUpload(), uploadingFileNum() = " + uploadingFileNum() + ", please wait upload...");
			} else {
				Logger.info(TAG, "addToUpload(), uploadingFileNum() = 0, upLoaders size: " + upLoaders.size());
				Logger.info(TAG, "addToUpload(), isUploadersHasFile: " + isUploadersHasFile(sender));
				if (isUploadersHasFile(sender) == true) {
					for (int i = 0; i < upLoaders.size(); i++) {
						FileUploadTask uploader = upLoaders.get(i);
						Logger.info(TAG, "uploader.getStatus()： " + uploader.getStatus());
						if (uploader.getStatus() == AsyncTask.Status.PENDING && uploadingFileNum() < 2) {
							uploader.execute();
							uploadingBroadcast(uploader.getFilePath(), uploader.getFileName(), null, type);
							break;
						}
					}
				} else {
					FileUploadTask uploader = new FileUploadTask(_context, path, usr, pwd, sender, type, receiver,
							autoNotify);
					upLoaders.add(uploader);
					uploader.execute();
					uploadingBroadcast(path, sender, null, type);
				}
			}
		}
	}

	// 等待上传
	private void uploadWaitBroadcast(String displayName, String path, String sender) {

		updateListViewItem(path, FILE_TRANS_TYPE_UPLOAD, UPLOAD_WAIT, displayName, "0%", sender);
	}

	/**
	 * A null progress is filled from the chat row the same way downloadingBroadcast does it. The
	 * chat state for the file is set to 6 before the broadcast, so list views and the database
	 * change together.
	 */
	private void uploadingBroadcast(String path, String displayName, String progress, String sender) {

		if (progress == null) {
			ArrayList<ChatMessage> sipmessageLst = DBHelper.getInstance().getMessagesByContact(_context, displayName);
			progress = "0";
			if (sipmessageLst.size() > 0 && sipmessageLst.get(0).getProgress() != null && !sipmessageLst.get(0).getProgress().equals("-1")) {
				progress = sipmessageLst.get(0).getProgress();
			}
		}

		DBHelper.getInstance().updateMessageState(displayName, 6);

		Logger.info(TAG, "uploadingBroadcast()..., progress: " + progress);
		updateListViewItem(path, FILE_TRANS_TYPE_UPLOAD, UPLOADING, displayName, progress, sender);
	}

	/**
	 * Stops and removes the first listed task with this name. The loop breaks right after
	 * remove(i), so the precomputed size is never used on the shortened list. When FileInfo still
	 * has rows outside state 2, a cancel order goes to the server. The chat state becomes 9 when
	 * isConfirm is true and 13 otherwise. A name that is not listed still gets the remote delete
	 * and, if the agent exists, the order and the state change.
	 */
	public void cancelUploadFile(String path, String name, boolean isConfirm) {
		int size = upLoaders.size();
		boolean isCanceled = false;
		for (int i = 0; i < size; i++) {
			if (upLoaders.get(i).getFileName().equals(name)) {
				isCanceled = true;

				upLoaders.get(i).stop();
				upLoaders.remove(i);

				Cursor c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state not in (2) and name=?",
						new String[]{name}, null);
				DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
				deleteFileAsnc.execute();

				// With no EmiCallAgent, the method returns here, before the message state is
				// updated.
				if (c.getCount() != 0) {
					if (null == EmiCallAgent.getInstance()) {
						return;
					}
					EmiCallAgent.getInstance().sendOrder(
							BuildXmlUtils.buildFileTransferCancelXml(name));
				}

				int state = isConfirm ? 9 : 13;
				DBHelper.getInstance().updateMessageState(name, state);
				if (c != null) {
					c.close();
				}
				break;
			}
		}
		if (!isCanceled) {
			DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
			deleteFileAsnc.execute();

			if (null != EmiCallAgent.getInstance()) {
				EmiCallAgent.getInstance().sendOrder(
						BuildXmlUtils.buildFileTransferCancelXml(name));

				int state = isConfirm ? 9 : 13;
				DBHelper.getInstance().updateMessageState(name, state);
			}
		}
	}

	/**
	 * Like cancelUploadFile, but the stored Wi-Fi or mobile flag must be valid, and the chat rows
	 * and FileInfo rows are deleted instead of being given a cancel state. For an unlisted name,
	 * FileInfo is cleared, the cancel order is sent and state 9 is set. Both paths end by deleting
	 * the chat rows, unless a missing agent returns first.
	 */
	public void cancelUploadShareFile(String path, String name) {
		if (!isConnectivityValid()) {
			Logger.info(TAG, "No network available, can not download!");
			Toast.makeText(_context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
			return;
		}
		int size = upLoaders.size();
		boolean isCanceled = false;
		for (int i = 0; i < size; i++) {
			if (upLoaders.get(i).getFileName().equals(name)) {
				isCanceled = true;

				upLoaders.get(i).stop();
				upLoaders.remove(i);

				Cursor c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state not in (2) and name=?",
						new String[]{name}, null);
				DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
				deleteFileAsnc.execute();
				if (c.getCount() != 0) {
					if (null == EmiCallAgent.getInstance()) {
						return;
					}
					EmiCallAgent.getInstance().sendOrder(
							BuildXmlUtils.buildFileTransferCancelXml(name));
				}
				deleteFileTransByName(name);
				deleteFileInfoByFileName(name);
				if (c != null) {
					c.close();
				}
				break;
			}
		}
		if (!isCanceled) {
			deleteFileInfoByFileName(name);

			if (null == EmiCallAgent.getInstance()) {
				return;
			}
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildFileTransferCancelXml(name));

			DBHelper.getInstance().updateMessageState(name, 9);
		}

		deleteFileTransByName(name);
	}

	/**
	 * Cancels a shared-file upload without checking connectivity and without any server order. A
	 * listed task is stopped and its share-file row removed. An unlisted name gets the remote
	 * delete and state 9. Both paths end by deleting chat rows for the name.
	 */
	public void cancelUploadShareFile1(String path, String name) {
		int size = upLoaders.size();
		boolean isCanceled = false;
		for (int i = 0; i < size; i++) {
			if (upLoaders.get(i).getFileName().equals(name)) {
				isCanceled = true;

				upLoaders.get(i).stop();
				upLoaders.remove(i);
				Logger.info(TAG, "cancelUploadShareFile1(), upLoaders has files...");

				Cursor c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state not in (2) and name=?",
						new String[]{name}, null);
				DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
				deleteFileAsnc.execute();

				DBHelper.getInstance().removeShareFile(name,
						GroupXmlUtils.commonFileType);
				if (c != null) {
					c.close();
				}
				break;
			}
		}
		if (!isCanceled) {
			Logger.info(TAG, "cancelUploadShareFile1(), isCanceled = false...");
			DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
			deleteFileAsnc.execute();

			DBHelper.getInstance().updateMessageState(name, 9);
		}
		deleteFileTransByName(name);

	}

	/**
	 * Handles a shared file removed by an administrator, based on the first share-file row for the
	 * name. When receivedMsg is true and a local upload record is in state 5, a removal tip is
	 * inserted and local and remote copies are deleted; otherwise a delete order goes to the
	 * server. Without receivedMsg, the local copy is removed, own uploads or others' downloads are
	 * cancelled, and views are told to refresh.
	 */
	public void deleteShareFileByAdministrator(Context context, String name, String compId, boolean isRoom,
			boolean receivedMsg) {
		Cursor c = DBHelper.getInstance().queryShareFile(name,
				GroupXmlUtils.commonFileType);

		if (c != null && c.getCount() != 0) {
			c.moveToPosition(0);
			String from = c.getString(c.getColumnIndex("sender"));
			String contact = c.getString(c.getColumnIndex("contact"));
			String displayName = c.getString(c.getColumnIndex("body"));
			int progress = c.getInt(c.getColumnIndex("progress"));
			boolean hasRecord = c != null && c.getCount() > 0;
			// A sender value of "SELF" (any case) marks this device's own upload; anything else is
			// someone else's upload, and progress "-1" additionally marks it as not yet
			// downloaded.
			boolean selfUplolading = "SELF".equalsIgnoreCase(from);
			boolean otherUploading = !selfUplolading;
			boolean isDowloading = otherUploading && "-1".equals("" + progress);

			c.close();

			if (receivedMsg) {
				if (isUploadFailedFile(name)) {
					// 加入一条删除共享文件通知
					String type = name.endsWith("_record.emi") ? GroupXmlUtils.OV_TYPE
							: name.startsWith(GroupXmlUtils.SESSION_PREFIX) ? GroupXmlUtils.commonFileType
									: GroupXmlUtils.COMMON_FILE_TYPE_ALT;

					// The sender id is characters 2 to 5 of compId for rooms, or of the file name
					// otherwise. Example: "ab1234xyz" gives "1234". Strings shorter than 6
					// characters throw.
					String sender = isRoom ? compId.substring(2, 6) : name.substring(2, 6);

					String displayNameString = DBHelper.getInstance().getDisplayName(name);
					// insertRemoveFileIntoMessage writes a row only for commonFileType, so only
					// names with the session prefix produce a visible tip here.
					getInstance().insertRemoveFileIntoMessage(compId, type, displayNameString,
							contact, sender, null);
					// 删除文件，停止上传
					DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
					deleteFileAsnc.execute();
					deleteFileTransByName(name);
					deleteFileInfoByFileName(name);
				} else if (null != EmiCallAgent.getInstance()) {
					Logger.info(TAG, "deleteShareFileByAdministrator(), sendOrderMessage...");
					EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildFileTransferDeleteXml(name, compId));
				}
			} else {

				DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
				deleteFileAsnc.execute();

				if (selfUplolading) {
					cancelUploadShareFile1(displayName, contact);
				}
				if (otherUploading || isDowloading) {
					// 下载中或下载失败
					cancelDownloadSharedFile1(context, displayName, name);

					// A progress from 0 to 99 means a partial download, so the unfinished local
					// file at displayName is deleted too. Example: progress 40 deletes it, while
					// 100 keeps it.
					if (Integer.parseInt("" + progress) >= 0 && Integer.parseInt("" + progress) < 100 && !receivedMsg) {
						// 下载中或下载失败被删除，同时删除没有下载完成的文件
						FileUtils.deleteFile(displayName);
					}
				}

				if (hasRecord) {
					// 更新视图
					context.sendBroadcast(new Intent(FILE_DATA_CHANGEED));

					// Extra "t" is true when the removed file was still mid-transfer (progress 0
					// to 99).
					Intent intent = new Intent("DELETE_FILE_BY_ADMINISTRATOR");
					boolean isDownloadOrUploadingFile = Integer.parseInt("" + progress) >= 0
							&& Integer.parseInt("" + progress) < 100;
					intent.putExtra("t", isDownloadOrUploadingFile && !receivedMsg);
					context.sendBroadcast(intent);

				}

			}
		}
	}

	/**
	 * Acts only while FileUtils reports a network. It stops the task, deletes the local file and,
	 * when the agent exists, sends the cancel order, marks the chat rows read, sets state 13 and
	 * broadcasts DOWNLOAD_CANCEL without progress.
	 */
	public void cancelDownloadFile(String path, String displayName) {
		if (FileUtils.isNetworkAvailable(_context)) {
			downloadStop(path, displayName);
			new File(path).delete();
			if (null != EmiCallAgent.getInstance()) {
				EmiCallAgent.getInstance().sendOrder(
						BuildXmlUtils.buildFileTransferCancelXml(displayName));

				updateFileTransToRead(displayName);

				DBHelper.getInstance().updateMessageState(displayName, 13);
				updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_CANCEL, displayName);
			}
		}
	}

	/**
	 * Overwrites the shared _context with the caller's context, which every later call then uses.
	 * compId is used as the local file path. A missing agent returns before the list update and
	 * the chat row deletion.
	 */
	public void cancelDownloadSharedFile(Context context, String compId, String name) {
		_context = context;
		downloadStop(compId, name);
		new File(compId).delete();
		if (null != _context) {
			if (null == EmiCallAgent.getInstance()) {
				return;
			}
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildFileTransferCancelXml(name));
		}
		updateListViewItem(compId, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_CANCEL, name);
		deleteFileTransByName(name);
	}

	/**
	 * Same stop and cancel broadcast as above, but no local file deletion and no server order. The
	 * share-file row is removed instead. It also replaces the shared _context.
	 */
	public void cancelDownloadSharedFile1(Context context, String compId, String name) {
		_context = context;
		downloadStop(compId, name);

		updateListViewItem(compId, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_CANCEL, name);
		DBHelper.getInstance().removeShareFile(name, GroupXmlUtils.commonFileType);

	}

	/**
	 * Copies oldPath to newPath in 1 KB chunks on a new thread and returns before the copy
	 * finishes. Errors are only printed, so callers get no signal of success or failure.
	 */
	public void copyFile(final String oldPath, final String newPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					int byteread = 0; // 读取的字节数

					InputStream in = null;

					FileOutputStream out = null;

					// 源文件
					File file = new File(oldPath);
					// 目的文件
					File newFile = new File(newPath);
					in = new FileInputStream(file);
					out = new FileOutputStream(newFile);
					byte[] buffer = new byte[1024];

					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}

					in.close();
					out.close();

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}).start();
	}

	/**
	 * downloadPause removes the task from the list after pausing it, so a later
	 * continueDownloadFile has to queue a fresh task through addToDownload. The progress shown
	 * comes from the chat row.
	 */
	public void pauseDownloadFile(String path, String displayName, String sender) {

		if (!FileUtils.isNetworkAvailable(_context)) {
			Toast.makeText(_context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
		} else {
			downloadPause(path, displayName);

			Cursor c = DBHelper.getInstance().queryByContact(displayName);
			String progress = "0";
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				progress = c.getString(c.getColumnIndex("progress"));
			}
			if (c != null)
				c.close();
			Logger.info(TAG, "pauseDownloadFile()...progress:" + progress);
			downloadPauseBroadcast(path, displayName, progress, sender);
		}
	}

	/**
	 * Resets the stored download state before requeueing, then broadcasts DOWNLOAD_CONTINUE with
	 * the chat row's progress. The requeue is skipped when no SD card is mounted.
	 */
	public void continueDownloadFile(String path, String displayName, String sender, String name) {

		if (!isConnectivityValid()) {
			Logger.info(TAG, "No network available, can not download!");
			Toast.makeText(_context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
		} else {
			DBHelper.getInstance().resetDownloadState(displayName);
			boolean bSdcard = FileUtils.isSdCardMounted();
			if (bSdcard) {
				addToDownload(path, displayName, sender, name);
			}
			Cursor c = DBHelper.getInstance().queryByContact(displayName);
			String progress = "0";
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				progress = c.getString(c.getColumnIndex("progress"));
			}
			if (c != null)
				c.close();
			updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_CONTINUE, displayName, progress, sender);
		}
	}

	/**
	 * Only broadcasts UPLOAD_CONTINUE with the stored progress; restarting the upload task is left
	 * to whoever receives the broadcast.
	 */
	public void continueUploadFile(String path, String displayName, String sender) {

		if (!isConnectivityValid()) {

			Toast.makeText(_context, "没有网络，无法上传", Toast.LENGTH_SHORT).show();
		} else {
			FileUtils.isSdCardMounted();
			Cursor c = DBHelper.getInstance().queryByContact(displayName);
			String progress = "0";
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				progress = c.getString(c.getColumnIndex("progress"));
			}
			if (c != null)
				c.close();
			updateListViewItem(path, FILE_TRANS_TYPE_UPLOAD, UPLOAD_CONTINUE, displayName, progress, sender);
		}
	}

	/**
	 * Removes both the chat rows and the file-piece records for the name, leaving no local trace
	 * of the transfer.
	 */
	public void cannotUpload(String name) {
		DBHelper.getInstance().deleteByContact(name);
		DBHelper.getInstance().deleteFileByName(name);
	}

	/**
	 * Stops and removes the download before broadcasting DOWNLOAD_FAILED with the last known
	 * progress.
	 */
	public void downloadFail(String path, String displayName, String progress, String sender) {
		downloadStop(path, displayName);
		updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_FAILED, displayName, progress, sender);
	}

	/**
	 * Removes the failed upload, broadcasts UPLOAD_FAILED and sets chat state 5. It then starts
	 * the first PENDING upload in list order while fewer than two are RUNNING, so one failure does
	 * not stall the queue.
	 */
	public void uploadFail(String path, String displayName, String progress, String sender) {
		stopUpload(displayName);

		updateListViewItem(path, FILE_TRANS_TYPE_UPLOAD, UPLOAD_FAILED, displayName, progress, sender);
		DBHelper.getInstance().updateMessageState(displayName, 5);
		/*
		 * 取下一个file
		 */
		Logger.debug(TAG,
				" uploadFail()..., upLoaders.size() " + upLoaders.size());

		for (int i = 0; i < upLoaders.size(); i++) {
			FileUploadTask uploader = upLoaders.get(i);
			Logger.debug(TAG, "uploader.getStatus() " + uploader.getStatus());

			if (uploader.getStatus() == AsyncTask.Status.PENDING && uploadingFileNum() < 2) {
				uploader.execute();
				uploadingBroadcast(uploader.getFilePath(), uploader.getFileName(), null, sender);
				break;
			}
		}

	}

	/**
	 * Handles a download progress report. At "100", a voice file is marked read and gets a read
	 * order (for "_record.emi") or an overlay-delete order; other files get a read order, an
	 * optional voice broadcast and chat state 1. The task is then removed and each remaining
	 * listed task is offered again. A missing agent returns before any finish broadcast. Any other
	 * progress just broadcasts DOWNLOADING.
	 */
	public void updateDownloadProgress(String path, String displayName, String progress, String sender,
			String compId, String groupId, String groupName, String userName, String ndcode, String lastLink,
			String filetrans_num) {
		if (progress.equals(DOWNLOAD_SUCC)) {
			if (FileDownloadTask.isOvContact(_context, displayName)) {
				Logger.debug(TAG, "updateDownloadProgress voice " + path);
				// 语音消息
				Logger.info(TAG, "updateDownloadProgress()..., DOWNLOAD_SUCC:ov");
				FileUtils.markMessagesRead(displayName, _context);

				if (path.endsWith("_record.emi")) {
					if (null == EmiCallAgent.getInstance()) {
						return;
					}
					EmiCallAgent.getInstance().sendOrder(
							BuildXmlUtils.buildFileTransferReadXml(displayName));
				} else if (null != EmiCallAgent.getInstance()) {
					EmiCallAgent.getInstance().sendOrder(
							BuildXmlUtils.buildFileTransferOverlayDeleteXml(displayName));
				}
			} else {
				Logger.debug(TAG, "updateDownloadProgress not voice " + path);
				// 普通文件消息
				if (null == EmiCallAgent.getInstance()) {
					return;
				}
				EmiCallAgent.getInstance().sendOrder(
						BuildXmlUtils.buildFileTransferReadXml(displayName));
				if (path.endsWith("_record.emi")) {
					Intent intent = new Intent(VOICE_FILE_RECEIVED_DOWNLOAD_SUCC);
					intent.putExtra("sender", sender);
					_context.sendBroadcast(intent);
				}

				DBHelper.getInstance().updateMessageState(displayName, 1);
			}

			updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_FINISH, displayName, progress, compId);

			downloadStop(path, displayName);

			/*
			 * 取下一个file
			 */
			for (int i = 0; i < downloaders.size(); i++) {
				FileDownloadTask downloader = downloaders.get(i);
				if (groupId == null) {
					addToDownload(downloader.getFilePath(), downloader.getFileName(), downloader.getSender(), compId);
				} else {
					addToDownloadVoice(downloader.getFilePath(), downloader.getFileName(), downloader.getSender(),
							compId, groupId, groupName, userName, lastLink, filetrans_num, ndcode);
				}
			}
		} else {
			updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOADING, displayName, progress, compId);
		}
	}

	/**
	 * At "100", the finished task is removed first, so uploadingFileNum drops. uploadFile is then
	 * called for each remaining listed name, and with nothing running, addToUpload starts the
	 * first PENDING task. Any other progress goes to uploadingBroadcast, which also sets chat
	 * state 6.
	 */
	public void updateUploadProgress(String path, String displayName, String progress, String sender, String type) {
		if (progress.equals(UPLOAD_SUCC)) {
			Logger.info(TAG, "updateUploadProgress(): UPLOAD_FINISH.");
			updateUploadFileTransType(displayName);
			updateListViewItem(path, FILE_TRANS_TYPE_UPLOAD, UPLOAD_FINISH, displayName, progress, sender);
			stopUpload(displayName);

			/*
			 * 取下一个file
			 */
			for (int i = 0; i < upLoaders.size(); i++) {
				FileUploadTask uploader = upLoaders.get(i);
				uploadFile(uploader.getFileName(), sender, type, false);
			}

		} else {
			uploadingBroadcast(path, displayName, progress, sender);
		}
	}

	/**
	 * The path comes from the first FileInfo record returned for the id, or stays "" when none
	 * exists. downloadStop matches by name only, so the task is removed either way before the
	 * local file is deleted and chat state 9 is set.
	 */
	public void downloadCancelByServer(String id) {
		String path = "";
		List<FileInfo> lst = DBHelper.getInstance().getFilesByNameExcludingSender(id);
		if (lst.size() > 0) {
			path = lst.get(0).getPath();
		}
		downloadStop(path, id);
		updateFileTransToRead(id);
		DBHelper.getInstance().updateMessageState(id, 9);
		FileUtils.deleteFile(path);
	}

	/**
	 * Every FileInfo row in state 5 or 6 has its chat rows, piece records and remote copy removed.
	 * An exception during the sweep is printed, and the cursor is closed in finally.
	 */
	public void clearFailedFile() {
		if (_context != null) {
			Cursor c = null;
			try {
				c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state = ( 5 ) or state = ( 6 ) ", null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							String name = c.getString(c.getColumnIndex("name"));
							Logger.info(TAG, "clearUnfinishedFile(), unfinished name:" + name
									+ ", status:" + c.getString(c.getColumnIndex("name")));
							deleteFileTransByName(name);
							deleteFileInfoByFileName(name);
							DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
							deleteFileAsnc.execute();
						} while (c.moveToNext());
					}
					c.close();
					c = null;
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
	}

	/**
	 * For "upload", it starts the remote delete, removes the chat rows and sends a cancel order
	 * when non-state-2 rows exist. Every state then loses its FileInfo rows. A missing agent
	 * returns before that last delete, while finally still closes the cursor.
	 */
	private void deleteUnfinishedFile(String name, String state) {
		if (_context != null) {
			Cursor c = null;
			try {
				c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state not in (2) and name=?",
						new String[]{name}, null);
				if (state.equals("upload")) {
					DeleteFileAsnc deleteFileAsnc = new DeleteFileAsnc(name);
					deleteFileAsnc.execute();
					deleteFileTransByName(name);
					if (c.getCount() != 0) {
						if (null == EmiCallAgent.getInstance()) {
							return;
						}
						EmiCallAgent.getInstance().sendOrder(
								BuildXmlUtils.buildFileTransferCancelXml(name));
					}
				}

				deleteFileInfoByFileName(name);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
	}

	/**
	 * True only when a FileInfo row for the name is in state 5. A null context, a null name or a
	 * failed query gives false.
	 */
	private boolean isUploadFailedFile(String name) {
		boolean isUploadFailedFile = false;
		if (_context != null && name != null) {
			Cursor c = null;
			try {
				c = _context.getContentResolver().query(FileInfo.FILE_URI, null,
						"state = ( 5 ) and name = ? ",
						new String[]{name}, null);
				if (c != null && c.getCount() > 0) {
					isUploadFailedFile = true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			Logger.info(TAG, "isUploadFailedFile(), name：" + name
					+ ", existed:" + isUploadFailedFile);
		}
		return isUploadFailedFile;
	}

	/**
	 * Used when every transfer must end. Each download is paused and loses its FileInfo rows; each
	 * upload is stopped and cleaned up by deleteUnfinishedFile. Both lists are then cleared, with
	 * an optional toast for each list that had tasks.
	 */
	public void stopAllTransfer(boolean needToast) {
		if (downloaders != null && downloaders.size() > 0) {

			synchronized (downloaders) {
				for (int i = 0; i < downloaders.size(); i++) {
					if (downloaders.get(i) != null) {
						String name = downloaders.get(i).getFileName();
						downloaders.get(i).pause();
						deleteUnfinishedFile(name, "download");
					}
				}

			}

			if (needToast)
				Toast.makeText(_context, R.string.file_download_logout, Toast.LENGTH_SHORT).show();

			downloaders.clear();
		}
		if (upLoaders != null && upLoaders.size() > 0) {

			synchronized (upLoaders) {
				for (int i = 0; i < upLoaders.size(); i++) {
					if (upLoaders.get(i) != null) {
						upLoaders.get(i).stop();
						deleteUnfinishedFile(upLoaders.get(i).getFileName(), "upload");
					}
				}
			}

			if (needToast)
				Toast.makeText(_context, R.string.file_upload_logout, Toast.LENGTH_SHORT).show();

			upLoaders.clear();
		}
	}

	/**
	 * Cancels at most one download and one upload whose sender string contains from, because each
	 * loop breaks after the first hit. Matching uses contains: from "u1" also matches
	 * "sip:u10@host". cancelDownloadFile and cancelUploadFile take the same list locks again on
	 * this thread, which Java monitors allow.
	 */
	public void stopAllTransfer(String from) {
		if (downloaders != null && downloaders.size() > 0) {

			FileDownloadTask downLoader;
			synchronized (downloaders) {
				for (int i = 0; i < downloaders.size(); i++) {
					if (downloaders.get(i) != null) {
						downLoader = downloaders.get(i);
						if (downLoader.getSender().contains(from)) {
							// cancelDownloadFile acts only while a network is available; without
							// one, the rows are still deleted and the task is stopped and removed
							// here.
							cancelDownloadFile(downLoader.getFilePath(), downLoader.getFileName());
							DBHelper.getInstance().deleteByContact(downLoader.getFileName());
							DBHelper.getInstance().deleteFileByName(downLoader.getFileName());
							downLoader.stop();
							downloaders.remove(downLoader);
							break;
						}
					}
				}
			}

		}
		if (upLoaders != null && upLoaders.size() > 0) {

			synchronized (upLoaders) {
				FileUploadTask uploader;
				for (int i = 0; i < upLoaders.size(); i++) {
					if (upLoaders.get(i) != null) {
						uploader = upLoaders.get(i);
						if (uploader.getSender().contains(from)) {
							// cancelUploadFile already removes the task from upLoaders, so this
							// branch only deletes rows and broadcasts CANCEL_UPLLOAD with the path
							// and name.
							cancelUploadFile(uploader.filePath, uploader.getFileName(), true);
							DBHelper.getInstance().deleteByContact(uploader.getFileName());
							DBHelper.getInstance().deleteFileByName(uploader.getFileName());
							Intent intent = new Intent("com.phone.action.CANCEL_UPLLOAD");
							intent.putExtra("path", uploader.filePath);
							intent.putExtra("name", uploader.getFileName());
							_context.sendBroadcast(intent);
							break;
						}
					}
				}
			}

		}
	}

	/**
	 * Starts a download at once, regardless of how many are running, unless the name is already
	 * listed. url1 goes to downloadingBroadcast as its sender, a value that is not broadcast.
	 */
	private void addToDownloadVoice(String voiceUri, String name, String number, String url1, String lastLink,
			String groupId, String groupName, String userName, String ndcode, String lastLink2) {

		Logger.info(TAG, "addToDownloadVoice()...");
		if (isDownloadersHasFile(name) == false) {
			// 直接下载
			FileDownloadTask downLoader = new FileDownloadTask(voiceUri, _context, name, number, url1, lastLink,
					groupId, groupName, userName, ndcode, lastLink2);
			downLoader.execute();
			downloaders.add(downLoader);

			downloadingBroadcast(voiceUri, name, url1);
		}

	}

	/**
	 * Same as the overload above, but also passes isForeground to the task.
	 */
	private void addToDownloadVoice(String voiceUri, String name, String number, String url1, String lastLink,
			String groupId, String groupName, String userName, String ndcode, String lastLink2, boolean isForeground) {

		Logger.info(TAG, "addToDownloadVoice()...");
		if (isDownloadersHasFile(name) == false) {
			FileDownloadTask downLoader = new FileDownloadTask(voiceUri, _context, name, number, url1, lastLink,
					groupId, groupName, userName, ndcode, lastLink2, isForeground);
			downLoader.execute();
			downloaders.add(downLoader);

			downloadingBroadcast(voiceUri, name, url1);
		}
	}

	/*
	 * 添加到文件下载列表中,多共享文件时
	 */
	private void addToDownload(String path, String displayName, String sender, String name, long size) {
		boolean isAuto = DBHelper.getInstance().isAutoTransfer(_context, displayName);
		Logger.info(TAG, "addToDownload(), isAuto:" + isAuto);
		if (isAuto == true) {

			if (isDownloadersHasFile(displayName) == false) {
				// 直接下载
				FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name);
				downLoader.execute();
				downloaders.add(downLoader);

				downloadingBroadcast(path, displayName, name);
			}
		} else {
			Logger.info(TAG, "addToDownload(), isAuto:" + isAuto);
			if (downloadingFileNum() > 2) {
				if (!isAuto && isDownloadersHasFile(displayName) == false) {
					// 加入到list中等待下载
					FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name,
							Long.valueOf(size));
					downloaders.add(downLoader);

					downloadWaitbroadcast(path, displayName, name);
				}
				Logger.info(TAG, "addToDownload(), downloadingFileNum() > 2, please wait download...");

			} else {
				if (isDownloadersHasFile(displayName) == true) {
					for (int i = 0; i < downloaders.size(); i++) {
						FileDownloadTask downLoader = downloaders.get(i);
						if (downLoader.getStatus() == AsyncTask.Status.PENDING && downloadingFileNum() <= 0) {
							Logger.info(TAG, "addToDownload(), there is one downloader, downLoader.execute()2...");
							downLoader.execute();
							downloadingBroadcast(downLoader.getFilePath(), downLoader.getFileName(), name);
							break;
						}
					}

				} else {
					// 直接下载
					FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name,
							Long.valueOf(size));
					Logger.info(TAG, "addToDownload(), there is no downloader, add into downLoader.execute()1...");
					downLoader.execute();
					downloaders.add(downLoader);

					downloadingBroadcast(path, displayName, name);
				}
			}

			refreshWaitDownloader(name);

		}
	}

	/*
	 * 添加到文件下载列表中
	 */
	private void addToDownload(String path, String displayName, String sender, String name) {
		boolean isAuto = DBHelper.getInstance().isAutoTransfer(_context, displayName);
		Logger.info(TAG, "addToDownload(), isAuto:" + isAuto);
		if (isAuto == true) {

			if (isDownloadersHasFile(displayName) == false) {
				// 直接下载
				FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name);
				downLoader.execute();
				downloaders.add(downLoader);

				downloadingBroadcast(path, displayName, name);
			}
		} else {
			Logger.info(TAG, "addToDownload(), isAuto:" + isAuto);
			if (downloadingFileNum() > 2) {
				if (!isAuto && !isDownloadersHasFile(displayName)) {
					// 加入到list中等待下载
					FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name);
					downloaders.add(downLoader);

					downloadWaitbroadcast(path, displayName, name);
				}
				Logger.info(TAG, "addToDownload(), downloadingFileNum() > 2, please wait download...");

			} else {
				if (isDownloadersHasFile(displayName) == true) {
					for (int i = 0; i < downloaders.size(); i++) {
						FileDownloadTask downLoader = downloaders.get(i);
						if (downLoader.getStatus() == AsyncTask.Status.PENDING && downloadingFileNum() <= 0) {
							Logger.info(TAG, "addToDownload(), there is one downloader, downLoader.execute()2...");
							downLoader.execute();
							downloadingBroadcast(downLoader.getFilePath(), downLoader.getFileName(), name);
							break;
						}
					}

				} else {
					// 直接下载
					FileDownloadTask downLoader = new FileDownloadTask(path, _context, displayName, sender, name);
					Logger.info(TAG, "addToDownload(), there is no downloader, add into downLoader.execute()1...");
					downLoader.execute();
					downloaders.add(downLoader);

					downloadingBroadcast(path, displayName, name);
				}
			}

			refreshWaitDownloader(name);

		}
	}

	/*
	 * 刷新下载等待
	 */
	private void refreshWaitDownloader(String name) {
		Logger.info(TAG, "refreshWaitDownloader()...");
		for (int i = 0; i < downloaders.size(); i++) {
			FileDownloadTask downLoader = downloaders.get(i);
			if (downLoader.getStatus() == AsyncTask.Status.PENDING && uploadingFileNum() > 2) {
				downloadWaitbroadcast(downLoader.getFileName(), downLoader.getFilePath(), name);
				continue;
			}
		}

	}

	// 下载等待
	private void downloadWaitbroadcast(String path, String displayName, String sender) {
		ArrayList<ChatMessage> sipmessageLst = DBHelper.getInstance().getMessagesByContact(_context, displayName);
		String progress = "0";

		if (sipmessageLst.size() > 0 && sipmessageLst.get(0).getProgress() != null && !sipmessageLst.get(0).getProgress().equals("-1")) {
			progress = sipmessageLst.get(0).getProgress();
			Logger.info(TAG, "downloadingBroadcast()..., sipmessageLst.get(0).getProgress(): " + progress);
		}

		updateListViewItem(path, FILE_TRANS_TYPE_DOWNLOAD, DOWNLOAD_WAIT, displayName, progress, sender);
	}

	/*
	 * 文件下载数量
	 */
	public int downloadingFileNum() {
		int num = 0;
		if (downloaders != null) {
			if (downloaders.size() == 0) {
				num = 0;
			}
			synchronized (downloaders) {

				for (int i = 0; i < downloaders.size(); i++) {
					FileDownloadTask downLoader = downloaders.get(i);
					if (downLoader != null && downLoader.getStatus() == AsyncTask.Status.RUNNING) {
						num++;
					}
				}

			}
		}
		Logger.info(TAG, "downloadingFileNum(), still has running thread count:" + num);
		return num;
	}

	/*
	 * 判断文件是否在下载列表中
	 */
	public boolean isDownloadersHasFile(String displayName) {
		boolean isHas = false;
		if (downloaders != null) {
			for (int i = 0; i < downloaders.size(); i++) {
				FileDownloadTask downLoader = downloaders.get(i);
				if (downLoader != null) {
					if (displayName.equals(downLoader.getFileName())) {
						isHas = true;
					}
				}
			}
		}
		Logger.info(TAG, "isDownloadersHasFile(), has running thread download name:" + displayName
				+ " ," + "boolean:" + isHas);
		return isHas;
	}

	/**
	 * Same name match as isDownloadersHasFile, for upload tasks.
	 */
	public boolean isUploadersHasFile(String displayName) {
		boolean isHas = false;
		if (upLoaders != null) {
			for (int i = 0; i < upLoaders.size(); i++) {
				FileUploadTask uploader = upLoaders.get(i);
				if (uploader != null) {
					if (displayName.equals(uploader.getFileName())) {
						isHas = true;
					}
				}
			}
		}
		return isHas;
	}

	/**
	 * Counts RUNNING upload tasks without taking the list lock.
	 */
	public int uploadingFileNum() {
		int num = 0;
		if ((upLoaders != null) && !(upLoaders.size() == 0)) {
			for (int i = 0; i < upLoaders.size(); i++) {
				FileUploadTask uploader = upLoaders.get(i);
				if ((uploader != null)
						&& (uploader.getStatus() == AsyncTask.Status.RUNNING)) {
					num++;
				}
			}
		}
		Logger.info(TAG, "uploadingFileNum(), still has running thread count:" + num);
		return num;
	}

	/**
	 * Stops and removes the first task with this name, returning whether one was found. The break
	 * keeps the precomputed size valid after remove.
	 */
	protected boolean stopUpload(String name) {
		boolean found = false;
		synchronized (upLoaders) {
			int size = upLoaders.size();
			for (int i = 0; i < size; i++) {
				if (upLoaders.get(i) != null && upLoaders.get(i).getFileName().equals(name)) {
					upLoaders.get(i).stop();
					upLoaders.remove(i);
					found = true;
					break;
				}
			}

		}
		return found;
	}

	/**
	 * Cancels the matching task with interruption through AsyncTask.cancel(true) instead of
	 * stop(), then removes it from the list.
	 */
	protected boolean pauseUpload(String name) {
		boolean found = false;
		synchronized (upLoaders) {
			int size = upLoaders.size();

			for (int i = 0; i < size; i++) {
				if (upLoaders.get(i).getFileName().equals(name)) {
					upLoaders.get(i).cancel(true);
					upLoaders.remove(i);
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Matches on displayName only; path is not read. The first match is stopped and removed under
	 * the list lock.
	 */
	protected void downloadStop(String path, String displayName) {
		synchronized (downloaders) {
			int size = downloaders.size();
			for (int i = 0; i < size; i++) {
				if (downloaders.get(i).getFileName().equals(displayName) &&
						downloaders.get(i) != null) {
					downloaders.get(i).stop();
					downloaders.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Pauses the first matching task and removes it from the list, so isDownloadersHasFile no
	 * longer sees it.
	 */
	protected void downloadPause(String path, String displayName) {
		synchronized (downloaders) {
			int size = downloaders.size();

			for (int i = 0; i < size; i++) {
				if (downloaders.get(i).getFileName().equals(displayName) &&
						downloaders.get(i) != null) {
					Logger.info(TAG, "downloadPause()...");
					downloaders.get(i).pause();
					downloaders.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Builds a voice-file notification titled with the contact title, or the raw number when there
	 * is none. When a web meeting exists for the number, the tap opens group messages; otherwise
	 * it opens the message screen with the sender and mid. FLAG_CANCEL_CURRENT with request code 0
	 * replaces any earlier pending intent from these two methods.
	 */
	protected void showVoiceFileNotification(Context context, String number, String alias,
			String mid) {
		SpannableStringBuilder tipSb = DBHelper.getInstance().buildContactTitle(
				context,
				"sip:" + number + "@" + WebUrlManager.getInstance().getServerHost(), false);
		WebMeeting webMeeting = DBHelper.getInstance().getWebMeetingByMid(
				CommonUtils.extractUserId(
						"sip:" + number + "@" + WebUrlManager.getInstance().getServerHost()));
		String name;
		if (tipSb == null)
			name = number;
		else
			name = tipSb.toString();

		String ticker = name.toString()
				+ _context.getString(R.string.notify_received_sound_file);

		Notification notif = new Notification(
				R.drawable.stat_notify_sms, ticker, System.currentTimeMillis());
		notif.flags = 25;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.defaults |= 4;

		Intent notificationIntent = null;
		if (null != webMeeting) {
			// 群组
			notificationIntent = new Intent("com.phone.action.GROUP_MESSAGES");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("TALK_WEBMEETING", webMeeting);

		} else {
			notificationIntent = new Intent("com.phone.action.MESSAGES");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("sender", "sip:" + number + "@" + WebUrlManager.getInstance().getServerHost());
			notificationIntent.putExtra("body", mid);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notif.setLatestEventInfo(_context, name.toString(),
				context.getString(R.string.receive_a_voice_message), contentIntent);
		notificationManager.notify(4, notif);
	}

	/**
	 * Same as showVoiceFileNotification with the generic file strings. It also posts under id 4,
	 * so a file notification and a voice notification replace each other.
	 */
	protected void showFileNotification(Context context, String number, String alias, String mid) {
		SpannableStringBuilder tipSb = DBHelper.getInstance().buildContactTitle(
				context,
				"sip:" + number + "@" + WebUrlManager.getInstance().getServerHost(), false);
		WebMeeting webMeeting = DBHelper.getInstance().getWebMeetingByMid(
				CommonUtils.extractUserId(
						"sip:" + number + "@" + WebUrlManager.getInstance().getServerHost()));
		String name;
		if (tipSb == null)
			name = number;
		else
			name = tipSb.toString();

		String ticker = name.toString()
				+ _context.getString(R.string.notify_received_file);

		Notification notif = new Notification(
				R.drawable.stat_notify_sms, ticker, System.currentTimeMillis());
		notif.flags = 25;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.defaults |= 4;

		Intent notificationIntent = null;
		if (null != webMeeting) {
			// 群组
			notificationIntent = new Intent("com.phone.action.GROUP_MESSAGES");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("TALK_WEBMEETING", webMeeting);

		} else {
			notificationIntent = new Intent("com.phone.action.MESSAGES");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("sender", "sip:" + number + "@" + WebUrlManager.getInstance().getServerHost());
			notificationIntent.putExtra("body", mid);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notif.setLatestEventInfo(_context, name.toString(),
				context.getString(R.string.receive_a_file), contentIntent);
		notificationManager.notify(4, notif);
	}

	/**
	 * Writes a voice message row, resolving the sender through LocalContactDBHelper. It checks for
	 * duplicates by body equal to displayName, not by contact. The notification check sits outside
	 * the insert check, so a repeated voice notice can notify again even when no row is added. A
	 * non-empty timestamp must be numeric.
	 */
	public boolean insertVoiceMessage(Context context, String sender, String displayName,
			String name, String who, String path, String timestamp, String groupId, String groupName,
			String userName, String ndcode) {

		long timestampValue = System.currentTimeMillis();

		if (timestamp != null && !timestamp.equals("")) {
			timestampValue = Long.parseLong(timestamp);
			Logger.info(TAG, "insertVoiceMessage()..., timestamp:" + timestampValue);
		}

		String sender2_real = LocalContactDBHelper.getInstance().getNumber(sender);
		String sender2_account = "sip:" + sender2_real + "@"
				+ WebUrlManager.getInstance().getServerHost();

		boolean isMainAccount;

		ChatMessage message;
		if (who.equals(WebUrlManager.getInstance().getUserName())) {
			message = new ChatMessage("SELF", sender2_account, name, displayName, GroupXmlUtils.OV_TYPE,
					timestampValue, 8, path, "sip:"
					+ who + "@" + WebUrlManager.getInstance().getServerHost(),
					FileUtils.getDisplayName(
							CommonUtils.extractUserId(sender2_account.toString()),
							who));
			message.setIsSelf(true);
			isMainAccount = message.isMainAccount();
		} else {
			message = new ChatMessage(sender2_account, "sip:"
					+ WebUrlManager.getInstance().getUserName() + "@" + WebUrlManager.getInstance().getServerHost(),
					name, displayName, GroupXmlUtils.OV_TYPE,
					timestampValue, 8, path, "sip:"
					+ who + "@" + WebUrlManager.getInstance().getServerHost(), FileUtils.getDisplayName(
							CommonUtils.extractUserId(sender2_account.toString()),
							who));
			message.setIsSelf(false);
			isMainAccount = message.isMainAccount();
		}

		Cursor c = context.getContentResolver().query(ChatMessage.contentUri, new String[]{"body"},
				"body= ? ",
				new String[]{displayName},
				null);

		message.setGroupId(groupId);
		message.setGroupName(groupName);
		message.setUserName(userName);
		message.setNdcode(ndcode);
		if (c == null || c.getCount() <= 0) {
			context.getContentResolver().insert(ChatMessage.contentUri, message.toContentValues());
		}
		if (c != null)
			c.close();
		// 只有不是自己发的语音消息才提示
		if (!isMainAccount && !who.equals(WebUrlManager.getInstance().getUserName())) {
			message.setNotifyContent(message.getUserName());
			NotificationHelper.getInstance(context).showMessageNotification(message);
		}

		return isMainAccount;
	}

	/**
	 * Inserts a "(=^Tip^=)" notice that a contact removed a shared file. Without a timestamp, it
	 * uses the local clock minus the offset from JsonOperations.getTimeDiff. A row is written only
	 * for commonFileType and only when the from account is a known contact.
	 */
	public void insertRemoveFileIntoMessage(String sender, String type, String displayName, String name,
			String from, String timestamp) {

		Logger.info(TAG, "insertRemoveFileIntoMessage()..., who:" + sender + " ,type:" + type + " ,displayname:"
				+ displayName + " ,name:" + name + " ,sender:" + from);

		long timestampValue;
		if (timestamp != null && !timestamp.equals("")) {
			timestampValue = Long.parseLong(timestamp);
			Logger.info(TAG, "insertRemoveFileIntoMessage()..., server date:" + timestampValue);
		} else {
			timestampValue = System.currentTimeMillis() - JsonOperations.getTimeDiff(_context);
			Logger.info(TAG, "insertRemoveFileIntoMessage()..., client date:" + timestampValue);
		}

		ChatMessage message = null;
		if (GroupXmlUtils.commonFileType.equals(type)) {
			ContactItem contact = WebContactInfo.getInstance().getContactByAccount(from);
			if (null != contact) {
				Object marker = ChatMessage.selfMarker;
				String fromAccount = "sip:" + sender + "@" + WebUrlManager.getInstance().getServerHost();
				String toAccount = "sip:" + WebUrlManager.getInstance().getUserName() + "@"
						+ WebUrlManager.getInstance().getServerHost();
				String title = "(=^Tip^=)" + contact.displayname + " "
						+ _context.getString(R.string.remove_share_file) + displayName;
				String tipsType = GroupXmlUtils.notifyTipsType;
				Context context = _context;
				String tipDisplayName = FileUtils.getDisplayName(
						CommonUtils.extractUserId(("sip:" + sender + "@"
								+ WebUrlManager.getInstance().getServerHost()).toString()),
						from);
				message = new ChatMessage(fromAccount, toAccount, name, title, tipsType, timestampValue, 1,
						displayName, from, tipDisplayName);
				message.setIsSelf(true);
			}
		}

		if (GroupXmlUtils.commonFileType.equals(type) && null != message && null != message.toContentValues()) {
			Logger.info(TAG, "insertRemoveFileIntoMessage()..., insert DB...");
			_context.getContentResolver().insert(ChatMessage.contentUri,
					message.toContentValues());
		}

	}

	// 状态转换
	private void updateFileTransToRead(String name) {
		if (_context != null) {
			ContentValues values = new ContentValues();
			values.put("read", Integer.valueOf(1));
			_context.getContentResolver().update(ChatMessage.contentUri, values,
					"contact= ? ",
					new String[]{name});
		}
	}

	// 上传完成后不更新任何数据
	private void updateUploadFileTransType(String name) {
		if (_context != null) {
		}
	}

	// 删除
	public boolean deleteFileTransByName(String name) {
		boolean result = false;
		if (_context != null) {
			int ret = _context.getContentResolver().delete(ChatMessage.contentUri,
					"contact= ?",
					new String[]{name});
			if (ret > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Deletes every piece record with this name. With no context, nothing happens.
	 */
	public void deleteFileInfoByFileName(String displayName) {
		if (_context != null) {
			_context.getContentResolver().delete(FileInfo.FILE_URI, "name= ?", new String[]{displayName});
		}
	}

	/**
	 * The first parameter, whatever its name, becomes the FileItem path. params must hold at least
	 * three entries: transfer type, state and name, with an optional progress fourth and anything
	 * after that ignored. Example: ("/sd/a.jpg", FILE_TRANS_TYPE_DOWNLOAD, DOWNLOADING, "n1",
	 * "40", "x") broadcasts progress "40" and drops "x". A null _context throws.
	 */
	public void updateListViewItem(String sender, String... params) {
		Intent intent = new Intent(FILE_TRANS_UPDATE_ITEM);
		FileItem item = new FileItem();
		item.setPath(sender);
		item.setFileTransType(params[0]);
		item.setFileTransState(params[1]);
		item.setName(params[2]);
		if (params.length > 3) {
			item.setFileTransProgress(params[3]);
			Logger.info(TAG, "updateListViewItem(): Progress:" + params[3]);
		}
		intent.putExtra(FILE_TRANS_FILE_ITEM, item);
		_context.sendBroadcast(intent);
	}

	/**
	 * Inner task that removes a file's remote copy in the background and then its local FileInfo
	 * rows on the main thread. Being non-static, it calls deleteFileInfoByFileName on the shared
	 * instance.
	 */
	public class DeleteFileAsnc extends AsyncTask<String, String, String> {
		String name = null;

		public DeleteFileAsnc(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The remote delete is sent only when getFilesByNameExcludingSender still returns a
			// record for the name when this background step runs, and only for the first such
			// record.
			ArrayList<FileInfo> list = (ArrayList) DBHelper.getInstance().getFilesByNameExcludingSender(name);
			if (null != list && list.size() > 0) {
				NamtSoRequests.deleteRemoteFile(list.get(0));
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			deleteFileInfoByFileName(name);
			super.onPostExecute(result);
		}
	}

	/**
	 * Uses the Wi-Fi and mobile flags kept in PreferenceStore, true when either is valid; it does
	 * not query the system network state itself.
	 */
	public boolean isConnectivityValid() {
		boolean wifiValid = prefsWrapper.isWifiValid();
		boolean mobileValid = prefsWrapper.isMobileValid();
		if ((wifiValid || mobileValid)) {
			return true;
		}
		return false;
	}
}
