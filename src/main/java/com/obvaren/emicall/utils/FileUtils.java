/*
 * Static helpers for contact names, files, bitmaps, audio length and connectivity. The name
 * helpers can be chained: toPinyin turns Chinese characters into capitalised pinyin,
 * removeLowercase keeps only those capitals as initials, and toDigitString maps lowercase letters
 * onto phone keypad digits through digitMap. The image helpers decode with BitmapFactory,
 * downsample, round corners, recompress to PNG or JPEG and write files under headPath or
 * FileDownloadTask.downloadDir. Audio length comes from the MediaPlayer shared through DBHelper,
 * so getAudioDuration resets that player on each call, and markMessagesRead relies on it.
 */
package com.obvaren.emicall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.MusicPlayActivity;
import com.obvaren.emicall.filemanager.PhotoBrowser;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("NewApi")
public final class FileUtils{
    /**
     * Directory of contact head images. loadContactImage appends imageFileName to it directly, so
     * it has to end with a separator.
     */
    public static final String headPath = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/head/";
    protected static final String TAG = "FileUtils";
    /**
     * Phone keypad letter groups. Only lowercase keys exist, so uppercase letters, digits and
     * symbols pass through toDigitString unchanged.
     */
    private static final Hashtable<String, String> digitMap = new Hashtable<String, String>();
    static {
        digitMap.put("a", "2");
        digitMap.put("b", "2");
        digitMap.put("c", "2");
        digitMap.put("d", "3");
        digitMap.put("e", "3");
        digitMap.put("f", "3");
        digitMap.put("g", "4");
        digitMap.put("h", "4");
        digitMap.put("i", "4");
        digitMap.put("j", "5");
        digitMap.put("k", "5");
        digitMap.put("l", "5");
        digitMap.put("m", "6");
        digitMap.put("n", "6");
        digitMap.put("o", "6");
        digitMap.put("p", "7");
        digitMap.put("q", "7");
        digitMap.put("r", "7");
        digitMap.put("s", "7");
        digitMap.put("t", "8");
        digitMap.put("u", "8");
        digitMap.put("v", "8");
        digitMap.put("w", "9");
        digitMap.put("x", "9");
        digitMap.put("y", "9");
        digitMap.put("z", "9");
    }
    /**
     * Builds a pinyin spelling by appending one syllable per Chinese character, with its first
     * letter capitalised, and copying every other character as it is. Empty or null input gives
     * "".
     */
    public static String toPinyin(String str) {  
        if (TextUtils.isEmpty(str)) return "";  
        StringBuffer sb = new StringBuffer();  
        char[] ch = str.toCharArray();  
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();    
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);    
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);    
        for (int i = 0; i < ch.length; i++) {   
            // Tests for the CJK unified ideograph block U+4E00 to U+9FA5. Anything outside that
            // block, such as Latin letters, digits or spaces, goes to the else branch.
            if (Pattern.matches("[\u4E00-\u9FA5]", String.valueOf(ch[i]))) {
                try {    
                    String[] tempPinyin = PinyinHelper.toHanyuPinyinStringArray(ch[i], format);    
                    // For a character with several readings, only the first reading that pinyin4j
                    // returns is used.
                    String pinyin = tempPinyin[0];   
                    sb.append(pinyin.substring(0, 1).toUpperCase() + pinyin.substring(1));  
                } catch (BadHanyuPinyinOutputFormatCombination e) {    
                    e.printStackTrace();    
                } catch (Exception e) {  
                    e.printStackTrace();  
                }
            } else {
                sb.append(ch[i]);
            }
        }  
        return sb.toString();      
    }  
    /**
     * Keeps every character except ASCII 'a' to 'z'. Uppercase letters, digits, spaces and
     * non-ASCII text survive, so "ZhangSan" becomes "ZS" and "Li Na2" becomes "L N2".
     */
    public static String removeLowercase(String name) {
        char[] cs = name.toCharArray();
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] > 'Z' || cs[i] < 'A') {
                if (cs[i] > 'z' || cs[i] < 'a') {
                    sbuffer.append("" + cs[i]);
                }
            } else {
                sbuffer.append("" + cs[i]);
            }
        }
        return sbuffer.toString();
    }
    /**
     * Returns false both when the path does not exist and when File.delete fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return file.delete();
    }
    /**
     * Chooses the viewer from the MIME type of name, while the file itself is read from path.
     * Audio and images open in-app activities; everything else goes to an ACTION_VIEW chooser with
     * a wildcard type.
     */
    public static void openFile2(Context context, String name,
            String path, String account, long msg_id, boolean isDownLoadSucc, String imgSenderAccount, String msgValue, String fileName) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String mimeType = MimeTypes.getMimeType(name);
        Logger.info(TAG, "openFile()..., mimeType:" + mimeType + ", path:" + path);
        if (mimeType.startsWith("audio/")) {
            Intent intent = new Intent(context, MusicPlayActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("mediaURL", path);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (mimeType.startsWith("image/")) {
            // The photo list for this account and message is set statically before PhotoBrowser
            // starts, because the activity gets only the single file's details as extras.
            PhotoBrowser.setPhotoList2(account, msg_id);
            Intent intent = new Intent(context, PhotoBrowser.class);
            intent.putExtra("isDownLoadSucc", isDownLoadSucc);
            intent.putExtra("sender", imgSenderAccount);
            intent.putExtra("msgValue", msgValue);
            intent.putExtra("name",fileName);
            intent.putExtra("path", path);
            context.startActivity(intent);
        } else if (mimeType.startsWith("video/")) {
            // Video uses its own intent so that it can add CLEAR_TOP and the two extras. The
            // shared intent i is used only by the last three branches.
            Intent vieoWintent = new Intent(Intent.ACTION_VIEW);
            vieoWintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            vieoWintent.putExtra("oneshot", 0);  
            vieoWintent.putExtra("configchange", 0);  
            vieoWintent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
            context.startActivity(vieoWintent);
        } else if(mimeType.startsWith("text/")){
            // The text, application and fallback branches send a wildcard type rather than the
            // exact MIME type, so the system offers any app that handles that family.
            String type = "text/*";
            i.setDataAndType(Uri.fromFile(new File(path)), type);
            context.startActivity(i);
        } else if(mimeType.startsWith("application/")){
            String type = "application/*";
            i.setDataAndType(Uri.fromFile(new File(path)), type);
            context.startActivity(i);
        } else {
            String type = "*/*";
            i.setDataAndType(Uri.fromFile(new File(path)), type);
            context.startActivity(i);
        }
    }
    /**
     * True only for MEDIA_MOUNTED. A read-only mount or a removed card gives false.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }       
    }
    /**
     * An Activity or Service context first requires EmiCallApplication.isSipActive(), and returns
     * false without checking the network when SIP is inactive. Other contexts skip that check.
     */
    public static boolean isNetworkAvailable(Context context) {
    	if(context instanceof Activity){
    		EmiCallApplication EmiCallApp = (EmiCallApplication) ((Activity)context).getApplication();
    		if(!EmiCallApp.isSipActive()){
    			return false;
    		}
		} else if(context instanceof Service){
    		EmiCallApplication EmiCallApp = (EmiCallApplication) ((Service)context).getApplication();
    		if(!EmiCallApp.isSipActive()){
    			return false;
    		}
		}
        // A null context skips the instanceof branches above and ends here with false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long happens before multiplying so the product cannot overflow int. For
        // example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is above
        // Integer.MAX_VALUE.
        long size = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        return size;
    }
    /**
     * Reads to end of stream in 1 KB chunks and closes the caller's stream after a full read. It
     * throws IOException instead of returning null.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];             
        int len = -1;       
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();          
        while ((len = inStream.read(buffer)) != -1) {           
            outStream.write(buffer, 0, len);        
        }       
        byte[] data = outStream.toByteArray();          
        outStream.close();          
        inStream.close();           
        return data;
    }
    /**
     * Returns null when contact is null, imageFileName is empty, or the file cannot be read or
     * decoded. Otherwise it returns a copy with corners rounded to radius 10.
     */
    public static Bitmap loadContactImage(ContactItem contact) {
        Bitmap bmp = null;
        if (contact != null) {
            final String fileName = contact.imageFileName;
            if (TextUtils.isEmpty(fileName) == false) {
                File headFile = new File(headPath + fileName);
                try {
                    byte[] data = readStream(new FileInputStream(headFile));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (data != null) {
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (bmp != null) {
            // roundBitmapCorners draws into a new bitmap, so the rounded result replaces bmp.
            Bitmap rounded = roundBitmapCorners(bmp, 10);
            if (bmp.isRecycled()) {
                Logger.info(TAG, "bitmap recycled!");
                bmp.recycle();
            }
            bmp = rounded;
        }
        return bmp;
    }
    /**
     * Reads the photo from the system Contacts provider using the contact's n_uid as the row id,
     * and records whether a photo stream existed in contact.hasImage.
     */
    public static Bitmap loadContactPhoto(ContactItem contact, Context context) {
        Bitmap bm = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.n_uid);
        InputStream contactPhotoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        if (contactPhotoStream != null) {
            bm = BitmapFactory.decodeStream(contactPhotoStream);
            try {
                contactPhotoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (contact != null) {
                // hasImage depends on whether a stream was returned, not on whether it decoded
                // into a bitmap.
                contact.hasImage = true;
            }
        } else {
            if (contact != null) {
                contact.hasImage = false;
            }
        }
        if (bm != null) {
            Bitmap rounded = roundBitmapCorners(bm, 10);
            if (bm.isRecycled()) {
                Logger.info(TAG, "bitmap recycled!");
                bm.recycle();
            }
            bm = rounded;
        }
        return bm;
    }
    /**
     * Returns whole seconds, with 0 for a missing file, at least 1 for a playable file and -1 when
     * the player fails. The player is shared through DBHelper, so it is reset before a new data
     * source is set.
     */
    public static int getAudioDuration(String audioPath) {
        int audioDuration = 0;
        File file = new File(audioPath);
        if (!file.exists()) {
            return 0;
        } else {
            MediaPlayer player = DBHelper.getInstance().getMediaPlayer();
            try {
                player.stop();
                player.reset();
                player.setDataSource(audioPath);
                player.prepare();
               // getDuration is in milliseconds, and integer division truncates, so 800 ms gives 0
               // and is reported as 1, while 2,900 ms gives 2.
               audioDuration = (int) (player.getDuration() / 1000L);
               if(audioDuration > 0){
            	   return audioDuration;
               } else {
            	   return 1;
               }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
    /**
     * Looks only at the first message returned for the account. If its file exists, it measures
     * the audio length and then writes type 1 and read false into every ChatMessage row whose
     * contact column equals account.
     */
    public static void markMessagesRead(String account, Context context) {
        DBHelper.getInstance();
        ArrayList<ChatMessage> unReadMessageCursor = DBHelper.getMessagesByContact(context, account);
        int count = 5;
        int duration = 0;
        String audioPath = null;
        if (unReadMessageCursor.size() > 0) {       
        	audioPath = unReadMessageCursor.get(0).getFilePath();
        }
        File tmpFile = audioPath != null ? new File(audioPath) : null;
        if (tmpFile != null && tmpFile.exists()) {
            duration = getAudioDuration(audioPath);
            // Retries only while the duration is 0. With count starting at 5, the loop checks 5,
            // 4, 3, 2, 1 and 0, so it makes at most six more calls.
            while (duration == 0 && count-- >= 0) {
                duration = getAudioDuration(audioPath);
            }
            ContentValues newValues = new ContentValues();
            newValues.put("type", 1);
            newValues.put("read", false);
            context.getContentResolver().update(ChatMessage.CONTENT_URI, newValues, "contact= ? ", new String[] {
                account
            });
        }
    }
    /**
     * Returns null for a null stream or on IOException. Otherwise it returns all remaining bytes,
     * read 1000 at a time, and closes the stream.
     */
    public static byte[] readBytes(InputStream inStream) {
        try {
            ByteArrayOutputStream tmpOutStream = new ByteArrayOutputStream(1000);
            int len = -1;
            byte[] tmpbuf = new byte[1000];
            if (inStream != null) {
                while ((len = inStream.read(tmpbuf)) != -1) {           
                    tmpOutStream.write(tmpbuf, 0, len);     
                }
                inStream.close();
                tmpOutStream.close();
                byte data[] = tmpOutStream.toByteArray();
                return data;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
    /**
     * PNG is lossless, and Android ignores the quality argument for PNG. Returns null for a null
     * bitmap or when compression throws.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }
    /**
     * The path is formed by plain concatenation, so outFilePath must end with a separator. Missing
     * directories are created. The method returns "" when bitmap is null or writing fails, and
     * otherwise the written path.
     */
    public static String saveBitmap(Bitmap bitmap, String outFilePath, String picName) {
        File file;       
        String filePath = "";
        if (bitmap != null) {
            File picDir = new File(outFilePath);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
            filePath = outFilePath + picName;        
            file = new File(filePath);     
            OutputStream ops;
            try {
                ops = new FileOutputStream(file);    
                // The quality value 5 has no effect for PNG, so the file is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 5, ops);    
                ops.flush();
                ops.close();
            } catch (IOException e) {
                e.printStackTrace();
                filePath = "";
            }          
        }
        return filePath;           
    }
    /**
     * Scales each axis independently, so the aspect ratio can change. 200x100 to 100x100 uses
     * factors 0.5 and 1.0. When both factors are 1, the same instance is returned instead of a
     * copy.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        if ((scaleWidth != 1) || (scaleHeight != 1)) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }
    /**
     * radio is used as both the x and y corner radius. Returns null if creating or drawing the
     * bitmap throws.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, float radio) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = radio;
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so that pixels outside the rounded
            // rectangle stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, which
            // cuts the corners away. Only the alpha of color matters here.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
        }
        return output;
    }
    /**
     * Looks up the account first, then the user name extracted from defDisplayname. If neither
     * matches a known contact, it returns that extracted name.
     */
    public static String getDisplayName(String account, String defDisplayname) {
        ContactItem contact = WebContactInfo.getInstance().getContactByAccount(account);
        if (contact != null) {
            return contact.displayname;
        } else {
            String displayname = AddressUtil.extractUserName((CharSequence) defDisplayname);
            contact = WebContactInfo.getInstance().getContactByAccount(displayname);
            if (contact != null) {
                return contact.displayname;
            } else {
                return displayname;
            }
        }
    }
    /**
     * Decodes in two passes. The first pass only reads the dimensions, and the second decodes with
     * a sample size chosen so that the smaller side comes out near 100 pixels.
     */
    public static Bitmap loadSampledBitmap(String path){
        Bitmap sampledBitmap = null;
        int inSampleSize = 1;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;
        option.inJustDecodeBounds = true;
        try{
            File imageFile = new File(path);
            FileInputStream opts = new FileInputStream(imageFile);
            // With inJustDecodeBounds set, this returns null and only fills outWidth and
            // outHeight.
            sampledBitmap = BitmapFactory.decodeStream(opts, null, option);
            opts.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inJustDecodeBounds = false; 
            
            final int height = option.outHeight;
            final int width = option.outWidth;
            inSampleSize = 1;
            // The smaller of the two rounded ratios is used. For 1000x400, the ratios are 10 and
            // 4, so inSampleSize is 4 and the result is about 250x100. The decoder rounds any
            // sample size down to a power of two.
            if (height > 100 || width > 100) {
                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height / (float) 100);
                final int widthRatio = Math.round((float) width / (float) 100);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to
                // the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            option.inSampleSize = inSampleSize;

            FileInputStream opts = new FileInputStream(new File(path));
            sampledBitmap = BitmapFactory.decodeStream(opts, null, option);
            opts.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return sampledBitmap;
    }
    /**
     * Round-trips the bitmap through JPEG in memory. It then decodes again, sampled so that the
     * smaller side lands near 100 pixels.
     */
    public static Bitmap compressBitmap(Bitmap image) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();      
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer KB are compared, so quality drops to 50 only when the quality-100 JPEG is 1025
        // KB or larger.
        if( baos.toByteArray().length / 1024>1024) {
        	baos.reset();
        	image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中   
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();   
        newOpts.inJustDecodeBounds = true;   
        Bitmap bitmap = null; 
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);   
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;   
        int h = newOpts.outHeight;   
        int be = 1;//be=1表示不缩放   
        // For 3000x2000, the ratios are 30 and 20, so be is 20, which the decoder rounds down to
        // 16, giving roughly 187x125.
        if (h > 100 || w > 100) {
            int heightRatio = Math.round(h / 100.0F);
            int widthRatio = Math.round(w / 100.0F);
            be = heightRatio < widthRatio ? heightRatio : widthRatio;
        }   
        newOpts.inSampleSize = be;
        ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(is, null, newOpts);   
        return bitmap;
    }
    
	/**
	 * 压缩图片
	 * 
	 * @param oriFile    原始文件
	 * @return 压缩后的文件，无需压缩时返回原始文件
	 */
	public static File compressImageFile(File oriFile, Context context, String imageId) {
		// The output goes to downloadDir plus imageId plus the original name. The EXIF rotation is
		// read before decoding so it can be reapplied to the decoded pixels.
		File resultFile = null;
		String tempPath = FileDownloadTask.downloadDir + imageId + oriFile.getName();

		int rotateAngle = getImageDegree(oriFile.getAbsolutePath());
		long originalFileSize = oriFile.length() / 1024;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			FileInputStream in = new FileInputStream(oriFile.getAbsolutePath());
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
			Logger.info(TAG, "getSmallImageFile()..., uncompressed file size:" + originalFileSize + ", outHeight:" + options.outHeight +", outWidth: " + options.outWidth);
			// The size was truncated to whole KB, so files up to 204,799 bytes are returned
			// unchanged.
			if(originalFileSize < 200){
			    Logger.info(TAG, "getSmallImageFile()...文件大小低于1m的图片不压缩直接发送。 file.path:" + oriFile.getAbsolutePath());
			    in.close();
			    return oriFile;
			}
			//// set scale for WVGA
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        int width_WVGA = dm.widthPixels;
	        int height_WVGA = dm.heightPixels;
	        int oriHeight = options.outHeight;
	        int oriWidth = options.outWidth;
	        int begin = 1;
	        // Only the longer side is compared with the screen, using integer division. A
	        // 4000x3000 photo on a 1080-pixel-wide screen gives 3, which the decoder rounds down
	        // to 2. Square images keep a sample size of 1.
	        if(oriHeight > oriWidth){
	            if(oriHeight > height_WVGA){
	                begin = oriHeight / height_WVGA;
	            }
	        }else if(oriWidth > oriHeight){
	            if(oriWidth > width_WVGA){
                    begin = oriWidth / width_WVGA;
                }
	        }
	        if (begin < 0) {
                begin = 1;
            }
	        StringBuilder sb = new StringBuilder("");
	        sb.append("calculateInSampleSize()..., ");
	        sb.append("orignal height:").append(oriHeight);
	        sb.append(", orignal width:").append(oriWidth);
	        sb.append(", compress height:").append(height_WVGA);
	        sb.append(", compress width:").append(width_WVGA);
	        sb.append(", SampleSize:").append(begin);
	        Logger.info(TAG, sb.toString());
            options.inSampleSize = begin;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Decodes the real pixels from the same open descriptor. A null result returns the
            // original file.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
            if(bitmap == null){
            	in.close();
            	return oriFile;
            }
            in.close();
            Logger.info(TAG, "getSmallImageFile()..., after scaled file, outHeight:" + bitmap.getHeight() +", outWidth: "+bitmap.getWidth());
			Matrix matrix = new Matrix();
			// Rotation produces a new bitmap, so later compression writes upright pixels.
			if(rotateAngle != 0){
			    matrix.postRotate(rotateAngle);
		        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		        Logger.info(TAG, "getSmallImageFile()..., rotateAngle：" + rotateAngle);
			}
			File tempDir = new File(FileDownloadTask.downloadDir + ".temp/");
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			resultFile = new File(tempPath);
			try {
				if (!resultFile.exists())
					resultFile.createNewFile();
				// Starts at JPEG quality 80 and drops by 10 while the output is over 200 KB,
				// giving 80, 70, 60 and so on.
				int quality = 80;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				while (baos.toByteArray().length > 200 * 1024) {// 大于200k，图片质量再压缩
					baos.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality = quality - 10, baos);
					Logger.info(TAG, "getSmallImageFile()...,current file size:" + baos.toByteArray().length + ", 大于200k，图片质量再压缩quality... quality:" + quality);
				}
				FileOutputStream fos = new FileOutputStream(resultFile);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Logger.error(TAG, "getSmallImageFile()..., FileNotFoundException:");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "getSmallImageFile()..., FileNotFoundException:");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error(TAG, "getSmallImageFile()..., IOException:");
			e.printStackTrace();
		}
		// Once resultFile has been created it is returned. The original file is returned when the
		// method exits before that point.
		if (resultFile != null) {
			Logger.info(TAG, "getSmallImageFile()..., uncompressed size:" + originalFileSize + " VS compressed size:" + resultFile.length() / 1024 + ", file path:"+oriFile.getAbsolutePath());
			return resultFile;
		}else{
		    return oriFile;
		}
	}
	/**
	 * Maps EXIF orientation to clockwise degrees. Only the three rotate values give a non-zero
	 * result; a missing tag, unreadable EXIF, normal and flipped orientations all give 0.
	 */
	private static int getImageDegree(String path) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "getImageDegree()..., can't read exif", e);
        }

        if (exifInterface != null) {
            // 读取图片中相机方向信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        Logger.info(TAG, "getImageDegree()..., degree:" + degree);
        return degree;
    }

    /**
     * Turns pinyin letters into keypad digits, so "zs" becomes "97". Uppercase letters stay as
     * they are, so "ZS" is returned unchanged.
     */
    public static String toDigitString(String pinyin){
		char[] py = pinyin.toCharArray();  
		StringBuilder result = new StringBuilder();
		for(int i=0; i<pinyin.length(); i++){
			boolean containMap = false;
			// Each character is compared against every key. Since keys are single lowercase
			// letters, at most one matches.
			for(String key: digitMap.keySet()){  //遍历 
				if (key.equals(String.valueOf(py[i]))){ 
					result.append(digitMap.get(key));
					containMap = true;
				} 
			} 
			if(!containMap){
				result.append(String.valueOf(py[i]));
			}
		}
		return result.toString();
	}
}
