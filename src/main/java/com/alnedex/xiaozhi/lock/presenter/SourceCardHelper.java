/*
 * Matches news items to the lock-screen source cards held in the configuration, and loads images
 * into views through Glide. The constructor restores the incremental config and keeps its source
 * card list. assignSourceCard then gives an item a copy of the card whose name matches the item's
 * source. The two shorter static image methods call loadImageWithListener with a default
 * placeholder or listener.
 */
package com.alnedex.xiaozhi.lock.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.model.config.ConfigLockScreenSourceCard;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;

import java.util.ArrayList;

public class SourceCardHelper {
    private ArrayList<ConfigLockScreenSourceCard.SourceCard> sourceCards;

    public SourceCardHelper() {
        ConfigManager.getInstance(XZAplication.getInstance()).restoreIncrConfig(XZAplication.getInstance());
        ConfigLockScreenSourceCard configLockScreenSourceCard = ConfigManager.getInstance(XZAplication.getInstance()).getLockScreenSourceCard();
        // With no card configuration the list stays null, and assignSourceCard returns early.
        if (configLockScreenSourceCard != null)
            sourceCards = configLockScreenSourceCard.sourceCards;
    }

    public static void loadImage(Activity context, String url, ImageView imageView) {
        loadImageWithListener(context, url, imageView, -1, null);
    }

    public static void loadImageWithPlaceholder(Activity context, String url, ImageView imageView, int defaultResId) {
        loadImageWithListener(context, url, imageView, defaultResId, null);
    }

    public static void loadImageWithListener(Activity context, String url, ImageView imageView, int defaultResId, RequestListener listener) {
        // A destroyed but not yet finishing Activity can still reach Glide.with, which throws
        // IllegalArgumentException; that exception is caught and logged below.
        if (context == null || context.isFinishing()) {
            return;
        }

        try {
            com.bumptech.glide.BitmapTypeRequest<String> typeRequest = Glide.with(context).load(url).asBitmap();
            com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> request = null;
            // A placeholder of -1 means none is used; DiskCacheStrategy.SOURCE caches the original
            // downloaded data.
            if (defaultResId != -1)
                request = typeRequest.placeholder(defaultResId).diskCacheStrategy(DiskCacheStrategy.SOURCE);
            else
                request = typeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            if (listener != null)
                request.listener(listener);
            // dontAnimate shows the bitmap without Glide's default transition.
            request.dontAnimate().into(imageView);
        } catch (IllegalArgumentException e) {
            LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
        }
    }

    public void assignSourceCard(LockFlowNewsInfo lockFlowNewsInfo) {
        // When skipped, sourceCard stays as it was, and LockNewsLoader maps a missing card to
        // dataType 3.
        if (lockFlowNewsInfo == null || ListUtils.isEmpty(sourceCards) || lockFlowNewsInfo.flowNewsInfo == null) {
            LogFactory.createLog().i("lockFlowNewsInfo is null !!!");
            return;
        }

        // Names match case-insensitively and the loop does not break, so if several cards match,
        // the last one wins; each item gets its own clone.
        for (ConfigLockScreenSourceCard.SourceCard sourceCard : sourceCards) {
            if (sourceCard != null && !TextUtils.isEmpty(sourceCard.sourceName) && sourceCard.sourceName.equalsIgnoreCase(lockFlowNewsInfo.flowNewsInfo.source)) {
                lockFlowNewsInfo.sourceCard = (ConfigLockScreenSourceCard.SourceCard) sourceCard.clone();
            }
        }
    }
}
