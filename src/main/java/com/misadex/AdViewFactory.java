package com.misadex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;

/**
 * Builds a feed ad view from a model's text and images, on the feed ad layouts NewsAdContainer uses for the
 * same styles. The view is not registered with the loader here; AdManager does that.
 */
public class AdViewFactory {

    public static View createBigImageView(Context context, AdModel model) {
        return create(context, model, AdResourceIds.Layouts.channel_list_item_ad4);
    }

    public static View createSmallImageView(Context context, AdModel model) {
        return create(context, model, AdResourceIds.Layouts.channel_list_item_ad5);
    }

    public static View createVideoView(Context context, AdModel model) {
        return create(context, model, AdResourceIds.Layouts.channel_list_item_ad_video_style);
    }

    /**
     * Fills the title, description, call to action, icon and image views the layout has. Loaders fill either
     * description or body, and an empty call to action shows "learn more".
     */
    private static View create(Context context, AdModel model, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setText(view, AdResourceIds.LayoutIds.ad_title, model.title);
        setText(view, AdResourceIds.LayoutIds.ad_news_desc, TextUtils.isEmpty(model.description) ? model.body : model.description);
        setText(view, AdResourceIds.LayoutIds.ad_news_install_tv, TextUtils.isEmpty(model.callToAction)
                ? context.getString(AdResourceIds.Strings.ad_learn_more) : model.callToAction);
        View icon = view.findViewById(AdResourceIds.LayoutIds.ad_news_icon_iv);
        if (icon instanceof ImageView) {
            GlideImageLoader.getInstance().loadImage(context, (ImageView) icon, model.iconUrl, GlideImageLoader.getNormalPlaceholder(model.iconUrl), null);
        }
        View image = view.findViewById(AdResourceIds.LayoutIds.ad_news_image);
        if (image instanceof ImageView) {
            GlideImageLoader.getInstance().loadImage(context, (ImageView) image, model.imageUrl, GlideImageLoader.getBigPlaceholder(model.imageUrl), null);
        }
        return view;
    }

    private static void setText(View view, int id, String text) {
        View textView = view.findViewById(id);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }
}
