package com.misadex;

import com.alnedex.mata.R;

/**
 * The ad layer's view of the app resources: the layouts, view ids, drawables, strings and styles it uses,
 * taken from the app's R.
 */
public final class AdResourceIds {
    public static final class Layouts {
        public static final int interstitial_layout_002 = R.layout.interstitial_layout_002;
        public static final int interstitial_layout_003 = R.layout.interstitial_layout_003;
        public static final int interstitial_layout_100 = R.layout.interstitial_layout_100;
        public static final int interstitial_layout_added_view = R.layout.interstitial_layout_added_view;
        public static final int interstitial_layout_list = R.layout.interstitial_layout_list;
        // feed ad layouts shared with NewsAdContainer (big image, small image, video styles)
        public static final int channel_list_item_ad4 = R.layout.channel_list_item_ad4;
        public static final int channel_list_item_ad5 = R.layout.channel_list_item_ad5;
        public static final int channel_list_item_ad_video_style = R.layout.channel_list_item_ad_video_style;
    }

    public static final class LayoutIds {
        public static final int ad_btn = R.id.ad_btn;
        public static final int ad_desc = R.id.ad_desc;
        public static final int ad_fb_choice = R.id.ad_fb_choice;
        public static final int ad_icon_flag = R.id.ad_icon_flag;
        public static final int ad_info_layout = R.id.ad_info_layout;
        public static final int ad_news_desc = R.id.ad_news_desc;
        public static final int ad_news_icon_iv = R.id.ad_news_icon_iv;
        public static final int ad_news_image = R.id.ad_news_image;
        public static final int ad_news_install_tv = R.id.ad_news_install_tv;
        public static final int ad_platform_icon = R.id.ad_platform_icon;
        public static final int ad_root_view = R.id.ad_root_view;
        public static final int ad_title = R.id.ad_title;
        public static final int ad_title_tv = R.id.ad_title_tv;
        public static final int bg_img = R.id.bg_img;
        public static final int btn_close = R.id.btn_close;
        public static final int interstitial_rv = R.id.interstitial_rv;
        public static final int rl_container = R.id.rl_container;
        public static final int splash_ad_bg_iv = R.id.splash_ad_bg_iv;
        public static final int splash_ad_parent_rl = R.id.splash_ad_parent_rl;
    }

    public static final class Drawables {
        public static final int interstitial_google_advance_shape_day = R.drawable.interstitial_google_advance_shape_day;
        public static final int interstitial_google_advance_shape_night = R.drawable.interstitial_google_advance_shape_night;
        public static final int interstitial_shape_day = R.drawable.interstitial_shape_day;
        public static final int interstitial_shape_night = R.drawable.interstitial_shape_night;
    }

    public static final class Strings {
        public static final int ad_learn_more = R.string.ad_learn_more;
    }

    public static final class Styles {
        public static final int InterstitialDialogTheme = R.style.InterstitialDialogTheme;
    }
}
