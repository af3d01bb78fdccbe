/*
 * Reads and writes user settings as separate keys through SPUtils, each with a default that
 * applies until a value has been stored. The boolean and int getters cast the stored object, so
 * each key must only be written through its matching setter with the same type. Font size is kept
 * as an index and turned into a size by getFontSizePx.
 */
package com.alnedex.xiaozhi.application;

import android.content.Context;

import com.alnedex.core.utils.SPUtils;

public class AppSettingsPrefs {

    // ==================== 漫画弹窗 ====================

    private static final String KEY_COMICS_DIALOG_SHOW = "key_comics_dialog_show";

    public static void setComicsDialogShown(Context context,boolean isShown) {
        SPUtils.put(context, KEY_COMICS_DIALOG_SHOW, isShown);
    }

    /**
     * Returns true when the flag was never written, so callers see true until setComicsDialogShown
     * stores another value.
     */
    public static boolean isComicsDialogShown(Context context) {
        return (boolean) SPUtils.get(context, KEY_COMICS_DIALOG_SHOW, true);
    }


    // ==================== 字体大小 ====================

    /**
     * 0: 小号 17
     * 1: 中号 18 默认
     * 2: 大号 19
     * 3: 很大 20
     */
    public static final String KEY_FONT_SIZE_NEW_SELECT_INDEX = "key_font_size_type_new";

    public static void setFontSizeType(Context context,int index) {
        SPUtils.put(context, KEY_FONT_SIZE_NEW_SELECT_INDEX, index);
    }

    public static int getFontSizeType(Context context) {
        return (int) SPUtils.get(context, KEY_FONT_SIZE_NEW_SELECT_INDEX, 1);
    }

    /**
     * Maps the stored index to a size: 0 gives 17, 1 gives 18, 2 gives 19, 3 gives 20. Any other
     * stored index, such as 4 or -1, falls back to 18, the same as the unset default index 1.
     */
    public static int getFontSizePx(Context context) {
        switch (getFontSizeType(context)) {
            case 0:
                return 17;
            case 1:
                return 18;
            case 2:
                return 19;
            case 3:
                return 20;
            default:
                return 18;
        }
    }

    // ==================== 消息推送 ====================

    private static final String KEY_PUSH_SWITCH = "key_push";

    public static void setPushEnabled(Context context, boolean enabled) {
        SPUtils.put(context, KEY_PUSH_SWITCH, enabled);
    }

    public static boolean isPushEnabled(Context context) {
        return (boolean) SPUtils.get(context, KEY_PUSH_SWITCH, true);
    }

    // ==================== 评论推送 ====================

    private static final String KEY_PUSH_SWITCH_COMMENT = "key_push_comment";

    public static void setCommentPushEnabled(Context context,boolean enabled) {
        SPUtils.put(context, KEY_PUSH_SWITCH_COMMENT, enabled);
    }

    public static boolean isCommentPushEnabled(Context context) {
        return (boolean) SPUtils.get(context, KEY_PUSH_SWITCH_COMMENT, true);
    }

    // ==================== 系统常驻消息提醒 ====================

    private static final String KEY_PUSH_SWITCH_ONGOING = "key_push_ongoing";

    public static void setOngoingPushEnabled(Context context, boolean enabled) {
        SPUtils.put(context, KEY_PUSH_SWITCH_ONGOING, enabled);
    }

    /**
     * Unlike the other push switches, this one is off until it is enabled.
     */
    public static boolean isOngoingPushEnabled(Context context) {
        return (boolean) SPUtils.get(context, KEY_PUSH_SWITCH_ONGOING, false);
    }

    // 系统常驻消息提示状态：默认 true，标记后置为 false

    private static final String KEY_PUSH_TIPS_STATE = "key_push_ongoing_tips_state";

    /**
     * Reads true until markOngoingPushTipShown has run once; after that it stays false, since
     * nothing here writes true back.
     */
    public static boolean isOngoingPushTipShown(Context context) {
        return (boolean) SPUtils.get(context, KEY_PUSH_TIPS_STATE, true);
    }

    public static void markOngoingPushTipShown(Context context) {
        SPUtils.put(context, KEY_PUSH_TIPS_STATE, false);
    }
}
