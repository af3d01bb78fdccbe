package com.alnedex.core.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Html;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/)([\\w-]{11})");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmptyOrAllBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+");
    }

    /** 如 intToHexString(15, 8) 得 "0x0000000f" */
    public static String intToHexString(int value, int width) {
        return String.format(Locale.US, "0x%0" + width + "x", value);
    }

    /** 计数显示：1234 -> 1.2K，1234567 -> 1.2M */
    public static String formatCount(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        } else if (num < 1000000) {
            return String.format(Locale.US, "%.1fK", num / 1000f);
        }
        return String.format(Locale.US, "%.1fM", num / 1000000f);
    }

    /** 十六进制文本转字节 */
    public static byte[] asBin(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String getJsonString(String filePath) throws IOException {
        return new String(FileUtil.readAll(new FileInputStream(filePath)), "UTF-8");
    }

    /** @param time 毫秒 */
    public static String formatCommentTime(Context context, String lan, long time) {
        return DatesUtils.getTimeSytle(context, lan, String.valueOf(time / 1000));
    }

    /** 去掉 html 标签，段落变成换行 */
    public static String removeHtmlFlow(String html) {
        return Html.fromHtml(html.replaceAll("(?i)<img[^>]*>", "")).toString();
    }

    /** 连续的空行合并成一个换行 */
    public static String collapseBlankLines(String str) {
        return str.replaceAll("(\\s*\\n\\s*)+", "\n");
    }

    public static String delLineFeed(String str) {
        return str.replaceAll("[\\r\\n]", "");
    }

    /** youtube 链接中的视频 id，没有返回 null */
    public static String getVideoId(String url) {
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String getApkNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (isEmpty(name)) {
            name = MD5Util.getMD5(url);
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }
}
