/*
 * Uploads one local file to a file server in pieces, driven by piece records that DBHelper stores
 * under the task's fileName. doInBackground runs uploadAll, which first calls loadPendingPieces
 * and updateRunningFlag to open the file, derive pieceSize, seek to the first pending piece and
 * decide whether to run. The loop then sends pieces through uploadPiece, marking each record's
 * state (1 sending, 2 done, 5 failed) and pushing progress to the database and FileTransferHelper.
 * All pieces share one RandomAccessFile, so each piece is read where the previous read ended. stop
 * and cancelUpload clear running, which the loop checks before each piece, and onPostExecute turns
 * the result and lastLink into broadcasts.
 */
package com.obvaren.emicall.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.utils.StatusParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class FileUploadTask extends AsyncTask {
    public String filePath;
    String baseFolder;
    String targetFolder;
    public Context context;
    String fileName;
    String sender;
    String receiver;
    private String username;
    private String password;
    private String displayName;
    /**
     * Fraction of pieces done, from 0 to 1, computed as uploadedPieces / totalPieces; failure
     * reports send it as a whole percentage, e.g. 0.5 becomes "50".
     */
    float progress = 0f;
    /**
     * Checked before each piece; set only by updateRunningFlag and cleared by stop or
     * cancelUpload.
     */
    private boolean running = false;
    /**
     * Pieces still to send (records in state 1 or 4), in reverse query order so the loop takes and
     * removes from the end; stays null when the database has no records for fileName.
     */
    ArrayList<FileInfo> pendingPieces = null;
    /**
     * Link of the piece whose order is totalPieces - 1, kept only while that final piece is the
     * latest one sent in this run; onPostExecute sends success intents only when it is non-null.
     */
    private String lastLink = null;
    /**
     * Consecutive failed attempts on the current piece; reset after each success.
     */
    private int failCount = 0;
    /**
     * Byte length of every piece except possibly the last, derived in loadPendingPieces; piece n
     * starts at n * pieceSize.
     */
    private int pieceSize = 0;
    private int totalPieces = 0;
    private int uploadedPieces = 0;
    /**
     * Piece count declared in the records themselves; updateRunningFlag lets the loop run only
     * when it equals the number of records found.
     */
    private int expectedPieces = 0;
    /**
     * Opened read-only in loadPendingPieces and closed at the end of uploadAll; its file pointer
     * is the read position for the next piece.
     */
    RandomAccessFile pieceFile = null;
    private String uploadType = "";

    /**
     * Five minutes; measured after a piece returns, so it does not interrupt a slow request but
     * fails the upload once one piece has taken this long.
     */
    private int timeoutMillis = 5 * 60 * 1000;
    public static final String UPLOAD_PATH = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/fileTrans/upload/";
    private boolean originalPicture = false;
    /**
     * Set by stop and cancelUpload; updateRunningFlag will not start the loop after it, and
     * uploadPiece starts DeleteFileAsnc for the piece name when it is set.
     */
    public boolean stopped = false;
    boolean cancelled = false;

    public FileUploadTask(Context context, String filePath, String baseFolder, String targetFolder, String fileName, String fileType, String toNum) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.baseFolder = baseFolder;
        this.targetFolder = targetFolder;
        uploadType = fileType;
        receiver = toNum;
    }

    /**
     * Same as the other constructor, plus a flag that makes onPostExecute update the contact and
     * broadcast original_picture_send_finished instead of the usual success or failure intents.
     */
    public FileUploadTask(Context context, String filePath, String baseFolder, String targetFolder, String fileName, String fileType, String toNum, boolean isOriginalPiture) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.baseFolder = baseFolder;
        this.targetFolder = targetFolder;
        uploadType = fileType;
        receiver = toNum;
        originalPicture = isOriginalPiture;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObjects) {

        return uploadAll();
    }

    /**
     * Runs on the main thread with uploadAll's "succ" or "fail". An original-picture upload
     * reports completion whatever the result; otherwise success intents depend on lastLink and
     * uploadType, and failure sends ACTION_UPLOAD_FAIL.
     */
    @Override
    protected final void onPostExecute(Object result) {
        String str = (String) result;
        Logger.info("Uploader", "onPostExecute(), result:" + str);

        Logger.info("Uploader", "onPostExecute(), ACTION_UPLOAD_SUCC!!!" + ", lastLink:" + lastLink + ", name:" + fileName + ", sender:" + sender + ", receiver:" + receiver + ", displayname:" + displayName + ", pieces:" + totalPieces
                + ", size:" + new File(filePath).length());
        if (originalPicture) {
            DBHelper.getInstance().updateContactWithPrefix(fileName);
            Intent originalPictureFinish = new Intent("original_picture_send_finished");
            originalPictureFinish.putExtra("name", fileName);
            originalPictureFinish.putExtra("path", filePath);
            context.sendBroadcast(originalPictureFinish);
        } else {
            if (str.equals("succ")) {
                // lastLink is null unless the final piece (order totalPieces - 1) was the last one
                // uploaded in this run, so a run that did not send the final piece itself
                // broadcasts nothing here.
                if (lastLink != null) {
                    if (uploadType.equals("30")) {
                        Logger.info("Uploader", "onPostExecute(), ACTION_AUTO_UPLOAD_CHECKIN!!!, lastLink:" + lastLink);
                        Intent localfinish = new Intent("com.service.ACTION_AUTO_UPLOAD_CHECKIN");
                        localfinish.putExtra("lastLink", lastLink);
                        localfinish.putExtra("name", fileName);
                        context.sendBroadcast(localfinish);
                    }
                    if (uploadType.equals("1") || uploadType.equals("0")
                            || uploadType.equals("4") || uploadType.equals("11") || uploadType.equals("10")) {
                        String[] linkLst = lastLink.split("/");

                        // Rebuilds the link from its first two segments, repeating the second:
                        // "a/b/c" becomes "a/b/b", or "a/b/b_thumbnail" when the local file name
                        // ends in _thumbnail.
                        String newLink = linkLst[0] + "/" + linkLst[1] + "/" + linkLst[1];
                        if (displayName.endsWith("_thumbnail"))
                            newLink = linkLst[0] + "/" + linkLst[1] + "/" + linkLst[1] + "_thumbnail";

                        Intent localfinish = new Intent("com.service.ACTION_UPLOAD_SUCC");
                        localfinish.putExtra("name", fileName);
                        localfinish.putExtra("displayname",
                                displayName);
                        localfinish.putExtra("path", filePath);
                        localfinish.putExtra("size", "" + new File(filePath).length());
                        localfinish.putExtra("pieces", "" + totalPieces);
                        localfinish.putExtra("link", newLink);
                        localfinish.putExtra("username", username);
                        localfinish.putExtra("password", password);
                        localfinish.putExtra("sender", sender);
                        localfinish.putExtra("receiver", receiver);
                        localfinish.putExtra("type", uploadType);
                        localfinish.setPackage(context.getPackageName());
                        context.sendBroadcast(localfinish);
                    }
                }

            } else {
                Intent localfinish = new Intent("com.service.ACTION_UPLOAD_FAIL");
                context.sendBroadcast(localfinish);
            }
        }
    }

    /**
     * Returns "succ" only after the last pending piece is sent; every other exit, including a
     * stopped task or a null piece list, returns "fail".
     */
    private String uploadAll() {
        String result = "fail";
        loadPendingPieces();
        updateRunningFlag();
        displayName = new File(filePath).getName();

        // With zero pieces counted the state is reloaded once and progress starts at 0; a stop()
        // from a failed first load keeps running false even if the reload finds records.
        if (totalPieces == 0) {
            progress = 0f;
            loadPendingPieces();
            updateRunningFlag();
        } else {
            // Resumes from earlier runs: 3 of 10 pieces already in state 2 gives 0.3.
            progress = (uploadedPieces * 1f) / totalPieces;
        }

        boolean isSucc = false;
        if (pendingPieces != null) {
            // Original-picture uploads skip this UI broadcast and, below, the per-piece progress
            // notification.
            if (!fileName.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)) {
                context.sendBroadcast(new Intent("UPLOADER_UPDATE_UI"));

            }
            Logger.info("Uploader", "doInBackground()" + "...toUpLoadPieceLst:" + pendingPieces.size());
            while (true) {
                // Ends with "fail" when pieces remain but running was cleared, or when no pieces
                // were pending at entry.
                if (pendingPieces.size() > 0 && running == true) {
                    Logger.info("Uploader", "Start Uploading!!!");
                    // The last element is the next piece; it stays in the list until it succeeds
                    // or runs out of attempts, so a failed try retries the same piece.
                    FileInfo file = pendingPieces.get(pendingPieces.size() - 1);
                    // State 1 also counts as pending, so a piece interrupted after this point is
                    // picked up again by a later run.
                    file.setState(1);
                    DBHelper.getInstance().updateFileInfo(file);
                    long startTime = System.currentTimeMillis();
                    isSucc = uploadPiece(file, uploadType);

                    long now = System.currentTimeMillis();
                    long isTimeout = now - startTime;

                    Logger.info("Uploader", "doInBackground(), isSucc:" + isSucc + ", time cost:" + isTimeout);
                    // Checked before isSucc, so a piece that succeeded but took at least five
                    // minutes still fails the whole upload and is marked 5.
                    if (isTimeout >= timeoutMillis) {
                        Logger.info("Uploader", "file server timeout, send upload failed broadCast...");
                        file.setState(5);
                        DBHelper.getInstance().updateFileInfo(file);
                        stop();
                        FileTransferHelper.getInstance().uploadFail(filePath, fileName, "" + (int) (progress * 100), uploadType);
                        result = "fail";
                        break;
                    }
                    if (isSucc) {
                        Logger.info("Uploader", "Uploaded link:" + file.getLink() + " ," + "totalPieceNum:" + totalPieces + " ," + "Uploaded piece:" + file.getPiece_order() + " ," + "toUploadPieceLst.size():" + pendingPieces.size());
                        if ((totalPieces - 1) == Integer.valueOf(file.getPiece_order())) { //计算是否是最后一个piece
                            lastLink = file.getLink();
                        } else {
                            lastLink = null;
                        }
                        file.setState(2);
                        DBHelper.getInstance().updateFileInfo(file);
                        pendingPieces.remove(pendingPieces.size() - 1);
                        uploadedPieces++;
                        progress = (uploadedPieces * 1f) / totalPieces;
                        Float[] arrayOfInteger = {progress};
                        Float p = (Float) arrayOfInteger[0];
                        // Formats as a whole percentage with no decimals, e.g. 1 of 3 pieces gives
                        // 33.33 and "33".
                        DecimalFormat df = new DecimalFormat("##0");
                        DBHelper.getInstance().updateProgressByContact(fileName, "" + df.format(p * 100));
                        if (!fileName.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)) {
                            FileTransferHelper.getInstance().updateUploadProgress(filePath, fileName, "" + df.format(p * 100), uploadType, receiver);
                        }
                        Logger.info("Uploader", "onProgressUpdate(), " + " progress:" + df.format(p * 100));
                        if (pendingPieces.size() == 0) {
                            result = "succ";
                            break;
                        }
                        // Reset here so each piece gets its own three attempts.
                        failCount = 0;
                        continue;
                    } else {
                        Logger.info("Uploader", "upload failed count:" + failCount);
                        try {
                            // A failed attempt may already have read its bytes and moved the file
                            // pointer, so it is put back to this piece's start (order *
                            // pieceSize); otherwise the retry would read the following bytes.
                            if (pieceFile != null)
                                pieceFile.seek((long) Integer.parseInt(file.getPiece_order()) * pieceSize);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        failCount++;
                        // Third consecutive failure: the piece is marked 5 and dropped, the
                        // failure is reported and the task stops; retries before this run back to
                        // back with no delay.
                        if (failCount == 3) {
                            file.setState(5);
                            DBHelper.getInstance().updateFileInfo(file);
                            pendingPieces.remove(pendingPieces.size() - 1);
                            failCount = 4;
                            Logger.error("Uploader", "doInBackground()..., uploadFail()...");
                            FileTransferHelper.getInstance().uploadFail(filePath, fileName, "" + (int) (progress * 100), uploadType);
                            stop();
                            result = "fail";
                            break;
                        }
                        continue;
                    }
                } else {
                    result = "fail";
                    break;
                }
            }
            // Closed on every exit from the loop, success or failure.
            if (pieceFile != null) {
                try {
                    pieceFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            Logger.info("Uploader", "toUploadPieceLst == null !!!");

        }
        return result;
    }

    /**
     * Only sets flags; the loop notices before the next piece, not during one in flight.
     */
    public final void stop() {
        this.running = false;
        this.stopped = true;
    }

    /**
     * Like stop, and also sets cancelled.
     */
    public final void cancelUpload() {
        this.running = false;
        this.stopped = true;
        this.cancelled = true;
    }


    public final String getFileName() {
        return this.fileName;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getSender() {
        return this.sender;
    }

    /**
     * Reads all records for fileName and derives pendingPieces, totalPieces (all records),
     * uploadedPieces (state 2) and sender from the first record. When pieces remain it opens the
     * file and seeks to the next one; any failure reports uploadFail and calls stop.
     */
    private void loadPendingPieces() {
        ArrayList<FileInfo> queriedPieceLst = (ArrayList<FileInfo>) DBHelper.getInstance().getFilesByName(fileName);
        if (queriedPieceLst.size() == 0) {
            Logger.error("Uploader", "getNewData()..., uploadFail()");
            FileTransferHelper.getInstance().uploadFail(filePath, fileName, "" + (int) (progress * 100), uploadType);
            stop();
        } else {

            this.pendingPieces = filterPieces(queriedPieceLst, false);
            totalPieces = queriedPieceLst.size();
            uploadedPieces = filterPieces(queriedPieceLst, true).size();
            sender = queriedPieceLst.get(0).getSender();
            if (pendingPieces.size() > 0) {
                try {
                    Logger.info("Uploader", "getNewData(), path:" + filePath + ", name:" + fileName + ", toUploadPieceLst.size():" + pendingPieces.size());
                    pieceFile = new RandomAccessFile(filePath, "r");
                    FileInfo uploadingPiecce = pendingPieces.get(pendingPieces.size() - 1);
                    expectedPieces = Integer.parseInt(uploadingPiecce.getPiece());
                    int fileSize = Integer.parseInt(uploadingPiecce.getSize());
                    int piecesNum = Integer.parseInt(uploadingPiecce.getPiece());
                    // Mirrors countPieces: a single piece is the whole file, fewer than 100 pieces
                    // are 131072 bytes each, and 100 or more split the size evenly.
                    if (piecesNum == 1)
                        pieceSize = fileSize;
                    else if (piecesNum < 100)
                        pieceSize = (int) (128 * 1024);
                    else if (fileSize % piecesNum == 0) {
                        pieceSize = (fileSize / piecesNum);
                    } else {
                        // When the size does not divide evenly the pieces take size / (count - 1)
                        // bytes and the last gets the remainder: 13,107,250 bytes in 100 pieces
                        // gives 132,396-byte pieces and 46 bytes for piece 99.
                        piecesNum = piecesNum - 1;
                        pieceSize = (fileSize / piecesNum);
                    }

                    // Positions the shared file at the first piece to send, e.g. order 2 with
                    // 131072-byte pieces seeks to 262144.
                    int bufferStartPos = Integer.parseInt(uploadingPiecce.getPiece_order()) * pieceSize;
                    pieceFile.seek(bufferStartPos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logger.error("Uploader", "Load file error:FileNotFoundException!");
                    // Making totalPieces equal uploadedPieces keeps updateRunningFlag from
                    // starting the loop.
                    totalPieces = uploadedPieces;
                    FileTransferHelper.getInstance().uploadFail(filePath, fileName, "" + (int) (progress * 100), uploadType);
                    stop();
                } catch (IOException e) {
                    e.printStackTrace();
                    FileTransferHelper.getInstance().uploadFail(filePath, fileName, "" + (int) (progress * 100), uploadType);
                    stop();
                    Logger.error("Uploader", "Load file error!");
                    totalPieces = uploadedPieces;
                }
            }
        }
    }

    /**
     * Running requires that the number of records equals the piece count they declare, that some
     * are not yet done and that stop was not called.
     */
    private boolean updateRunningFlag() {
        try {
            if (totalPieces != expectedPieces) {
                running = false;
            } else {
                if (uploadedPieces < totalPieces) running = true;
                else running = false;
                if (stopped)
                    running = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
        }
        return running;
    }

    /**
     * Sends one piece and returns true only for a parsed status of 0 or 4; any exception,
     * including a missing account or an unreadable file, counts as a failed attempt.
     */
    private boolean uploadPiece(FileInfo fileInfo, String fileType) {
        boolean bool = false;
        try {
            int i = Integer.parseInt(fileInfo.getPiece_order());
            // Start and length of the piece; the last one is shorter, e.g. size 300000 with
            // 131072-byte pieces gives piece 2 a length of 300000 - 262144 = 37856. The start is
            // only logged: the bytes come from the file pointer's current position.
            int j = pieceSize * i; // get position of buffer
            int k = pieceSize; // size of buffer
            int m = Integer.parseInt(fileInfo.getSize());
            if (m - j < k)
                k = m - j;
            Logger.info("Uploader", "Read from file:" + filePath + ",length=" + m + ",StartPos:" + j + ",Range:" + k + ",sender:" + sender);
            // readPieceBytes returns null on error, which makes clone throw and the attempt fail
            // through the catch below.
            byte[] s = readPieceBytes(k).clone(); // read buff from file
            // The account is used only in the log line below.
            WebMeetingNamtsoAccount account = DBHelper.getInstance().getAccountByMid(fileInfo.getSender());
            ArrayList pairs = new ArrayList();

            // The server receives the MD5 hex digest of the record's password, not the password.
            String strMD5 = Md5Util.md5Hex(fileInfo.getPassword().getBytes());

            String eid;

            String url;
            if (fileType.equals("11") || fileType.equals("10")) {
                // For types 10 and 11 the username is read as hexadecimal and sent in decimal,
                // e.g. "1a" becomes "26", and the server address comes from the stored host:port
                // preference.
                eid = Integer.parseInt(fileInfo.getUsername(), 16) + "";
                String nationfileadress1 = new PreferenceStore2(context).getString("nationfileaddress");
                String ipAdress;
                String port;

                ipAdress = nationfileadress1.split(":")[0];
                port = nationfileadress1.split(":")[1];
                url = WebUrlManager.getInstance().buildHttpUrl(ipAdress, port);
            } else {
                eid = WebUrlManager.getInstance().getEnterpriseId();
                url = WebUrlManager.getInstance().getUploadFileUrl();
            }
            pairs.add(new String[]{"un", fileInfo.getUsername()});
            pairs.add(new String[]{"pwd", strMD5});
            pairs.add(new String[]{"eid", eid});

            // The link's segments become repeated path[] fields, with the last one sent as fn and
            // also used as the upload's file name.
            String allPaths[] = CommonUtils.splitPath(fileInfo.getLink());
            int index;
            for (index = 0; index < allPaths.length; index++) {

                if (index == allPaths.length - 1) {
                    pairs.add(new String[]{"fn", allPaths[index]});
                    Logger.info("Uploader", "uploadOnePiece()..., " + " fn:" + allPaths[index]);
                } else {
                    pairs.add(new String[]{"path[]", allPaths[index]});
                    Logger.info("Uploader", "uploadOnePiece()..., " + " path[]:" + allPaths[index]);
                }

            }
            // Kept for the success intent built in onPostExecute.
            username = fileInfo.getUsername();
            password = fileInfo.getPassword();

            Logger.info("Uploader", "uploadOnePiece()..., " + " httpUrl:" + url + ",  link address:" + fileInfo.getLink() + ",  file server:" + account.getIp() + ",  eid:" + eid + ",  username:" + fileInfo.getUsername() + ",  password:***");
            // upload file
            StringBuffer result2 = HttpUploader.upload(url, (byte[]) s, pairs, allPaths[allPaths.length - 1]);
            int statusCode = StatusParser.parseStatus(result2.toString());

            if (statusCode == 0 || statusCode == 4) {
                bool = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After stop, each attempt that finishes starts DeleteFileAsnc for this record's name.
            if (stopped) {
                FileTransferHelper.getInstance().new DeleteFileAsnc(fileInfo.getName()).execute();
            }
        }

        return bool;
    }

    /**
     * Walks the list from the end, so the result is reversed; uploadAll removing from the end
     * therefore sends pieces in query order. State 2 counts as finished, 1 and 4 as pending; other
     * states, such as 5, fall in neither.
     */
    private static ArrayList<FileInfo> filterPieces(ArrayList<FileInfo> queriedList, boolean getFinishedPieces) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (int i = queriedList.size() - 1; i >= 0; i--) {
            FileInfo currentFile = queriedList.get(i);
            if (getFinishedPieces) {
                if (currentFile.getState() == 2) {
                    result.add(currentFile);
                }
            } else {
                if (currentFile.getState() == 1 || currentFile.getState() == 4) {
                    result.add(currentFile);
                }
            }
        }
        return result;
    }

    /**
     * Reads length bytes from the current pointer and advances it, so calls must follow piece
     * order; returns null when no file is open or reading throws.
     */
    private synchronized byte[] readPieceBytes(int length) {
        byte[] piece = new byte[length];
        if (pieceFile != null) {
            try {
                Logger.info("Uploader", "Read from : " + pieceFile.getFilePointer());
                // Read the next piece from the current file position
                pieceFile.read(piece);
                return piece;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Piece count for a file: under 131072 bytes is one piece; up to 99 full 131072-byte segments
     * add one for a remainder; 100 or more full segments cap at 100. E.g. 300000 bytes gives 2
     * segments plus 37856 left over, so 3 pieces; an empty file gives 1.
     */
    public static int countPieces(String name) {
        long file = new File(name).length();
        int segments = (int) (file / 131072L);
        int residual = (int) file % 131072;
        if (segments <= 0) {
            segments = 1;
        } else if (segments < 100) {
            if (residual != 0) segments++;
        } else {
            segments = 100;
        }
        return segments;
    }
}
