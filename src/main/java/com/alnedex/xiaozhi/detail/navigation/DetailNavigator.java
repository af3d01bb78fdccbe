/*
 * Turns a feed item (FlowNewsinfo) into the Intent for its detail screen and starts it, and also
 * opens the photo viewers, comic pages and the in-app web page. buildDetailIntent is the central
 * router: it picks the target activity from the item's linkType, and for video it falls back to
 * the native or original page when the YouTube service is unavailable. The open and start methods
 * wrap it: they add a numeric "extra_src" (4, 3 or 2 depending on the entry point) and start the
 * Intent, and several of them also report the click and save the item to HistoryNewsManager.
 * Whenever buildDetailIntent gets past its null check, it stores the item in the shared
 * FlowNewsHolder singleton. It may also rewrite fields of the passed item in place. Several
 * methods cast the Context to Activity, so callers must pass an Activity there.
 */
package com.alnedex.xiaozhi.detail.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.common.DebugLog;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.detail.model.FlowNewsHolder;
import com.alnedex.xiaozhi.detail.ui.ComicsPhotoViewActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailComicsActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailH5Activity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailSmartActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailYoutubePlayerActivity;
import com.alnedex.xiaozhi.detail.ui.PhotoLargeActivity;
import com.alnedex.xiaozhi.detail.ui.PhotosViewActivity;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.search.ui.SearchActivity;
import com.alnedex.xiaozhi.setting.CommonWebActivity;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields; every call works on the objects passed in plus the
 * HistoryNewsManager and FlowNewsHolder singletons.
 */
public class DetailNavigator {
    /**
     * 打开详情子页
     */
    public static void openDetail(Context context, FlowNewsinfo bean, int position, String activityName) {
        // A play position of 0 means video detail pages opened from here start from the beginning.
        startDetail(context, bean, position, activityName, 0);
    }

    public static void openDetailWithReport(Context context, FlowNewsinfo bean, int position, String activityName) {
        startDetail(context, bean, position, activityName, 0);
        // The report and the history save run even when startDetail returned early or built no
        // Intent. startDetail also saves history itself when it starts a screen.
        AnalyticsReporter.reportNewsClick(bean, "2", null, null);
        HistoryNewsManager.getInstance().saveNews(bean, false, null);
    }

    /**
     * 启动详情子页
     */
    public static void startDetail(Context context, FlowNewsinfo bean, int position, String activityName, int playProgress) {
        // The cast means a non-Activity context throws here rather than returning. When
        // CommonUtils.isQuickClick(-1) returns true, the tap is silently dropped.
        if (context == null || ((Activity) context).isFinishing() || bean == null || CommonUtils.isQuickClick(-1)) {
            return;
        }
        if (activityName != null) {
            // Clicks are reported only for callers whose name contains "ChannelFragment_", equals
            // "SubscriptionMediaPageFragment" or equals SearchActivity.TAG, and only if the item's
            // clickReported flag is still false. For those callers bean.scenario must be non-null,
            // or equalsIgnoreCase throws.
            if (activityName.contains("ChannelFragment_") || "SubscriptionMediaPageFragment".equals(activityName)
                    || SearchActivity.TAG.equals(activityName)) {
                if (!bean.clickReported) {
                    if (bean.scenario.equalsIgnoreCase("0x01012f")) {
                        AnalyticsReporter.trackEvent(context, "comic_channel_click");
                    }
                    AnalyticsReporter.reportNewsClick(bean, "2", null, null);
                }
            }
        }
        Intent it = null;
        // Read before any Intent is built, because buildDetailIntent can rewrite bean.linkType to
        // 8192 in its video fallback. The later log check therefore sees the original type, for
        // example 64 rather than 8192.
        int linkType = bean.linkType;
        // contentType 16384 is checked before linkType, so comics always open the comics page
        // whatever their linkType. Only linkType 64 passes playProgress on, where it becomes the
        // video play position. Every other type starts at 0.
        if (bean.contentType == 16384) {
            it = createComicsIntent(context, bean);
        } else if (linkType == 64) {
            it = buildDetailIntent(context, bean, null, playProgress);
        } else {
            it = createDetailIntent(context, bean);
        }
        if (it != null) {
            // getExtras returns a copy or null, so the extras are edited on a separate Bundle and
            // merged back with putExtras. Keys already set by the builder, such as "extra_info",
            // are kept.
            Bundle bundle = it.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("extra_src", 4);
            // The caller name and list position are sent only together, and only when a non-empty
            // name was given.
            if (!TextUtils.isEmpty(activityName)) {
                bundle.putString("extra_class", activityName);
                bundle.putInt("extra_position", position);
            }
            it.putExtras(bundle);
            context.startActivity(it);
            if (linkType == 256 || linkType == 4 || linkType == 2) {
                DebugLog.logVerbose(context, "GoDetail");
            }

            // History is saved only after a screen was actually started.
            HistoryNewsManager.getInstance().saveNews(bean, false, null);
        }
    }

    public static void openDetailByAction(Context context, FlowNewsinfo newsInfo) {
        Intent it = createDetailIntent(context, newsInfo);
        if (it != null) {
            // Using the contentId as the action makes Intents for different items differ under
            // Intent.filterEquals. The it != null check guarantees newsInfo is non-null here,
            // because the builder returns null for a null item.
            it.setAction(newsInfo.contentId);
            // Needed so the Intent can be started from a Context that is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = it.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("extra_src", 3);
            it.putExtras(bundle);
            context.startActivity(it);
        }
    }

    /**
     * Marks the launch with "extra_src" 2. No click report or history save happens on this path.
     */
    public static void openDetailWithSource(Context context, FlowNewsinfo newsInfo) {
        Intent it = createDetailIntentWithRelated(context, newsInfo, null);
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("extra_src", 2);
            it.putExtras(bundle);
            context.startActivity(it);
        }
    }

    public static void openDetailOrComics(Context context, FlowNewsinfo newsInfo) {
        Intent intent = null;
        // Same comics-first rule as startDetail, but with no extras, no report and no history.
        if (newsInfo.contentType == 16384) {
            intent = createComicsIntent(context, newsInfo);
        } else {
            intent = createDetailIntentWithRelated(context, newsInfo, null);
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openDetailSimple(Context context, FlowNewsinfo newsinfo) {
        DetailNavigator.openDetailWithRelated(context, newsinfo, null);
    }

    /**
     * fromInfo, when non-null, is sent as "extra_info_from" so the detail page knows which item it
     * was opened from. History is saved only if an Intent was built.
     */
    public static void openDetailWithRelated(Context context, FlowNewsinfo newsInfo, FlowNewsinfo fromInfo) {
        Intent it = createDetailIntentWithRelated(context, newsInfo, fromInfo);
        if (it != null) {
            context.startActivity(it);
            HistoryNewsManager.getInstance().saveNews(newsInfo, false, null);
        }
    }

    /**
     * 启动漫画详情子页
     */
    public static void openComics(Context context, FlowNewsinfo bean) {
        Intent it = createComicsIntent(context, bean);
        if (it != null) {
            // Reported before starting, and only when an Intent exists, which needs both context
            // and bean to be non-null.
            AnalyticsReporter.reportNewsClick(bean, "2", null, null);
            context.startActivity(it);
            HistoryNewsManager.getInstance().saveNews(bean, false, null);
        }
    }

    public static Intent createDetailIntent(Context context, FlowNewsinfo newsInfo) {
        return createDetailIntentWithRelated(context, newsInfo, null);
    }

    /**
     * 创建详情页Intent
     */
    public static Intent createDetailIntentWithRelated(Context context, FlowNewsinfo newsInfo, FlowNewsinfo fromInfo) {
        // Non-video paths ignore playProgress, and for video this always starts at position 0.
        return buildDetailIntent(context, newsInfo, fromInfo, 0);
    }

    /**
     * Returns null when context or the item is null, or when the chosen branch finds the data it
     * needs missing. Apart from the null check, every branch falls through to the shared tail that
     * attaches extras and updates FlowNewsHolder.
     */
    public static Intent buildDetailIntent(Context context, FlowNewsinfo mFlowNewsinfo, FlowNewsinfo mFromFlowNewsinfo, int playProgress) {
        if (context == null || mFlowNewsinfo == null) {
            LogFactory.createLog().i("mContext or mFlowNewsinfo is null !!!");
            return null;
        }

        int linkType = mFlowNewsinfo.linkType;
        String url = mFlowNewsinfo.url;
        if (mFlowNewsinfo.contentId == null) {
            // The contentId.length() calls below need contentId to be non-null after this step.
            FlowNewsinfo.FlowNewsinfoJsonParser.fillDefaults(mFlowNewsinfo);
        }
        String contentId = mFlowNewsinfo.contentId;

        Intent intent = null;
        Bundle bundle = null;
        Log.i("@@", "link_type = " + linkType + "   url=" + url + "     content_id=" + contentId);

        // Each failing branch sets its own negative code, from -2 to -10. The code is only logged
        // at the end and is never returned, so callers see just a null Intent.
        int retCode = 0;
        // Article-like types 2, 4, 256, 1 and 8192 all open the native page, but only with a
        // non-empty contentId. An empty id gives null with code -2.
        if (linkType == 2
                || linkType == 4
                || linkType == 256
                || linkType == 1
                || linkType == 8192) {
            if (contentId.length() > 0) {
                intent = new Intent(context, NewsDetailNativeActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", mFlowNewsinfo);
            } else {
                LogFactory.createLog().i("content_id is error !!!");
                retCode = -2;
            }

        } else if (linkType == 8) {
            if (mFlowNewsinfo.url.length() > 0) {
                try {
                    // 内置浏览器打开，否则交给系统处理
                    if (mFlowNewsinfo.openType == 19) {
                        intent = new Intent(context, CommonWebActivity.class);
                        intent.putExtra("url", mFlowNewsinfo.url);
                        intent.putExtra("extra_from", 1);
                    } else {
                        // Hands the link to whatever app handles ACTION_VIEW for that Uri, in a
                        // new task. Any exception while building either Intent is logged as code
                        // -3.
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mFlowNewsinfo.url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } catch (Exception e) {
                    LogFactory.createLog().e("Exception e: " + e.toString());
                    retCode = -3;
                }
            } else {
                LogFactory.createLog().i("mFlowNewsinfo.url is error !!!");
                retCode = -4;
            }

        } else if (linkType == 16) {
            if (!TextUtils.isEmpty(url)) {
                intent = new Intent(context, NewsDetailH5Activity.class);
                // The class loader is set so the receiving side can unparcel the FlowNewsinfo from
                // the extras.
                intent.putExtra("extra_info", (Parcelable) mFlowNewsinfo);
                intent.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
            } else {
                LogFactory.createLog().i("url is error !!!");
                retCode = -5;
            }

        } else if (linkType == 32) {
            // Type 32 never produces an Intent.
            LogFactory.createLog().i("link_type is error, do not know how to jump !!!");
            retCode = -6;

            //视频播放
        } else if (linkType == 64) {
            // 判断播放器可用性
            YouTubeInitializationResult videoPlayerAvailableStatus = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context);
            LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST");
            // With the YouTube service available, the player opens with the play position under
            // "play_process", but only when contentId is non-empty. Otherwise the result is null
            // with code -7.
            if (videoPlayerAvailableStatus == YouTubeInitializationResult.SUCCESS) {
                if (contentId.length() > 0) {
                    intent = new Intent(context, NewsDetailYoutubePlayerActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("extra_info", mFlowNewsinfo);
                    // 网络播放位置
                    bundle.putInt("play_process", playProgress);
                    LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 4");
                } else {
                    LogFactory.createLog().i("content_id is null !!!");
                    retCode = -7;
                    LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 5");
                }
                LogFactory.createLog().i("NewsDetailYoutubePlayerActivity");
                LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 6");
            } else {

                // With the service unavailable, an item that has HTML paragraphs or a videoId is
                // rewritten to linkType 8192 and videoType 0. It then opens in the native page as
                // an original article with ads off. The rewrite changes the caller's object, so
                // later uses of it see type 8192.
                if (mFlowNewsinfo != null && ((mFlowNewsinfo.newsDetailInfo != null && !TextUtils.isEmpty(mFlowNewsinfo.newsDetailInfo.htmlParagraphs)) || !TextUtils.isEmpty(mFlowNewsinfo.videoId))) {
                    mFlowNewsinfo.linkType = 8192;
                    mFlowNewsinfo.videoType = 0;
                    intent = new Intent(context, NewsDetailNativeActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("extra_info", mFlowNewsinfo);
                    // bundle stays non-null, so the shared tail merges it again. That second merge
                    // is also where "extra_info_from" is added.
                    intent.putExtras(bundle);
                    if (mFlowNewsinfo.newsDetailInfo != null) {
                        // The original page link is passed only when newsDetailInfo exists; the
                        // flag and the ad switch are always set.
                        intent.putExtra("url", mFlowNewsinfo.newsDetailInfo.url); //原网页链接
                    }

                    intent.putExtra("isShowAd", false);
                    //标识 直接跳转原创详情
                    intent.putExtra("from_open_original", true);
                    LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 1");
                } else {
                    if (!TextUtils.isEmpty(mFlowNewsinfo.url)) {
                        String videoId = StringUtils.getVideoId(mFlowNewsinfo.url);
                        // The parsed id is written to the item even when it is empty. An empty id
                        // means the player page opens anyway, while a found id sends the item to
                        // the native original page.
                        mFlowNewsinfo.videoId = videoId;
                        if (TextUtils.isEmpty(videoId)) {
                            intent = new Intent(context, NewsDetailYoutubePlayerActivity.class);
                            bundle = new Bundle();
                            bundle.putParcelable("extra_info", mFlowNewsinfo);
                            // 网络播放位置
                            bundle.putInt("play_process", playProgress);
                            LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 2-1");
                        }
                        //支持原创,就按原创打开
                        else {
                            mFlowNewsinfo.linkType = 8192;
                            mFlowNewsinfo.videoType = 0;
                            intent = new Intent(context, NewsDetailNativeActivity.class);
                            bundle = new Bundle();
                            bundle.putParcelable("extra_info", mFlowNewsinfo);
                            intent.putExtras(bundle);
                            intent.putExtra("from_open_original", true);
                            intent.putExtra("isShowAd", false);
                            LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 2-2");
                        }
                    } else {
                        // Without a url there is nothing to parse, so the player page is opened
                        // with the given play position.
                        intent = new Intent(context, NewsDetailYoutubePlayerActivity.class);
                        bundle = new Bundle();
                        bundle.putParcelable("extra_info", mFlowNewsinfo);
                        // 网络播放位置
                        bundle.putInt("play_process", playProgress);
                        LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 3");
                    }
                }
            }
        } else if (linkType == 4096) {
            // The smart page needs both a non-empty contentId and a non-empty getDisplayUrl().
            // Missing either gives code -8.
            if (contentId.length() > 0 && !TextUtils.isEmpty(mFlowNewsinfo.getDisplayUrl())) {
                intent = new Intent(context, NewsDetailSmartActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", mFlowNewsinfo);
            } else {
                LogFactory.createLog().i("content_id is null !!!");
                retCode = -8;
            }
        } else if (linkType == 16384) {
            // Unlike type 16, this branch also sends the url as a separate "url" extra. An empty
            // or null url gives code -9.
            if (url != null && !url.equalsIgnoreCase("")) {
                intent = new Intent(context, NewsDetailH5Activity.class);
                intent.putExtra("extra_info", (Parcelable) mFlowNewsinfo);
                intent.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
                intent.putExtra("url", url);
            } else {
                LogFactory.createLog().i("url is null !!!");
                retCode = -9;
            }
            //其他类型
        } else {
            // Unknown types prefer the native page when a contentId exists and fall back to the H5
            // page when a url exists. For example, an empty contentId with a non-empty url opens
            // NewsDetailH5Activity.
            if (contentId.length() > 0) {
                intent = new Intent(context, NewsDetailNativeActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", mFlowNewsinfo);
            } else if (url != null && !url.equalsIgnoreCase("")) {
                intent = new Intent(context, NewsDetailH5Activity.class);
                intent.putExtra("extra_info", (Parcelable) mFlowNewsinfo);
                intent.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
            } else {
                LogFactory.createLog().i("content_id is null !!!");
                retCode = -10;
            }
        }
        Log.v("GotoDetailListener", "retCode:" + retCode);

        // The source item is attached only when some branch produced an Intent. A Bundle is
        // created for branches that had put extras straight on the Intent.
        if (mFromFlowNewsinfo != null) {
            if (intent != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_info_from", mFromFlowNewsinfo);
            }
        }

        // bundle is only ever created alongside a non-null intent, so this cannot dereference
        // null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Runs even when intent is null, so the holder holds the last item routed, not necessarily
        // the last one opened.
        FlowNewsHolder.getInstance().newsInfo = mFlowNewsinfo;
        return intent;
    }

    /**
     * Returns null when either argument is null. The Intent carries only "extra_info" and uses the
     * Context's class loader for extras.
     */
    public static Intent createComicsIntent(Context context, FlowNewsinfo newsInfo) {
        Intent it = null;
        if (context != null) {
            if (newsInfo != null) {
                it = new Intent(context, NewsDetailComicsActivity.class);
                it.putExtra("extra_info", (Parcelable) newsInfo);
                it.setExtrasClassLoader(context.getClassLoader());
            }
        }
        return it;
    }

    /**
     * 图集查看
     */
    public static void openPhotosViewer(Context c, FlowNewsinfo info, int position, boolean fitImageSize, boolean isRequestData) {
        // Open type 1 shows the images of a single item, starting at index position. The Activity
        // cast is needed for overridePendingTransition, so c must be an Activity.
        Intent intent = null;
        if (c != null) {
            if (info != null) {
                intent = new Intent(c, PhotosViewActivity.class);
                intent.putExtra("extra_info_open_type", 1);
                intent.putExtra("extra_fit_image_size", fitImageSize);
                intent.putExtra("extra_info", (Parcelable) info);
                intent.putExtra("extra_imagesitem", position);
                intent.putExtra("extra_is_request_data", isRequestData);
                intent.setExtrasClassLoader(c.getClassLoader());
                c.startActivity(intent);
                ((Activity) c).overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        }
    }

    /**
     * Open type 2 passes a whole list of items. Nothing starts for a null or empty list.
     */
    public static void openPhotosList(Context c, ArrayList<FlowNewsinfo> array, int position, boolean fitImageSize) {
        Intent intent = null;
        if (c != null) {
            if (array != null && array.size() > 0) {
                intent = new Intent(c, PhotosViewActivity.class);
                intent.putExtra("extra_info_open_type", 2);
                intent.putExtra("extra_fit_image_size", fitImageSize);
                intent.putParcelableArrayListExtra("extra_info_array", array);
                intent.putExtra("extra_imagesitem", position);
                intent.setExtrasClassLoader(c.getClassLoader());
                c.startActivity(intent);
                ((Activity) c).overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        }
    }

    /**
     * Uses open type 2 but sends no "extra_info_array", so the viewer receives only the index and
     * the fit flag.
     */
    public static void openPhotosByIndex(Context c, int position, boolean fitImageSize) {
        Intent intent = null;
        if (c != null) {
            intent = new Intent(c, PhotosViewActivity.class);
            intent.putExtra("extra_info_open_type", 2);
            intent.putExtra("extra_fit_image_size", fitImageSize);
            intent.putExtra("extra_imagesitem", position);
            intent.setExtrasClassLoader(c.getClassLoader());
            c.startActivity(intent);
            ((Activity) c).overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                    R.anim.photos_activity_open_exit_anim);
        }
    }

    /**
     * Only newsinfo is checked. imgsInfo is cast and sent under "extra_url" as given.
     */
    public static void openPhotoLarge(Context c, FlowNewsinfo newsinfo, Imgs imgsInfo) {
        Intent intent = null;
        if (c != null) {
            if (newsinfo != null) {
                intent = new Intent(c, PhotoLargeActivity.class);
                intent.putExtra("extra_info", (Parcelable) newsinfo);
                intent.putExtra("extra_url", (Parcelable) imgsInfo);
                c.startActivity(intent);
                ((Activity) c).overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        }
    }

    /**
     * Only comicsInfo is checked; mFlowNewsinfo is passed through even when null. chapterPosition
     * is sent as "comics_chapter_page".
     */
    public static void openComicsPhoto(Context context, ComicsModel comicsInfo, FlowNewsinfo mFlowNewsinfo, int chapterPosition) {
        Intent intent = null;
        if (context != null) {
            if (comicsInfo != null) {
                intent = new Intent(context, ComicsPhotoViewActivity.class);
                intent.putExtra("comics_info", (Parcelable) comicsInfo);
                intent.putExtra("extra_info", (Parcelable) mFlowNewsinfo);
                intent.putExtra("comics_chapter_page", chapterPosition);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        }
    }

    /**
     * 打开内置浏览器界面
     */
    public static void openWebPage(Context context, @NonNull String url, @Nullable String title) {
        // The url must be non-empty; title may be null and is passed as-is.
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    /**
     * 打开视频原创
     */
    public static void openOriginalDetail(Context context, FlowNewsinfo bean, int position, String className, String videoId) {

        if (bean != null) {
            // Mutates the caller's item: linkType becomes 8192, and videoId is replaced by the
            // argument even if that is null.
            bean.linkType = 8192;
            if (bean.newsDetailInfo == null) {
                // An empty NewsDetailInfo is created so that reading its url below cannot hit a
                // null object. The "url" extra may then be null.
                bean.newsDetailInfo = new NewsDetailInfo();
            }
            bean.videoId = videoId;
            Intent intent = new Intent(context, NewsDetailNativeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_info", bean);
            bundle.putString("extra_class", className);
            bundle.putInt("extra_position", position);
            intent.putExtras(bundle);
            intent.putExtra("url", bean.newsDetailInfo.url); //原网页链接

            //标识 直接跳转原创详情
            intent.putExtra("from_open_original", true);
            intent.putExtra("isShowAd", false);
            // Unlike startDetail, there is no null check on context and no quick-click guard here.
            // History is saved for every non-null bean.
            context.startActivity(intent);

            HistoryNewsManager.getInstance().saveNews(bean, false, null);
        }
    }
}
