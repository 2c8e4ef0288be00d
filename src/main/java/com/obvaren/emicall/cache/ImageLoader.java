/*
 * Loads thumbnails and icons into ImageViews from many kinds of source (local files, APKs, message
 * attachments, contacts, bundled drawables, remote URLs) and keeps decoded bitmaps in a
 * process-wide LRU memory cache. displayImage records each request per view in imageViews, then
 * either shows a cached bitmap at once or queues a BitmapLoadTask on a five-thread pool. That task
 * picks a decoding path in loadBitmap by the type string, caches the result, and posts a
 * BitmapDisplayTask to the view's Activity UI thread. isViewReused runs before the load, after the
 * load and again on the UI thread, so a view that was rebound to another request never gets a
 * stale bitmap. The single instance comes from getInstance, and setContext must be called before
 * images are requested.
 */
package com.obvaren.emicall.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.HttpDownloader;
import com.obvaren.emicall.filemanager.ApkUtils;
import com.obvaren.emicall.filemanager.FileEntry;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ImageSize;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.utils.CursorUtil;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.ServerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader
{
    private static String logTag = "ImageLoader";
    /**
     * Target edge in pixels passed to decodeSampledFile when check-in photos are read from disk.
     */
    private final static int maxSize = 480;
    /**
     * Created lazily by getInstance and shared by every caller, so memoryCache, imageViews and the
     * pool are process-wide.
     */
    private static ImageLoader instance = null;

    /**
     * Stays null until setContext; displayImage and many loadBitmap branches read resources and
     * display metrics through it.
     */
    private Context context;
    /**
     * Keys are type + ":" + url, with prefix inserted before url in the contact cases tested by
     * getCachedBitmap and BitmapLoadTask.run; only BitmapLoadTask puts entries here.
     */
    private LruCache<String, Bitmap> memoryCache = null;
    /**
     * Newest request key (type:url) per view. The keys are weak, so discarded views can be
     * collected. The map is synchronized because pool threads read it while the UI thread writes
     * it.
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Bounds for the drawable decode, where zero means unset. loadBitmap clamps them to at most
     * 600 and 800 and writes the clamped values back, so the clamp persists across calls and every
     * pool thread shares it.
     */
    int maxWidth = 0;
    int maxHeight = 0;

    /**
     * At most five loads run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executor;

    private ImageLoader()
    {
        // 初始化2M的内存缓存
        memoryCache = new LruCache<String, Bitmap>(2048)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Bytes per row times rows, in KB. A 100x100 ARGB_8888 bitmap gives 400 * 100 /
                // 1024 = 39, so about 52 of them fit.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Synchronized so two threads calling at the same moment cannot create two loaders with
     * separate caches and pools.
     */
    public synchronized static ImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Call before displayImage. With a null context even a cached bitmap is sent to the pool, and
     * most loadBitmap branches need the context's resources.
     */
    public final void setContext(Context context)
    {
        this.context = context;
    }

    public final void displayImage(String url, ImageView imageView, String type)
    {
        // Passes an empty prefix, so the contact-style cache key reduces to type:url.
        this.displayImage("", url, imageView, type);
    }

    public final void displayImage(String prefix,
            String url,
            ImageView imageView,
            String type)
    {
        // Recorded before any lookup so the newest request wins: a task still running for an
        // earlier url on this view finds a different key in isViewReused and discards its result.
        // The prefix is not part of this key.
        imageViews.put(imageView, type + ":" + url);

        Bitmap bitmap = getCachedBitmap(prefix, url, type);

        // A hit is applied synchronously on the calling thread, which therefore has to be the UI
        // thread. A miss, or no context yet, moves the work to the pool.
        if (bitmap != null && context != null)
        {
            // 1，取出当前activity的密度
            DisplayMetrics dm = new DisplayMetrics();
            // 2，取出应用程序上下文
            Context appcontext = context.getApplicationContext();
            dm = appcontext.getResources().getDisplayMetrics();
            Logger.info(logTag, "Load Image density:" + dm.density);

            // 3.设置给定位图的目标密度。(此方法不执行图像重新缩放。)
            bitmap.setDensity(dm.densityDpi);

            imageView.setImageBitmap(bitmap);
        }
        else
        {
            Logger.info(logTag, "Load Image from queuePhoto:" + url);
            // Until BitmapDisplayTask runs, the view keeps whatever it showed before; nothing is
            // cleared here.
            PhotoToLoad photo = new PhotoToLoad(prefix, url, imageView, type);
            executor.submit(new BitmapLoadTask(photo));
        }
    }

    public final Bitmap getCachedBitmap(String prefix, String url, String type)
    {
        Bitmap bitmap = null;
        // Must build the same key format that BitmapLoadTask.run writes; if the two differ, every
        // lookup misses and each display reloads.
        if (type == "web contact" || type == "local contact")
        {
            bitmap = memoryCache.get(type + ":" + prefix + url);
        }
        else
        {
            bitmap = memoryCache.get(type + ":" + url);
        }
        return bitmap;
    }

    /**
     * Runs on a pool thread and picks the source by type. It returns null when no branch matches
     * or the branch finds nothing. The drawable branch returns from inside its try so that the
     * finally can close the stream.
     */
    private Bitmap loadBitmap(String prefix, String url, String type)
    {
        Bitmap bitmap = null;

        Logger.info(logTag, "getBitmap(),, url:" + url);
        Logger.info(logTag, "getBitmap(),, type:" + type);

        // The icon drawable is cast to BitmapDrawable, so an icon of another drawable class throws
        // ClassCastException on the worker thread.
        if (type.equals("application/vnd.android.package-archive"))
        {// 如果是apk文件
            Drawable apkIcon = ApkUtils.getApkIcon(context, url);
            bitmap = ((BitmapDrawable) apkIcon).getBitmap();

        }
        else if (type.equals("image/*"))
        {// 如果是图片文件
            // A missing file leaves bitmap null before createRoundedThumbnail; an existing one is
            // decoded near 100 pixels and then scaled to a square sized by the screen.
            File imgFile = new File(url);
            if (imgFile.exists())
            {
                bitmap = decodeFile(imgFile);
            }

            bitmap = createRoundedThumbnail(bitmap, context);
        }
        else if (type.equals("message"))
        {
            {
                // The mime type is worked out from the file name alone. Each attachment becomes a
                // decoded image, a video frame, or a file-type icon scaled to 100x100.
                File tempFile = new File(url);

                if (FileMimeHelper.getMimeType(tempFile.getName()).equals("image/*"))
                {
                    Logger.info(logTag,
                            "getBitmap(), " + "getMIMEType: " + "TYPE_IMG"
                                    + ", " + "url:" + url);
                    // Images are returned without rounding; only the non-image kinds below pass
                    // through createRoundedThumbnail.
                    bitmap = decodeFile(tempFile);
                }
                else
                {
                    if (FileMimeHelper.getMimeType(tempFile.getName()).equals("video/*"))
                    {
                        Logger.info(logTag,
                                "getBitmap(), " + "getMIMEType: "
                                        + "TYPE_VIDEO" + ", " + "url:" + url);

                        // A saved frame is looked for beside the video: /x/clip.mp4 gives
                        // /x/clip_thumbnail. replace removes every ".mp4" in the path, not only
                        // the suffix.
                        String fileTemp = url.replace(".mp4", "");
                        File bitmapFile = new File(fileTemp + "_thumbnail");
                        // decodeFile returns null for a missing thumbnail file, and that null
                        // triggers the frame extraction below.
                        bitmap = decodeFile(bitmapFile);
                        if (bitmap == null)
                        {
                            bitmap = MimeTypes.getVideoThumbnail(url);
                        }
                    }
                    else if (FileMimeHelper.getMimeType(tempFile.getName())
                            .equals("application/msword"))
                    {
                        Logger.info(logTag, "getBitmap(), " + "getMIMEType: "
                                + "word" + ", " + "url:" + url);
                        bitmap = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.word);
                        bitmap = FileUtils.scaleBitmap(bitmap, 100, 100);
                    }
                    else if (FileMimeHelper.getMimeType(tempFile.getName())
                            .equals("application/pdf"))
                    {
                        Logger.info(logTag, "getBitmap(), " + "getMIMEType: "
                                + "pdf" + ", " + "url:" + url);
                        bitmap = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.pdf);
                        bitmap = FileUtils.scaleBitmap(bitmap, 100, 100);
                    }
                    else
                    {
                        Logger.info(logTag, "getBitmap(), " + "getMIMEType: "
                                + "txt" + ", " + "url:" + url);
                        // Any other name gets the icon that FileEntry picks for it, decoded from
                        // that resource id.
                        FileEntry file = new FileEntry();
                        file.Name = tempFile.getName();
                        int f = file.getIconResourceId();
                        bitmap = BitmapFactory.decodeResource(context
                                .getResources(), f);
                        bitmap = FileUtils.scaleBitmap(bitmap, 100, 100);
                    }
                    // Every non-image attachment, video frames included, is scaled and rounded
                    // here.
                    bitmap = createRoundedThumbnail(bitmap, context);
                }
            }
        }
        else if (type.equals("web contact"))
        {
            // 处理通讯录中的联系人
            ContactItem contact = WebContactInfo.getInstance().getContactById(
                    prefix, Integer.parseInt(url));
            // url must hold a decimal id because Integer.parseInt above parses it. A contact that
            // is not found leaves bitmap null, so nothing is cached or shown.
            if (contact != null)
                bitmap = FileUtils.loadContactImage(contact);
        }
        else if (type.equals("local contact"))
        {
            // 如果通讯录中没有联人系头像，则将本地头像显示出来
            bitmap = LocalContactDBHelper.getInstance().getContactImage(prefix,
                    Integer.parseInt(url), true, context, 2);
        }
        else if (type.equals("web contact_number"))
        { // 首页底部web通讯录

            // Fixed labels map to bundled icons. Any other url is treated as a number and looked
            // up in the contact cache.
            if (url.equals("会议通知"))
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.meeting_icon);
            }
            else if (url.equals("消息中心"))
            {
                // The icon for this label depends on which ServerUtils check passes first; a
                // default icon is used when none passes.
                if (ServerUtils.isJtlProvince(context))
                {
                    bitmap = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.wo_emicall_jtl);
                }
                else if (ServerUtils.isSzdjProvince(context))
                {
                    bitmap = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.wo_emicall_szdj);
                }
                else if (ServerUtils.isTzsyyProvince(context))
                {
                    bitmap = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.wo_emicall_tzsyy);
                }
                else
                {
                    bitmap = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.unicom_wo);
                }
            }
            else if ("feedback".equals(url))
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.helper_icon);
            }
            else if (url.equals("联通客服"))
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.unicom_service);
            }
            else if (url.equals("工资单"))
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.salary_icon);
            }
            else
            {
                Logger.info(logTag, "ImageLoader...." + ",url:" + url);
                // The start and end timestamps bracket the contact lookup so its cost shows in the
                // log.
                Logger.info(logTag, "startGetPhot:" + System.currentTimeMillis());
                ContactItem contact = CacheRegistry.ContactCache.getInstance()
                        .getContactByNumber(url);
                // Only contacts flagged hasImage are read from the database; any other contact
                // leaves bitmap null.
                if (contact != null && contact.hasImage)
                {
                    bitmap = LocalContactDBHelper.getInstance()
                            .getContactImage(contact, context, 2);
                }
                Logger.info(logTag, "endGetPhot:" + System.currentTimeMillis());
            }
        }

        else if (type.equals("remote_img"))
        {
            // 先下载到本地缓存目录，再从网络地址解码图片
            String saveImagePath = ExternalStoragePaths
                    .getExternalStoragePath()
                    + "EmiCall/record/"
                    + System.currentTimeMillis();

            // Each request saves under a new name stamped with the current time in milliseconds,
            // so repeated loads add files instead of reusing one.
            HttpDownloader httpDownloader = new HttpDownloader();
            httpDownloader.downloadFile(url, saveImagePath);
            bitmap = downloadBitmap(url);
        }
        else if (type.equals("checkin"))
        {
            // 需要设置缓存本地的地址
            // 先判断本地是否有这文件？先匹配图片名字，没有，再下载
            // 本地文件名取自URL中fn=之后的部分
            String[] url_spit = url.split("fn=");
            // For example, a url ending in ?fn=abc.jpg is stored as EmiCall/record/abc.jpg under
            // external storage. A url without fn= makes url_spit[1] throw
            // ArrayIndexOutOfBoundsException.
            String saveImageDir = ExternalStoragePaths
                    .getExternalStoragePath()
                    + "EmiCall/record/";
            String saveImagePath = ExternalStoragePaths
                    .getExternalStoragePath()
                    + "EmiCall/record/"
                    + url_spit[1];
            Logger.info(logTag, "path:" + saveImagePath);
            // Canonical paths are compared, so a name containing ../ that resolves outside the
            // record directory is never written there; such images are decoded straight from the
            // network instead.
            if (!isInsideDir(saveImageDir, saveImagePath))
            {
                bitmap = downloadBitmap(url);
            }
            else if (ImageLoader.fileExists(saveImagePath))
            {
                Logger.info(logTag, "photoExists");
                // A local copy exists, so no network request is made and the file is decoded at
                // reduced size against maxSize.
                bitmap = decodeSampledFile(saveImagePath, ImageLoader.maxSize,
                        ImageLoader.maxSize);
            }
            else
            {
                Logger.info(logTag, "photo not Exists");
                // Creates the record directory on first use so that downloadFile has somewhere to
                // write.
                File saveImageDirFile = new File(saveImageDir);
                if (!saveImageDirFile.exists())
                {
                    try
                    {
                        saveImageDirFile.mkdirs();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                HttpDownloader httpDownloader = new HttpDownloader();
                httpDownloader.downloadFile(url, saveImagePath);
                // If the download left no regular file at the path, the image is decoded directly
                // from the network instead.
                if (fileExists(saveImagePath))
                {

                    bitmap = decodeSampledFile(saveImagePath,
                            ImageLoader.maxSize, ImageLoader.maxSize);

                }
                else
                {
                    bitmap = downloadBitmap(url);
                }
            }
        }
        else if (type.equals("drawable")) // 从drawable中显示图片
        {
            // Treats url as a drawable resource name, reads its bounds, then decodes it a second
            // time with a sample size derived from maxWidth and maxHeight.
            InputStream imageStream = openDrawable(url);
            if (imageStream != null)
            {
                try
                {
                    BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                    // The bounds pass fills outWidth and outHeight without allocating pixels, but
                    // it consumes the stream.
                    decodingOptions.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(imageStream,
                            null,
                            decodingOptions);

                    // Default settings: rotation 0, not mirrored.
                    ImageSettings settings = new ImageSettings();
                    ImageInfo imageInfo = new ImageInfo(new ImageSize(
                            decodingOptions.outWidth,
                            decodingOptions.outHeight,
                            settings.rotation), settings);

                    ImageSize srcSize = imageInfo.size;

                    // Zero, or any value above the cap, becomes 600 for width and 800 for height.
                    maxWidth = maxWidth <= 600 && maxWidth != 0 ? maxWidth
                            : 600;
                    maxHeight = maxHeight <= 800 && maxHeight != 0 ? maxHeight
                            : 800;

                    // The bounds pass consumed the stream, so it is rewound or reopened before the
                    // full decode.
                    imageStream = resetStream(imageStream, url);
                    BitmapFactory.Options finalDecodingOptions = new BitmapFactory.Options();
                    finalDecodingOptions.inScaled = false;
                    finalDecodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    finalDecodingOptions.inDither = false;
                    finalDecodingOptions.inJustDecodeBounds = false;
                    finalDecodingOptions.inPurgeable = true;
                    finalDecodingOptions.inInputShareable = true;
                    finalDecodingOptions.inTempStorage = new byte[16 * 1024];

                    int scale = 1;

                    int imageWidth = srcSize.getWidth();
                    int imageHeight = srcSize.getHeight();

                    // The 1.2 factor lets images up to 20% beyond the bounds decode at full size.
                    // With the defaults the limits are 720x960, so 2000x1500 gives max(2.78,
                    // 1.56), which ceil turns into 3; anything within 720x960 gives 1.
                    scale = (int) Math.ceil(Math.max(
                            (double) imageWidth / (int) (maxWidth * 1.2),
                            (double) imageHeight / (int) (maxHeight * 1.2)));

                    finalDecodingOptions.inSampleSize = (int) (scale);

                    return BitmapFactory.decodeStream(imageStream,
                            null,
                            finalDecodingOptions);
                }
                finally
                {
                    // Closes whichever stream is current, including one reopened by resetStream,
                    // because imageStream was reassigned.
                    CursorUtil.closeQuietly(imageStream);
                }
            }
        }

        return bitmap;
    }

    /**
     * Looks up url as a drawable name in the application's package and opens that resource's raw
     * bytes.
     */
    private static InputStream openDrawable(String url)
    {
        EmiCallApplication app = EmiCallApplication.getInstance();

        int drawableId = app.getResources().getIdentifier(url,
                "drawable",
                app.getPackageName());
        return app.getResources().openRawResource(drawableId);

    }

    /**
     * Returns a stream at its start: it rewinds when mark is supported, and otherwise closes the
     * old stream and opens the drawable again.
     */
    private static InputStream resetStream(InputStream imageStream, String url)
    {
        if (imageStream.markSupported())
        {
            try
            {
                imageStream.reset();
                return imageStream;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        CursorUtil.closeQuietly(imageStream);

        imageStream = openDrawable(url);

        return imageStream;
    }

    /**
     * Both ratios are integer quotients and the smaller one is used. With a target of 480, a
     * 1920x1080 image gives 4 and 2, so inSampleSize is 2. RGB_565 stores two bytes per pixel
     * instead of four.
     */
    private static Bitmap decodeSampledFile(String saveImagePath,
            int reqWidth,
            int reqHeight)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saveImagePath, opts);
        float widthScale = opts.outWidth / reqWidth;
        float heightScale = opts.outHeight / reqHeight;
        int be = (int) Math.min(widthScale, heightScale);
        // An image smaller than the target gives 0 here, which falls back to 1, meaning full size.
        opts.inSampleSize = be > 0 ? be : 1;
        opts.inJustDecodeBounds = false;
        File imageFile = new File(saveImagePath);
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(fis,
                    null,
                    opts);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            CursorUtil.closeQuietly(fis);
        }

        return bitmap;
    }

    /**
     * Compares canonical forms. The appended separator stops a sibling such as record2 from
     * matching record, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * A directory with this name does not count as an existing file.
     */
    private static boolean fileExists(String saveImagePath)
    {
        File imageFile = new File(saveImagePath);
        if (imageFile.exists() && imageFile.isFile())
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole response into memory, reads the bounds, then decodes with a sample size
     * aimed at about 100 pixels.
     */
    private static Bitmap downloadBitmap(String filePath)
    {
        URL url;
        InputStream inputStream = null;
        try
        {
            url = new URL(filePath);
            inputStream = url.openConnection().getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try
        {
            byte[] data = readStream(inputStream);

            // Read only the bounds first
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int imageHeight = opts.outHeight;
            int imageWidth = opts.outWidth;
            // Downsample when larger than 100 pixels
            int sampleSize = 1;
            if (imageHeight > 100 || imageWidth > 100)
            {
                // For example, 400x250 gives widthRatio 4 and heightRatio round(2.5) = 3. The
                // smaller value, 3, is requested, which gives roughly 133x83.
                int heightRatio = Math.round(imageHeight / (float) 100);
                int widthRatio = Math.round(imageWidth / (float) 100);
                sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies the stream into a byte array in 1 KB chunks and closes the input, so the whole image
     * is held in memory at once.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException
    {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1)
        {
            baos.write(buffer, 0, len);
        }
        inputStream.close();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Picks a power-of-two sample size that keeps both sides at or above about 100 pixels. A
     * missing file yields null because FileNotFoundException is caught.
     */
    private static Bitmap decodeFile(File f)
    {
        Bitmap b = null;
        FileInputStream fis = null;
        try
        {
            // Get the dimensions of the bitmap
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            int IMAGE_MAX_SIZE = 100;
            // For example, 1000x800 steps to 500x400, 250x200 and 125x100, then stops because 62 <
            // 100, leaving scale at 8. Any side under 200 keeps scale at 1.
            while (true)
            {
                if (width_tmp / 2 < IMAGE_MAX_SIZE
                        || height_tmp / 2 < IMAGE_MAX_SIZE)
                {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // The first stream is closed and a second one is opened, because the bounds pass
            // consumed the first.
            CursorUtil.closeQuietly(fis);
            fis = new FileInputStream(f);
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeStream(fis, null, o2);
        }
        catch (FileNotFoundException e)
        {
        }
        finally
        {
            CursorUtil.closeQuietly(fis);
        }
        return b;
    }

    /**
     * Checks if the queue photo was reused.
     */
    final boolean isViewReused(PhotoToLoad photoToLoad)
    {
        // Returns true when this load's result must be dropped. Both the imageViews key and, if
        // present, the view's own tag have to match the request.
        String tag = imageViews.get(photoToLoad.view);
        // imageViews holds only the newest request for the view; a missing entry also counts as
        // reused.
        if (tag == null || !tag.equals(photoToLoad.type + ":"
                + photoToLoad.url))
        {
            return true;
        }

        // 判断imageview返回的view容器里显示的是不是当前url,如果是返回的url和photoToLoad.url不一样，就认为view被重用
        boolean isReused = true;
        if (photoToLoad.view.getTag() != null)
        {
            // 当前显示的是web或local contact，对象是contactItem
            if (photoToLoad.view.getTag() instanceof ContactItem)
            {
                ContactItem contactItem = (ContactItem) photoToLoad.view
                        .getTag();
                // n_esnhead must equal prefix, and n_uid as a decimal string must equal url.
                if (contactItem.n_esnhead.equals(photoToLoad.prefix)
                        && String.valueOf(contactItem.n_uid).equals(photoToLoad.url))
                {
                    isReused = false;
                }
            }
            else
            {

                // A tag that is not a contact must equal the url string itself.
                if (photoToLoad.view.getTag().equals(photoToLoad.url))
                {
                    isReused = false;
                }
            }
        }
        else
        {
            // Without a tag, only the imageViews check above applies.
            isReused = false;
        }

        return isReused;
    }

    /**
     * Clear all cached bitmaps.
     */
    public final void clearCache()
    {
        // Only bitmaps are dropped. Queued tasks and imageViews entries remain, so pending loads
        // still run and refill the cache.
        memoryCache.evictAll();
    }

    /**
     * 回传一个圆滑矩形的bitmap
     */
    private static Bitmap createRoundedThumbnail(Bitmap bitmap, Context context)
    {
        // The square size follows screen height in pixels: above 800 gives 90, above 400 gives 60,
        // otherwise 40. A 1280-pixel-high screen gives 90x90. Corners are then rounded with radius
        // 5.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();

        int w = 40, h = 40;
        if (dm.heightPixels > 800)
            w = h = 90;
        else if (dm.heightPixels > 400)
            w = h = 60;
        bitmap = FileUtils.scaleBitmap(bitmap, w, h);
        bitmap = FileUtils.roundBitmapCorners(bitmap, 5.0F);

        return bitmap;
    }

    /**
     * Fixed defaults for the drawable decode; neither field can change after construction.
     */
    protected static final class ImageSettings
    {

        public final int rotation;
        public final boolean mirrored;

        protected ImageSettings()
        {
            this.rotation = 0;
            this.mirrored = false;
        }
    }

    /**
     * Pairs the bounds read from a drawable with its settings; loadBitmap reads only size.
     */
    protected static final class ImageInfo
    {
        public final ImageSize size;
        public final ImageSettings options;

        protected ImageInfo(ImageSize size, ImageSettings options)
        {
            this.size = size;
            this.options = options;
        }
    }

    /**
     * Photo struct.
     */
    private final class PhotoToLoad
    {
        /**
         * One request as given to displayImage. Fields are set once, then read by pool and UI
         * threads.
         */
        public String prefix;
        public String url;
        public String type;
        public ImageView view;

        public PhotoToLoad(String prefix,
                String url,
                ImageView imageToView,
                String type)
        {
            this.prefix = prefix;
            this.url = url;
            this.view = imageToView;
            this.type = type;
        }
    }

    /**
     * Handles a cache miss on the pool side: it loads, caches, then hands the bitmap to the UI
     * thread.
     */
    final class BitmapLoadTask implements Runnable
    {
        PhotoToLoad photo;

        BitmapLoadTask(PhotoToLoad photoToLoad)
        {
            this.photo = photoToLoad;
        }

        @Override
        public final void run()
        {
            // Skips the decode entirely if the view was rebound while this task waited in the
            // queue.
            if (isViewReused(photo))
            {
                return;
            }

            Bitmap bitmap = loadBitmap(photo.prefix, photo.url, photo.type);
            if (bitmap != null)
            {
                // Uses the same key rule as getCachedBitmap. The bitmap is cached even if the view
                // turns out to be reused below, so a later request can hit.
                if (photo.type == "web contact" || photo.type == "local contact")
                {
                    memoryCache.put(photo.type + ":" + photo.prefix
                            + photo.url, bitmap);
                }
                else
                {
                    memoryCache.put(photo.type + ":" + photo.url, bitmap);
                }
            }
            else
            {
                // A null result is neither cached nor shown, so the next displayImage for the same
                // request loads again.
                return;

            }

            // Checked again because loading can be slow, and the view may have been rebound in the
            // meantime.
            if (isViewReused(photo))
            {
                return;
            }

            BitmapDisplayTask bdt = new BitmapDisplayTask(bitmap, photo);
            // The view's context must be an Activity; any other Context type throws
            // ClassCastException here.
            Activity activity = (Activity) photo.view.getContext();
            activity.runOnUiThread(bdt);
        }
    }

    /**
     * Display bitmap in the UI thread
     */
    final class BitmapDisplayTask implements Runnable
    {
        Bitmap bitmap;
        /**
         * Same request object as the BitmapLoadTask that posted this task.
         */
        PhotoToLoad photo;

        public BitmapDisplayTask(Bitmap b, PhotoToLoad p)
        {
            bitmap = b;
            photo = p;
        }

        @Override
        public final void run()
        {
            // Final check on the UI thread, because displayImage may have rebound the view after
            // the pool task posted this.
            if (isViewReused(photo))
                return;

            if (bitmap != null)
            {
                // 设置给定位图的目标密度。(此方法不执行图像重新缩放。)
                bitmap.setDensity(photo.view.getResources().getDisplayMetrics().densityDpi);
                photo.view.setImageBitmap(bitmap);
            }
        }
    }

}
