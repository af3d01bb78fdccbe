package com.alnedex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ImageUtils {

    /** 缩略图的目标宽度（像素） */
    private static final int SMALL_IMG_WIDTH = 200;

    private static File saveDir;

    /** 图片链接已带查询串，sizeQuery 形如 "&width=W&height=H" */
    public static String composeImgUrl(String url, String sizeQuery) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sizeQuery)) {
            return url;
        }
        return url + sizeQuery;
    }

    public static String composeImgUrl(String url, int width, int height) {
        return composeImgUrl(url, "&width=" + width + "&height=" + height);
    }

    /** 大图按给出的尺寸请求 */
    public static String composeLargeImgUrl(String url, int width, int height) {
        return composeImgUrl(url, width, height);
    }

    /** 小图按比例缩到 200 像素宽再请求 */
    public static String composeSmallImgUrl(String url, int width, int height) {
        double ratio = scaleRatio(SMALL_IMG_WIDTH, width);
        return composeImgUrl(url, (int) (width * ratio), (int) (height * ratio));
    }

    /** 把 actual 缩放到 target 的比例 */
    public static double scaleRatio(int target, int actual) {
        return (double) target / actual;
    }

    private static synchronized File getSaveDir() {
        if (saveDir == null) {
            saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xiaozhi");
        }
        return saveDir;
    }

    public static boolean checkFileIsExits(Context context, String fileName) {
        return new File(getSaveDir(), fileName).exists();
    }

    /** 下载 url 保存到相册目录，需在子线程调用 */
    public static boolean saveFile(Context context, String url, String fileName) {
        try {
            FileUtil.downloadFile(url, getSaveDir().getPath(), fileName);
            // 通知相册扫描新图片
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(getSaveDir(), fileName))));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void release() {
        saveDir = null;
    }
}
