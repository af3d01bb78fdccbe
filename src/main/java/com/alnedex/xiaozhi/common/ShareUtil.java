package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;

import java.util.ArrayList;

/**
 * Share targets as in the share dialog: 0 Facebook, 1 Twitter, 2 Google+, 3 WhatsApp, 4 copy link,
 * 5 more (system chooser).
 */
public class ShareUtil {

    private static final String[] PLATFORMS = {"share_facebook", "share_twitter", "share_google", "share_whatsapp"};

    public static void share(Activity activity, int target, String title, String description, String link, ArrayList<String> imageUrls) {
        if (target >= 0 && target < PLATFORMS.length) {
            ThirdLoginManager.getInstance(activity, ShareUtil.class.getName())
                    .share(activity, PLATFORMS[target], title, description, link, imageUrls);
        } else if (target == 4) {
            copyToClipboard(activity, link);
        } else if (target == 5) {
            Intent intent = new Intent(activity, ShareToMoreActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", title, link));
            activity.startActivity(intent);
        }
    }

    public static void shareNews(Activity activity, int target, FlowNewsinfo news, String shareUrl) {
        shareNewsFrom(activity, target, news, shareUrl, false, null);
    }

    /**
     * shareImage: the news is an image (photo channel), so the first image is shared as the link.
     * fromSource goes with the share-success report.
     */
    public static void shareNewsFrom(Activity activity, int target, FlowNewsinfo news, String shareUrl, boolean shareImage, String fromSource) {
        ArrayList<String> images = new ArrayList<>();
        if (news.listImages != null) {
            for (Imgs img : news.listImages) {
                if (img != null && !TextUtils.isEmpty(img.imgUrl)) {
                    images.add(img.imgUrl);
                }
            }
        }
        String link = TextUtils.isEmpty(shareUrl) ? news.url : shareUrl;
        if (shareImage && images.size() > 0) {
            link = images.get(0);
        }
        if (target >= 0 && target < PLATFORMS.length) {
            ThirdLoginManager.getInstance(activity, ShareUtil.class.getName())
                    .share(activity, PLATFORMS[target], news.title, news.summary, link, images, news, fromSource);
        } else {
            share(activity, target, news.title, news.summary, link, images);
        }
    }

    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.showShort(activity, activity.getString(R.string.copy_link_ok));
    }
}
