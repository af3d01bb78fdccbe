/*
 * Loads network images with Glide, either into an ImageView or as a decoded bitmap, gated by a
 * saved image-loading mode. Each load method first drops the call for a null context or a
 * finishing Activity, then asks canLoadImg, which reads the mode through SPUtils and, in
 * Wi-Fi-only mode, checks the connection. Loads that go ahead cache the source data on disk and
 * report back through IGlideLoadListener with a GlideImg (bitmap plus size) or through Glide's
 * RequestListener. Static helpers pick placeholder resources from fixed arrays, randomly or by
 * string hash. Other helpers measure and clear Glide's caches, including an automatic clear on a
 * worker thread past size or free-space thresholds.
 */
package com.alnedex.core.imagedownload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.mata.R;

import java.io.File;
import java.util.Random;

/**
 * <p>
 * 图片加载接口工具类
 */
public class GlideImageLoader {

    /**
     * Preference key under which setLoadImgSetting writes and getLoadImgSetting reads the
     * image-loading mode, expected to be one of the three SETTING_IMG_LOAD_* values.
     */
    private static final String KEY_LOAD_IMG = "key_load_img";
    /**
     * Modes read by canLoadImg: AUTO allows loading, WIFI allows it only while Wi-Fi is connected,
     * NO blocks it; any other stored number falls through the switch and allows loading.
     */
    public static final int SETTING_IMG_LOAD_AUTO = 0;
    public static final int SETTING_IMG_LOAD_WIFI = 1;
    public static final int SETTING_IMG_LOAD_NO = 2;
    public static final int LOAD_LOC_IMG_ID = -1;
    /**
     * 1024 * 1024 * 200 = 209,715,200 bytes (200 MiB); autoClearImgCache clears the disk cache
     * once the measured cache size exceeds this.
     */
    private static final int MAX_AUTO_CACHE = 1024 * 1024 * 200;

    /**
     * Created on the first getInstance call and dropped by relase, so the next getInstance builds
     * a fresh object.
     */
    private static GlideImageLoader instance;
    /**
     * Five entries picked by index modulo the array length, so changing the count changes which
     * resource a given string hashes to.
     */
    private static int[] defaultImgIds = new int[]{
            R.drawable.common_img_default0, R.drawable.common_img_default1, R.drawable.common_img_default2, R.drawable.common_img_default3, R.drawable.common_img_default4
    };
    private static int[] defaultBigImgIds = new int[]{
            R.drawable.common_img_big_default0, R.drawable.common_img_big_default1, R.drawable.common_img_big_default2, R.drawable.common_img_big_default3,
            R.drawable.common_img_big_default4
    };
    /**
     * Read by getPlaceholderColor, which reduces its argument modulo this length.
     */
    private static int[] defaultImgColor = new int[]{
            R.color.background_color1, R.color.background_color2, R.color.background_color3, R.color.background_color4, R.color.background_color5
    };

    /**
     * Sentinel values for the placeholder argument of the nine-argument loadImage: NORMAL and BIG
     * are swapped for a random resource from defaultImgIds or defaultBigImgIds, NONE shows
     * nothing, and any other value is used as a drawable id.
     */
    public interface Placeholder {
        int NONE = 0;
        int NORMAL = -1;
        int BIG = -2;
    }

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    public static void relase() {
        instance = null;
    }

    private GlideImageLoader() {

    }

    /**
     * Only warms the disk cache, with no view; the application context ties the request to the app
     * rather than to one screen, and SOURCE matches the strategy the load methods use.
     */
    public static void preload(Context context, String url, Priority priority) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Glide.with(context.getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(priority).preload();
        }
    }

    /**
     * 显示缩略图
     *
     * @param context           上下文content
     * @param iv                ImageView
     * @param thumbUrl          缩略图uil
     * @param placeholdResId    占位
     * @param glideLoadListener 加载监听
     */
    public void loadImage(Context context, ImageView iv, String thumbUrl, int placeholdResId, final IGlideLoadListener glideLoadListener) {
        // Thumbnail defaults: no error image, centerCrop, obey the saved mode, memory cache
        // allowed.
        loadImage(context, iv, thumbUrl, placeholdResId, 0, true, false, true, glideLoadListener);
    }

    /**
     * 无视大小图限制，无条件加载
     * 显示缩略图
     *
     * @param context           上下文content
     * @param iv                ImageView
     * @param thumbUrl          缩略图uil
     * @param placeholdResId    占位
     * @param glideLoadListener 加载监听
     */
    public void loadImageNoLimit(Context context, ImageView iv, String thumbUrl, int placeholdResId, final IGlideLoadListener glideLoadListener) {
        // Same defaults as loadImage except forcePic is true, so the saved mode and Wi-Fi state
        // are ignored.
        loadImage(context, iv, thumbUrl, placeholdResId, 0, true, true, true, glideLoadListener);
    }

    /**
     * @param context           context
     * @param iv                ImageView
     * @param thumbUrl          缩略图url
     * @param placeholdResId    占位，-1为普通占位图ID，-2为大图占位ID，0为不显示，其它指定图片ID
     * @param errorId           加载失败时的图片
     * @param useThumb          true:显示缩略图，false:显示大图
     * @param forcePic          true表示图片会进行加载， false表示图片根据图片模式设置进行加载
     * @param allowMemoryCache  是否使用缓存
     * @param glideLoadListener 加载结果监听
     */
    public void loadImage(Context context, ImageView iv, String thumbUrl, int placeholdResId, int errorId, boolean useThumb, boolean forcePic, boolean allowMemoryCache, final IGlideLoadListener glideLoadListener) {
        if (context == null || iv == null) {
            return;
        }
        // A finishing Activity gets no request at all, not even the placeholder.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Sentinels are resolved before either branch, so the blocked branch and the error path
        // also see a real id, e.g. -2 becomes one of the five big defaults.
        if (Placeholder.NORMAL == placeholdResId) {
            placeholdResId = getNormalPlaceholder();
        } else if (Placeholder.BIG == placeholdResId) {
            placeholdResId = getBigPlaceholder();
        }
        // forcePic short-circuits, so the preference is read only when the caller does not force
        // the load.
        if (forcePic || canLoadImg(context)) {
            DrawableRequestBuilder requestBuilder;
            // If Glide.with or load throws, the placeholder is shown directly and
            // glideLoadListener is not called on this path.
            try {
                DrawableTypeRequest<String> request = Glide.with(context).load(thumbUrl);
                if (useThumb) {
                    requestBuilder = request.centerCrop();
                } else {
                    requestBuilder = request.fitCenter();
                }
            } catch (Exception e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
                if (placeholdResId != 0) {
                    iv.setImageResource(placeholdResId);
                }
                return;
            }
            if (placeholdResId != 0) {
                requestBuilder.placeholder(placeholdResId);  //占位图
            }
            if (errorId != 0) {
                requestBuilder.error(errorId);  //加载错误图片
            }
            if (!allowMemoryCache) {
                requestBuilder.skipMemoryCache(true);//禁止缓存
            }
            requestBuilder.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b) {
                    if (glideLoadListener != null) {
                        //加载图片流程结束，无论成功或失败
                        glideLoadListener.onLoadFinish(null);
                    }
                    // Returning false lets Glide still apply the error drawable to the ImageView;
                    // the listener only observes.
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b, boolean b2) {
                    // img stays null when the resource is not a GlideBitmapDrawable, so a null argument in
                    // onLoadFinish does not always mean failure.
                    GlideImg img = null;
                    if (model instanceof GlideBitmapDrawable) {
                        img = new GlideImg();
                        img.bitmap = ((GlideBitmapDrawable) model).getBitmap();
                        img.width = model.getIntrinsicWidth();
                        img.height = model.getIntrinsicHeight();
                    }
                    if (glideLoadListener != null) {
                        //加载图片流程结束，无论成功或失败
                        glideLoadListener.onLoadFinish(img);
                    }
                    return false;
                }
            });
            // SOURCE keeps the downloaded original on disk, so centerCrop and fitCenter loads of
            // the same URL reuse it.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
        } else {
            // When the mode blocks loading, only the placeholder is set and glideLoadListener is
            // never called.
            if (placeholdResId != 0) {
                iv.setImageResource(placeholdResId);
            }
        }
    }

    /**
     * 加载原始图片
     *
     * @param context         上下文context
     * @param iv              ImageView
     * @param oUrl            原始url
     * @param placeholdResId  占位图，大于0时为图片id
     * @param errorResId      加载失败时的图片
     * @param forcePic        是否强制显示图片
     * @param requestListener 加载监听
     */
    public static void loadOriginImage(Context context, final ImageView iv, String oUrl, int placeholdResId, int errorResId, boolean forcePic, final com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> requestListener) {
        if (context == null || iv == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (forcePic || canLoadImg(context)) {
            DrawableTypeRequest<String> request = null;
            try {
                request = Glide.with(context).load(oUrl);
            } catch (IllegalArgumentException e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
            }
            if (request != null) {
                // Only positive ids count here; Placeholder.NORMAL and BIG are not translated, so
                // -1 or -2 give no placeholder.
                if (placeholdResId > 0) {
                    request.placeholder(placeholdResId);
                }
                if (errorResId > 0) {
                    request.error(errorResId);
                }
                request.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b) {
                        // FIT_XY is set before forwarding, so the error drawable stretches to fill
                        // the view.
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (requestListener != null) {
                            requestListener.onException(e, s, target, b);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b, boolean b2) {
                        if (requestListener != null) {
                            // The delegate's result passes through; if it returns true Glide does
                            // not set the image into iv, leaving that to the caller.
                            return requestListener.onResourceReady(model, s, target, b, b2);
                        }
                        return false;
                    }
                });
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
            }
        } else {
            // Blocked branch: the error image is set after the placeholder, so it wins when both
            // ids are positive.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (placeholdResId > 0) {
                iv.setImageResource(placeholdResId);
            }
            if (errorResId > 0) {
                iv.setImageResource(errorResId);
            }
            if (requestListener != null) {
                // Reports the blocked load as a failure with a synthetic exception, a null target
                // and isFirstResource true, so callers treat it through their normal failure path.
                requestListener.onException(new Exception("Is text only mode"), oUrl, null, true);
            }
        }
    }

    /**
     * Decodes the URL to a Bitmap without a view and hands it over wrapped in a GlideImg; nothing
     * happens when the mode blocks loading.
     */
    public void loadAdImage(Context context, String thumbUrl, final IGlideLoadListener glideLoadListener) {
        if (context == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            LogFactory.createLog().i("context isFinishing !!!");
            return;
        }
        if (canLoadImg(context)) {
            try {
                // The custom transcoder turns Glide's Bitmap resource into a GlideImg carrying the
                // bitmap and its pixel size, so the target receives width and height with the
                // image.
                Glide.with(context).load(thumbUrl).asBitmap().transcode(new com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Bitmap, GlideImg>() {
                    @Override
                    public com.bumptech.glide.load.engine.Resource<GlideImg> transcode(com.bumptech.glide.load.engine.Resource<Bitmap> toTranscode) {
                        Bitmap bitmap = toTranscode.get();
                        GlideImg img = new GlideImg();
                        img.width = bitmap.getWidth();
                        img.height = bitmap.getHeight();
                        img.bitmap = bitmap;
                        return new com.bumptech.glide.load.resource.SimpleResource<>(img);
                    }

                    @Override
                    public String getId() {
                        // Glide folds the transcoder id into its cache key; the class name is the
                        // same on every call, so repeated loads share cached results.
                        return getClass().getName();
                    }
                }, GlideImg.class).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideImg>() {
                    @Override
                    public void onResourceReady(final GlideImg img, com.bumptech.glide.request.animation.GlideAnimation<? super GlideImg> glideAnimation) {
                        // glideLoadListener is used without a null check, so callers must pass
                        // one; only a successful load reaches it, since this SimpleTarget does not
                        // override onLoadFailed.
                        glideLoadListener.onLoadFinish(img);
                    }
                });
            } catch (IllegalArgumentException e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
            }
        }
    }

    /**
     * Full-size variant of loadAdImage that also reports failures through requestListener;
     * glideLoadListener must be non-null because success calls it unchecked.
     */
    public void loadDetailImage(Context context, final String bigImUrl, final IGlideLoadListener glideLoadListener, final com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> requestListener) {
        if (context == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            LogFactory.createLog().i("context isFinishing !!!");
            return;
        }
        if (canLoadImg(context)) {
            DrawableTypeRequest<String> request = null;
            try {
                request = Glide.with(context).load(bigImUrl);
            } catch (IllegalArgumentException e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
            }
            if (request != null) {
                request.listener(requestListener);
                request.asBitmap().transcode(new com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Bitmap, GlideImg>() {
                    @Override
                    public com.bumptech.glide.load.engine.Resource<GlideImg> transcode(com.bumptech.glide.load.engine.Resource<Bitmap> toTranscode) {
                        Bitmap bitmap = toTranscode.get();
                        GlideImg img = new GlideImg();
                        img.width = bitmap.getWidth();
                        img.height = bitmap.getHeight();
                        img.bitmap = bitmap;
                        return new com.bumptech.glide.load.resource.SimpleResource<>(img);
                    }

                    @Override
                    public String getId() {
                        return getClass().getName();
                    }
                }, GlideImg.class).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideImg>() {
                    @Override
                    public void onResourceReady(GlideImg img, com.bumptech.glide.request.animation.GlideAnimation<? super GlideImg> glideAnimation) {
                        glideLoadListener.onLoadFinish(img);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Failure is forwarded with bigImUrl as the model, a null target and
                        // isFirstResource true, since no view target exists here.
                        super.onLoadFailed(e, errorDrawable);
                        if (requestListener != null) {
                            requestListener.onException(e, bigImUrl, null, true);
                        }
                    }
                });
            }
        }
    }

    public static int getNormalPlaceholder() {
        // nextInt(100) gives 0..99 and % 5 gives 0..4; the int overload then applies abs and
        // modulo again, which leaves such a value unchanged.
        int rand = new Random().nextInt(100) % defaultImgIds.length;
        return getNormalPlaceholder(rand);
    }

    public static int getNormalPlaceholder(String str) {
        if (str == null) {
            return getNormalPlaceholder();
        } else {
            // Hashing makes the choice stable: the same string maps to the same placeholder on
            // every call.
            int hashCode = str.hashCode();
            return getNormalPlaceholder(hashCode);
        }
    }

    public static int getNormalPlaceholder(int rand) {
        // Example: a hash of -7 becomes 7, and 7 % 5 = 2 selects common_img_default2.
        rand = Math.abs(rand) % defaultImgIds.length;
        return defaultImgIds[rand];
    }

    public static int getBigPlaceholder() {
        // Same scheme as getNormalPlaceholder, over the five big defaults.
        int rand = new Random().nextInt(100) % defaultBigImgIds.length;
        return getBigPlaceholder(rand);
    }

    public static int getBigPlaceholder(String str) {
        if (str == null) {
            return getBigPlaceholder();
        } else {
            int hashCode = str.hashCode();
            return getBigPlaceholder(hashCode);
        }
    }

    public static int getBigPlaceholder(int rand) {
        // Example: 12 gives 12 % 5 = 2, selecting common_img_big_default2.
        rand = Math.abs(rand) % defaultBigImgIds.length;
        return defaultBigImgIds[rand];
    }

    public static int getPlaceholderColor(int rand) {
        // Example: rand 7 gives 7 % 5 = 2, selecting background_color3.
        rand = rand % defaultImgColor.length;
        return defaultImgColor[rand];
    }

    public static boolean canLoadImg(Context context) {
        boolean loadPic = true;
        // The setting is read on every call, so a change from setLoadImgSetting applies to the
        // next load.
        switch (getLoadImgSetting(context)) {
            case SETTING_IMG_LOAD_WIFI:
                loadPic = NetWorkUtil.isWifiConnected(context);
                break;
            case SETTING_IMG_LOAD_NO:
                loadPic = false;
                break;
        }
        return loadPic;
    }

    public static long getImgCacheSize(Context context) {
        long rst = 0;
        try {
            // First part of the total: Glide's photo cache directory.
            rst = FileUtil.getFileSize(Glide.getPhotoCacheDir(context));
            File imgCacheFile = context.getExternalCacheDir();
            if (imgCacheFile != null) {
                // Adds the image_manager_disk_cache folder under the external cache directory when
                // that directory exists.
                rst += FileUtil.getFileSize(new File(imgCacheFile, "image_manager_disk_cache"));
            }
        } catch (Exception e) {
            // Errors are only printed; the method returns whatever was summed before the failure,
            // or 0.
            e.printStackTrace();
        }
        return rst;
    }

    public static void autoClearImgCache(final Context context) {
        // Runs on a new thread because measuring folders is file work and Glide's clearDiskCache
        // must be called off the main thread.
        new Thread() {
            public void run() {
                long cacheSize = getImgCacheSize(context);
                final long freeSpace = SDCardUtils.getSdcardUsableSpace();
                // Clears when the cache exceeds 200 MiB or free space is positive but under
                // 52,428,800 bytes (50 MiB); e.g. a 150 MiB cache with 30 MiB free clears, while a
                // zero free-space reading alone does not.
                if (cacheSize > MAX_AUTO_CACHE || (freeSpace > 0 && freeSpace < 50 * 1024 * 1024)) {
                    try {
                        Glide.get(context).clearDiskCache();
                    } catch (IllegalArgumentException e) {
                        LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
                    }
                }
            }
        }.start();
    }

    public static void deleteImgCache(Context context) {
        // Runs on the caller's thread, and Glide requires a background thread for clearDiskCache,
        // so callers must not use the main thread.
        Glide.get(context).clearDiskCache();
    }

    public static void clearMemory(Context context) {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(context).clearMemory();
    }

    public static void setLoadImgSetting(Context context, int val) {
        SPUtils.put(context, KEY_LOAD_IMG, val);
    }

    public static int getLoadImgSetting(Context context) {
        // Defaults to SETTING_IMG_LOAD_AUTO when nothing is stored; the cast expects an Integer
        // back for the int default.
        return (int) SPUtils.get(context, KEY_LOAD_IMG, SETTING_IMG_LOAD_AUTO);
    }

    /**
     * A non-static inner class needs an enclosing GlideImageLoader, so it is created only inside
     * instance methods; the fields are copied from the decoded Bitmap or drawable.
     */
    public class GlideImg {
        public Bitmap bitmap;
        public int width;
        public int height;
    }

    public interface IGlideLoadListener {
        /**
         * Receives null from loadImage both on failure and when the loaded drawable is not a
         * GlideBitmapDrawable.
         */
        void onLoadFinish(GlideImg e);
    }
}
