/*
 * Drives a lock-screen RecyclerView of news cards and ad cards, framed by a header entry of type 1
 * and a trailing loading entry of type 2. getItemViewType returns each entry's dataType,
 * onCreateViewHolder picks a layout from it, and onBindViewHolder routes through bindViewByType to
 * news binding, ad binding, the loading animation or the explore button. refreshNews, appendNews,
 * showNoNews, updateItem and updateCollectState change the shared items list and then notify the
 * RecyclerView. The adModel field is filled by bindAd only when called with isAdBind true, and is
 * read and cleared by onAdItemShow and onAdItemUnShow. Content and comment clicks ask the
 * ClickInterceptor first, then open details through the hosting LockRecyclerActivity.
 */
package com.alnedex.xiaozhi.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdManager;
import com.misadex.loader.facebook.FacebookAdLoader;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.imagedownload.GlideImageLoader.GlideImg;
import com.alnedex.core.imagedownload.GlideImageLoader.IGlideLoadListener;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.presenter.DetailMenuPresenter;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.helper.LockNetChangeCall;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.view.LockAdRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockNewsRelativeLayout;
import com.alnedex.xiaozhi.lock.view.blur.LockGlideHelper;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.BadgeView;

import java.util.ArrayList;

/**
 * Adapter positions index straight into items. After construction or refreshNews, index 0 is the
 * header and the last index is the loading footer. The context is cast to Activity and to
 * LockRecyclerActivity in several places, so the adapter must be built with that activity as its
 * context.
 */
public class LockNewsAdapter extends RecyclerView.Adapter<LockNewsAdapter.NewsViewHolder> implements View.OnClickListener {

    private CommonLog log = LogFactory.createLog();

    // 当前正在展示的广告
    private AdModel adModel;

    /**
     * Reach the end of news archives
     */
    private boolean reachedEnd;

    /**
     * Backing list for every position. It holds a shallow copy of the caller's list, so adding or
     * removing in the caller's list does not shift entries here. The LockFlowNewsInfo objects
     * themselves are still shared with the caller.
     */
    private ArrayList<LockFlowNewsInfo> items;

    private LayoutInflater inflater;

    private Context context;
    private LockNetChangeCall callback;
    /**
     * Card dimensions in pixels, computed once from the screen size in the constructor; later
     * rotation or resize is not reflected.
     */
    private int pageWidth;
    private int pageHeight;
    private int imgHeight;
    private int adWidth;

    /**
     * A single listener instance, shared by the header explore button and the no-news explore
     * button.
     */
    private OnClickListener exploreClickListener;

    /**
     * Stays -1 until setHighlightPosition stores an index.
     */
    private int highlightPosition = -1;

    /**
     * Null until setClickInterceptor is called. The ad-card click listeners call it without a null
     * check, so it must be set before ad entries are bound.
     */
    private ClickInterceptor clickInterceptor;

    /**
     * Builds header + copy of newsList + footer. A null or empty newsList leaves exactly two
     * entries, which later sends appendNews down its full-refresh path.
     */
    public LockNewsAdapter(Context context, ArrayList<LockFlowNewsInfo> newsList, LockNetChangeCall callback) {

        this.context = context;

        items = new ArrayList<>();
        // header
        LockFlowNewsInfo logoItem = new LockFlowNewsInfo(null, 1);
        items.add(logoItem);
        // body
        if (newsList != null && newsList.size() > 0) {
            // clone gives a shallow copy, so later structural changes to newsList do not touch
            // items.
            items.addAll((ArrayList<LockFlowNewsInfo>) newsList.clone());
        }
        // bottom
        LockFlowNewsInfo loadingItem = new LockFlowNewsInfo(null, 2);
        items.add(loadingItem);

        inflater = LayoutInflater.from(this.context);

        this.callback = callback;

        // Ratios of a 360x640 design. On a 1080x1920 screen: pageWidth = 1080*270/360 = 810,
        // pageHeight = 1920*390/640 = 1170, imgHeight = 1920*205/640 = 615.
        pageWidth = ScreenUtils.getScreenWidth(context) * 270 / 360;
        pageHeight = ScreenUtils.getScreenHeight(context) * 390 / 640;
        imgHeight = ScreenUtils.getScreenHeight(context) * 205 / 640;
        // Keeps a 10:16 width-to-height ratio against the card height; with pageHeight 1170 this
        // is 11700/16 = 731 after integer division.
        adWidth = pageHeight * 10 / 16;
        log.i("****************************************************" + "pageWidth: " + pageWidth + ", pageHeight: "
                + pageHeight + ", imgHeight: " + imgHeight + ", malaccaAdWidth: " + adWidth);

        // Must run after context is set, because the listener captures it.
        initExploreClickListener();
    }

    /**
     * Explore starts MainHomeActivity and finishes the current screen. The finish cast throws
     * ClassCastException if context is not an Activity.
     */
    @SuppressLint("InflateParams")
    private void initExploreClickListener () {
        exploreClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainHomeActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        };
    }

    /**
     * Turns a view into the loading placeholder. page_layout is shown at default card size and
     * content_layout is made INVISIBLE, so it keeps its space for a later showContent. A null view
     * only logs.
     */
    private void showLoading(View itemView) {
        if (itemView == null) {
            log.i("view is null, can't reflesh 2 news !!!");
            return;
        }
        View pageLayout = itemView.findViewById(R.id.page_layout);
        View contentLayout = itemView.findViewById(R.id.content_layout);
        pageLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);

        applyDefaultSize(pageLayout);

        ImageView loadingImage = (ImageView)itemView.findViewById(R.id.load_image);
        loadingImage.setBackgroundResource(R.drawable.lib_loading);
        // The lib_loading background must be an animation-list drawable, since it is cast to
        // AnimationDrawable before start.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImage.getBackground();
        animationDrawable.start();
    }

    /**
     * Switches a view that shows the loading placeholder over to a news card. The content layout
     * is bound with needListener true, so it gets the direct detail-opening listeners instead of
     * the badge and interceptor path; then the placeholder is hidden.
     */
    private void showContent(View itemView, int position) {
        if (itemView == null) {
            log.i("view is null, can't reflesh 2 news !!!");
            return;
        }
        View pageLayout = itemView.findViewById(R.id.page_layout);
        View contentLayout = itemView.findViewById(R.id.content_layout);
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
            bindNewsItem(contentLayout, position, true);
        }
        pageLayout.setVisibility(View.INVISIBLE);
    }

    private void applyDefaultSize(View view) {
        applyItemSize(view, null);
    }

    /**
     * Sets width to adWidth when LockAdManager.isMalacca accepts the entry, otherwise pageWidth;
     * height is always pageHeight. On 1080x1920 that is 731x1170 versus 810x1170. The view must
     * already have LayoutParams, since they are changed in place and then requestLayout applies
     * them. A null view is ignored.
     */
    private void applyItemSize(View view, FlowNewsinfo flowNewsinfo) {
        if (view == null) {
            return;
        }

        int width = LockAdManager.isMalacca(flowNewsinfo) ? adWidth : pageWidth;

        view.getLayoutParams().width = width;
        view.getLayoutParams().height = pageHeight;
        view.requestLayout();
    }

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    /**
     * Only showNoNews sets this flag; nothing in this adapter clears it.
     */
    public boolean isReachedEnd() {
        return reachedEnd;
    }

    /**
     * replace all news
     * @param newsList
     */
    public void refreshNews(ArrayList<LockFlowNewsInfo> newsList) {
        if (items != null && items.size() > 0) {
            int newSize = newsList.size();
            items.clear();
            this.notifyItemMoved(0, newSize);
            notifyItemMoved(0, newSize);

            // header
            LockFlowNewsInfo logoItem = new LockFlowNewsInfo(null, 1);
            items.add(logoItem);
            // body
            items.addAll((ArrayList<LockFlowNewsInfo>) newsList.clone());
            // bottom
            LockFlowNewsInfo loadingItem = new LockFlowNewsInfo(null, 2);
            items.add(loadingItem);

            // A full data-set change makes the RecyclerView rebind every visible position against
            // the new list.
            this.notifyDataSetChanged();
        } else {
            log.i("newsList is null, not need reflesh !!!");
        }
    }

    /**
     * append news when items exist
     * @param newsList
     */
    void appendNews(ArrayList<LockFlowNewsInfo> newsList, View itemView) {
        // A null or empty batch is ignored, so the loading footer stays in place.
        if (newsList == null || newsList.size() == 0) {
            log.i("****** param is error, not need inserted !!!");
            return;
        }

        int oldSize = items.size();

        // Two or fewer entries means no news has been loaded yet (only header and footer), so a
        // full rebuild is used instead of an insert.
        if (oldSize <= 2) {
            refreshNews(newsList);
        } else {
            // Remove Bottom loading item
            if (oldSize > 1) {
                // Drops the loading footer. The new batch is then inserted where it stood, and a
                // fresh footer is appended at the end.
                items.remove(oldSize - 1);
            }

            // Worked example: with the header, three news items and the footer (oldSize 5) and
            // four new items, insertPosition is 4: the first new item takes the footer's place and
            // four entries (three news plus the re-added footer) are inserted after it. The list
            // ends with 5 - 1 + 4 + 1 = 9 entries.
            int insertPosition = oldSize - 1;

            items.addAll(oldSize - 1, newsList);

            // bottom
            LockFlowNewsInfo loadingItem = new LockFlowNewsInfo(null, 2);
            items.add(loadingItem);

            // The footer's old position now holds the first new item, so it is rebound in place;
            // the remaining entries are reported as inserted after it.
            notifyItemChanged(insertPosition);
            notifyItemRangeInserted(insertPosition + 1, newsList.size());

            LogFactory.createLog().i("end \u65b0\u5237\u65b0\u5566\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            // itemView is expected to be the view currently showing insertPosition. showContent
            // swaps it from the loading placeholder to the bound news card without waiting for the
            // RecyclerView's rebind.
            showContent(itemView, insertPosition);
        }
    }

    /**
     * 更改新闻收藏状态
     * @param contentId
     * @param isCollected
     */
    public void updateCollectState(String contentId, boolean isCollected) {
        if (!StringUtils.isNotEmpty(contentId) || ListUtils.isEmpty(items)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FlowNewsinfo flowNewsinfo = items.get(i).flowNewsInfo;
            if (flowNewsinfo != null
                    && !TextUtils.isEmpty(flowNewsinfo.contentId)) {
                if (contentId.equals(flowNewsinfo.contentId)) {
                    flowNewsinfo.setCollected(isCollected);
                    setHighlightPosition(i);

                    break;
                } // else is not the news which need update collect state
            } else {
                log.i("newsinfo or newsinfo.content_id is null !!!");
            }
        }
    }

    /**
     * Notifying the change makes onBindViewHolder run again for that position, which refreshes its
     * collect icon.
     */
    public void setHighlightPosition(int position) {
        this.highlightPosition = position;

        this.notifyItemChanged(this.highlightPosition);
        notifyItemChanged(this.highlightPosition);
    }

    /**
     * change item data
     * @param flowNewsinfo
     */
    public void updateItem(int position, LockFlowNewsInfo flowNewsinfo) {
        if (position >= 0 && position < items.size() && flowNewsinfo != null) {
            LockFlowNewsInfo lockFlowNewsinfo = items.get(position);

            lockFlowNewsinfo.dataType = flowNewsinfo.dataType;
            lockFlowNewsinfo.flowNewsInfo = flowNewsinfo.flowNewsInfo;
            lockFlowNewsinfo.sourceCard = flowNewsinfo.sourceCard;

            this.notifyItemChanged(position);
            notifyItemChanged(position);
        } else {
            log.i("param error, can't notify item change !!!");
        }
    }

    /**
     * Returns null for index 0 and for any index at or past size. With 5 entries, getItem(0) is
     * null, getItem(4) is the footer and getItem(5) is null. bindAd and onAdItemShow dereference
     * the result, so they need a position of 1 or more.
     */
    public LockFlowNewsInfo getItem(int position) {
        if (position >= 1 && position <= items.size() - 1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * show no_news item when there is no news
     */
    public void showNoNews(View view) {

        reachedEnd = true;
        int oldSize = items.size();
        if (items.size() <= 2) {
            items.clear();
            this.notifyItemMoved(0, oldSize);
            notifyItemMoved(0, oldSize);

            // bottom loading -> no_news
            LockFlowNewsInfo loadingItem = new LockFlowNewsInfo(null, 10);
            items.add(loadingItem);
            log.i("\u6ca1\u6709\u8d44\u8baf\uff0c\u663e\u793a\u9519\u8bef\u754c\u9762\uff01\uff01\uff01");
            this.notifyDataSetChanged();
        } else {
            // bottom loading -> logo
            updateItem(items.size() - 1, new LockFlowNewsInfo(null, 1));

            LogFactory.createLog().i("\u662f\u6ca1\u6709\u66f4\u591a\u6570\u636e\u8fd8\u662f\u6ca1\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u6b64\u5904\u8981\u505a\u533a\u5206\uff01\uff01\uff01");
        }
    }

    /**
     * bind ad item
     * @param itemView
     * @param position
     */
    void bindAd(View itemView, final int position, boolean isAdBind) {

        LogFactory.createLog().i("Lock news ad position is : " + position);

        // Position must be 1 or more, since getItem returns null for 0 and its result is
        // dereferenced here.
        LockFlowNewsInfo lockFlowNewsinfo = getItem(position);
        final FlowNewsinfo flowNewsinfo = lockFlowNewsinfo.flowNewsInfo;
        if (flowNewsinfo == null) {
            log.i("flowNewsinfo is null !!!, get new ad from cache !!!");
        } else {
            log.i("position" + position + ", flowNewsinfo.toString(): " + flowNewsinfo.toString());
            AdModel adModel = AdManager.getInstance().getAd(flowNewsinfo.adKey, flowNewsinfo.adHolder, flowNewsinfo.scenario,
                    false, true);

            if (isAdBind) {
                this.adModel = adModel;
            }

            // 广告ID不同，或非首次绑定时需重新绑定
            if (adModel == null || (adModel.uuid.equals(flowNewsinfo.adKey) && isAdBind)) {
                // 显示正在展现的广告页
                if (adModel != null) {
                    LogFactory.createLog().i("adModel is not null or adUUID equals adKey and is show");
                    adModel.getAdLoader().registerView(adModel, flowNewsinfo.scenario, "" + System
                            .currentTimeMillis(), flowNewsinfo.contentId, itemView);
                }

            } else {
                // 重绑广告
                flowNewsinfo.adKey = adModel.uuid;

                // The adKey has already been updated to the new ad's uuid when this early return
                // leaves the views untouched.
                if (adModel.getAdLoader() == null) {
                    return;
                }

                // Card clicks on ads go only to the interceptor, and its return value is ignored;
                // there is no fallback navigation.
                LockAdRelativeLayout mainRL = (LockAdRelativeLayout)itemView.findViewById(R.id.content_layout);
                mainRL.setClickListener(new LockNewsRelativeLayout.OnLockNewsClickListener() {
                    @Override
                    public void onNewsClick(View view) {
                        clickInterceptor.intercept(position);
                    }
                });

                // Malacca-style card: it is filled from title, description, tag icon, optional
                // platform icon and action text. Its image area is fixed at pageWidth x imgHeight
                // and shows a placeholder until the ad image arrives.
                if (LockAdManager.isMalacca(flowNewsinfo)) {
                    TextView titleTv = (TextView) itemView.findViewById(R.id.ad_title_tv);
                    titleTv.setText(adModel.title);
                    TextView desTv = (TextView) itemView.findViewById(R.id.ad_des_tv);
                    desTv.setText(adModel.description);

                    // 广告图片
                    RelativeLayout imgRL = (RelativeLayout) itemView.findViewById(R.id.ad_img_layout);
                    imgRL.getLayoutParams().width = pageWidth;
                    imgRL.getLayoutParams().height = imgHeight;
                    imgRL.requestLayout();

                    final ImageView imgView = (ImageView) itemView.findViewById(R.id.ad_img);
                    int placeholderResId = GlideImageLoader.getBigPlaceholder();
                    imgView.setScaleType(ScaleType.FIT_XY);
                    imgView.setImageResource(placeholderResId);

                    // Empty title or description collapses its TextView with GONE, so the info
                    // block shrinks.
                    titleTv.setVisibility(StringUtils.isNotEmpty(adModel.title) ? View.VISIBLE : View.GONE);
                    desTv.setVisibility(StringUtils.isNotEmpty(adModel.description) ? View.VISIBLE : View.GONE);

                    // 广告tag图标
                    ImageView adTagImageView = (ImageView)itemView.findViewById(R.id.ad_tag_img);
                    // The tag icon falls back to the ad_img_3 drawable as placeholder. The cast
                    // requires context to be an Activity.
                    SourceCardHelper.loadImageWithPlaceholder((Activity)context, adModel.tagIconUrl, adTagImageView, R.drawable.ad_img_3);

                    // The platform icon is loaded only when a URL is present; otherwise the view
                    // keeps what the layout or an earlier bind gave it.
                    if (! TextUtils.isEmpty(adModel.platformIconUrl)) {
                        ImageView adPlatformIv = (ImageView) itemView.findViewById(R.id.ad_platform_icon);
                        SourceCardHelper.loadImageWithPlaceholder((Activity) context, adModel.platformIconUrl, adPlatformIv, R.drawable.ad_img_3);
                    }

                    TextView adBtnTv;
                    if (!TextUtils.isEmpty(adModel.actionText)) {
                        adBtnTv = (TextView) itemView.findViewById(R.id.ad_btn);
                        adBtnTv.setText(adModel.actionText);
                    } else {
                        itemView.findViewById(R.id.ad_btn).setVisibility(View.GONE);
                    }

                    // The whole info layout is hidden only when action text, title and description
                    // are all empty.
                    boolean isShow = StringUtils.isNotEmpty(adModel.actionText)
                            || StringUtils.isNotEmpty(adModel.title)
                            || StringUtils.isNotEmpty(adModel.description);

                    itemView.findViewById(R.id.ad_info_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);

                    // Loads the image asynchronously and keeps FIT_XY, so the bitmap is stretched
                    // to the fixed pageWidth x imgHeight box.
                    GlideImageLoader.getInstance().loadAdImage(
                            itemView.getContext(),
                            adModel.imageUrl, new IGlideLoadListener() {
                                @Override
                                public void onLoadFinish(GlideImg glideImg) {
                                    imgView.setScaleType(ScaleType.FIT_XY);
                                    imgView.setImageBitmap(glideImg.bitmap);
                                }
                            });

                } else {
                    // Google ads: flag 35 uses the NativeContentAdView container and flag 33 the
                    // NativeAppInstallAdView container. Any other flag registers nothing in this
                    // branch. The return at the end skips the shared registerView on ad_layout, so
                    // Google ads are registered only on google_ad_content.
                    if (LockAdManager.isGoogle(flowNewsinfo)) {
                        // 大图 google
                        if (flowNewsinfo.flag == 35) {
                            NativeContentAdView googleParentView = (NativeContentAdView)itemView.findViewById(R.id.google_ad_content);
                            // The headline, body, call-to-action and image views are assigned on
                            // the SDK container before the loader registers that same container.
                            bindContentAdViews(googleParentView);
                            adModel.getAdLoader().registerView(adModel, flowNewsinfo.scenario, "" + System
                                            .currentTimeMillis(), flowNewsinfo.contentId,
                                    googleParentView);
                        } else if (flowNewsinfo.flag == 33) {
                            NativeAppInstallAdView googleParentView = (NativeAppInstallAdView)itemView.findViewById(R.id.google_ad_content);
                            bindInstallAdViews(googleParentView);
                            adModel.getAdLoader().registerView(adModel, flowNewsinfo.scenario, "" + System
                                    .currentTimeMillis(), flowNewsinfo.contentId,
                                    googleParentView);
                        }

                        // adTV
                        TextView adTitleTV = (TextView)itemView.findViewById(R.id.ad_title_tv);
                        adTitleTV.setText(adModel.title);
                        TextView adDesTV = (TextView)itemView.findViewById(R.id.ad_des_tv);
                        adDesTV.setText(adModel.description);

                        // 大图 广告图片
                        RelativeLayout adImgRL = (RelativeLayout)itemView.findViewById(R.id.ad_img_layout);
                        adImgRL.getLayoutParams().width = pageWidth;
                        adImgRL.getLayoutParams().height = imgHeight;
                        adImgRL.requestLayout();

                        final ImageView adImgView = (ImageView)itemView.findViewById(R.id.ad_img);
                        int placeholderResId = GlideImageLoader.getBigPlaceholder();
                        adImgView.setScaleType(ScaleType.FIT_XY);
                        adImgView.setImageResource(placeholderResId);

                        ImageView adTagImageView = (ImageView)itemView.findViewById(R.id.ad_tag_img);
                        adTagImageView.setVisibility(View.VISIBLE);

                        TextView adBtn;
                        if (!TextUtils.isEmpty(adModel.actionText)) {
                            adBtn = (TextView) itemView.findViewById(R.id.ad_btn);
                            adBtn.setText(adModel.actionText);
                        } else {
                            adBtn = (TextView)itemView.findViewById(R.id.ad_btn);
                            // Without action text, the button shows the ad_learn_more string
                            // resource instead of staying empty.
                            adBtn.setText (context.getResources().getString(R.string.ad_learn_more));
                        }

                        // The background image starts with the same placeholder. When the ad
                        // bitmap loads, it receives a LockGlideHelper rendering of that bitmap.
                        final ImageView bgImg = (ImageView)itemView.findViewById(R.id.ad_bg_img);
                        bgImg.setScaleType(ScaleType.FIT_XY);
                        bgImg.setImageResource(placeholderResId);

                        GlideImageLoader.getInstance().loadAdImage(itemView.getContext(), adModel.imageUrl,
                                new IGlideLoadListener() {
                                    @Override
                                    public void onLoadFinish(GlideImg glideImg) {
                                        // The placeholder is stretched with FIT_XY, but the loaded
                                        // ad image switches to CENTER_CROP so it keeps its aspect
                                        // ratio.
                                        adImgView.setScaleType(ScaleType.CENTER_CROP);
                                        adImgView.setImageBitmap(glideImg.bitmap);

                                        LockGlideHelper.with(context).create().from(glideImg.bitmap).into(bgImg);
                                        bgImg.setScaleType(ScaleType.CENTER_CROP);
                                    }
                                });

                        LockAdRelativeLayout outterRL = (LockAdRelativeLayout)itemView.findViewById(R.id.content_layout);
                        outterRL.setClickListener(new LockNewsRelativeLayout.OnLockNewsClickListener() {
                            @Override
                            public void onNewsClick(View view) {
                                clickInterceptor.intercept(position);
                            }
                        });
                        // Returns here so the Google container is not registered a second time
                        // through ad_layout.
                        return;
                    } else { // 大图 fb

                        // adTV
                        TextView adTitleTV = (TextView)itemView.findViewById(R.id.ad_title_tv);
                        adTitleTV.setText(adModel.title);
                        TextView adDesTV = (TextView)itemView.findViewById(R.id.ad_des_tv);
                        adDesTV.setText(adModel.description);

                        // 大图 广告图片
                        final RelativeLayout adImgRL = (RelativeLayout)itemView.findViewById(R.id.ad_img_layout);
                        adImgRL.getLayoutParams().width = pageWidth;
                        adImgRL.getLayoutParams().height = imgHeight;
                        adImgRL.requestLayout();

                        final ImageView adImgView = (ImageView)itemView.findViewById(R.id.ad_img);
                        int placeholderResId = GlideImageLoader.getBigPlaceholder();
                        adImgView.setScaleType(ScaleType.FIT_XY);
                        adImgView.setImageResource(placeholderResId);

                        // Ad_Choices
                        if (adModel.getAdLoader() instanceof FacebookAdLoader) {
                            NativeAd nativeAd = FacebookAdLoader.getNativeAd(adModel);
                            if (nativeAd != null) {
                                FrameLayout adLayout = (FrameLayout)itemView.findViewById(R.id.ad_facebook_tag_layout);
                                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adLayout.addView(adChoicesView);
                            }
                        } else {
                            ImageView adPlatformIv = (ImageView)itemView.findViewById(R.id.ad_platform_icon);
                            adPlatformIv.setVisibility(View.VISIBLE);
                        }

                        TextView adBtn;
                        if (!TextUtils.isEmpty(adModel.actionText)) {
                            adBtn = (TextView) itemView.findViewById(R.id.ad_btn);
                            adBtn.setText(adModel.actionText);
                        } else {
                            adBtn = (TextView)itemView.findViewById(R.id.ad_btn);
                            adBtn.setText (context.getResources().getString(R.string.ad_learn_more));
                        }

                        final ImageView bgImg = (ImageView)itemView.findViewById(R.id.ad_bg_img);
                        bgImg.setScaleType(ScaleType.FIT_XY);
                        bgImg.setImageResource(placeholderResId);

                        GlideImageLoader.getInstance().loadAdImage(itemView.getContext(), adModel.imageUrl,
                                new IGlideLoadListener() {
                                    @Override
                                    public void onLoadFinish(GlideImg glideImg) {
                                        adImgView.setScaleType(ScaleType.CENTER_CROP);
                                        adImgView.setImageBitmap(glideImg.bitmap);

                                        LockGlideHelper.with(context).create().from(glideImg.bitmap).into(bgImg);
                                        bgImg.setScaleType(ScaleType.CENTER_CROP);

                                    }
                                });
                    }
                }

                // Shared registration for the Malacca and Facebook-style branches, using the
                // ad_layout subtree as the registered view.
                adModel.getAdLoader().registerView(adModel, flowNewsinfo.scenario, "" + System.currentTimeMillis(), flowNewsinfo.contentId,
                        itemView.findViewById(R.id.ad_layout));
            }
        }
    }

    /**
     * bind expore_news
     * @param itemView
     */
    private void bindExploreButton(View itemView) {

        TextView exploreBtn = (TextView)itemView.findViewById(R.id.lock_item_explore_btn);
        exploreBtn.setOnClickListener(exploreClickListener);
    }

    /**
     * No-news row binding, with the same shared explore listener as the header.
     */
    private void bindExploreButtonAgain(View itemView) {

        TextView exploreBtn = (TextView)itemView.findViewById(R.id.lock_item_explore_btn);
        exploreBtn.setOnClickListener(exploreClickListener);
    }

    /**
     * Regular RecyclerView bind path: news cards get the comment badge and the interceptor-aware
     * content listener.
     */
    private void bindItem(View itemView,final int position) {
        bindNewsItem(itemView, position, false);
    }

    /**
     * Binds a news card. It returns when the view is null or getItem has no entry (position 0 or
     * out of range). Source-card styling is applied before the news check, so a source-card-only
     * entry gets its card styled and then stops. needListener chooses between the
     * badge-plus-interceptor path (false) and direct detail listeners on image and content (true).
     */
    private void bindNewsItem(View itemView,final int position, boolean needListener) {
        if (itemView == null) {
            return;
        }

        LockFlowNewsInfo lockFlowNewsinfo = getItem(position);
        if (lockFlowNewsinfo == null) {
            log.i("lockFlowNewsinfo is null, can't bind !!!");
            return;
        }
        log.i("position: " + position + ", lockFlowNewsinfo.flowNewsinfo.toString(): " + String.valueOf(lockFlowNewsinfo.flowNewsInfo));

        // Starts at imgHeight; card style "1" raises it to the full pageHeight, which changes the
        // size requested for the image URL.
        int newsImgHeight = imgHeight;

        // 判断是否绑定 源卡
        if (lockFlowNewsinfo.sourceCard != null) {
            // 绑定原卡
            switch (lockFlowNewsinfo.sourceCard.cardStyle) {
                // Style "1": the image fills the whole card height, and the news_space spacer is
                // set to imgHeight.
                case "1":
                    newsImgHeight = pageHeight;
                    final View newsContentRelativeLayout = itemView.findViewById(R.id.news_space);
                    (newsContentRelativeLayout.getLayoutParams()).height = imgHeight;
                    newsContentRelativeLayout.requestLayout();
                    break;
                // Style "2": background and media logo images load only into the views this layout
                // actually has.
                case "2":
                    // bg img
                    ImageView bgImgIV = (ImageView)itemView.findViewById(R.id.item_type_2_logo_bg_img);
                    if (bgImgIV != null) {
                        SourceCardHelper.loadImage((Activity)context, lockFlowNewsinfo.sourceCard.backgroundUrl, bgImgIV);
                    }

                    // logo img
                    ImageView logoImgIV = (ImageView)itemView.findViewById(R.id.item_type_2_logo_img);
                    if (logoImgIV != null) {
                        SourceCardHelper.loadImage((Activity)context, lockFlowNewsinfo.sourceCard.mediaLogoUrl, logoImgIV);
                    }

                    break;
                default:
                    break;
            }
        }

        // 若无news_info直接return
        FlowNewsinfo flowNewsinfo = lockFlowNewsinfo.flowNewsInfo;
        // Entries without news data stop after any source-card styling.
        if (flowNewsinfo == null) {
            log.i("flowNewsinfo is null, can't bind ui !!!");
            return;
        }

        // titile
        TextView titleTV = (TextView)itemView.findViewById(R.id.news_title_tv);
        // An empty title leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(flowNewsinfo.title)) {
            titleTV.setText(flowNewsinfo.title);
        }

        // primaryImg
        final ImageView newsImageView = (ImageView) itemView.findViewById(R.id.news_img);
        newsImageView.setScaleType(ScaleType.CENTER_CROP);
        // Stays null when there are no list images; the loader is then called with a null URL.
        // Otherwise it uses the first image, composed for pageWidth x newsImgHeight.
        String  url_720_720 = null;
        if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
            url_720_720 = ImageUtils.composeImgUrl(flowNewsinfo.listImages.get(0).imgUrl, pageWidth, newsImgHeight);
        }
        GlideImageLoader.getInstance().loadImage(itemView.getContext(), newsImageView, url_720_720,
                -2, 0, true, true, false, null);

        // description
        TextView desTV = (TextView)itemView.findViewById(R.id.news_des_tv);
        // Builds the description. linkType 8192 uses the single htmlParagraphs string. Otherwise
        // paragraphs are appended with " \n" until the text passes 90 characters. Example:
        // paragraphs of 60 and 50 characters give 62 after the first (not over 90), then 114 after
        // the second, so the loop stops there.
        if (flowNewsinfo.newsDetailInfo != null) {
            StringBuilder sb = new StringBuilder("");
            if (flowNewsinfo.linkType == 8192){
                if (StringUtils.isNotEmpty(flowNewsinfo.newsDetailInfo.htmlParagraphs)) {
                    sb.append(formatContent(flowNewsinfo.newsDetailInfo.htmlParagraphs));
                }
            } else {
                if (!ListUtils.isEmpty(flowNewsinfo.newsDetailInfo.paragraphs)) {
                    for (NewsDetailParagraph paragraph : flowNewsinfo.newsDetailInfo.paragraphs) {
                        String text_paragraph = formatContent(paragraph.text);
                        // Skips paragraphs that formatContent reduced to null or empty, and skips
                        // the literal text "null".
                        if (StringUtils.isNotEmpty(text_paragraph) && !"null".equalsIgnoreCase(text_paragraph)) {
                            sb.append(text_paragraph).append(" \n");
                        }
                        if (sb.length() > 90) {
                            break;
                        }
                    }
                }

            }
            desTV.setText(Html.fromHtml(sb.toString()));
        }

        // collect btn
        final ImageView collectBtnIV = (ImageView)itemView.findViewById(R.id.news_collect_btn);
        // A new listener per bind; its constructor draws the icon from the current collected flag.
        collectBtnIV.setOnClickListener(new CollectClickListener(flowNewsinfo, collectBtnIV));

        // comment layout
        RelativeLayout commentLayout = (RelativeLayout)itemView.findViewById(R.id.news_comment_layout);
        // The comment area gets the interceptor-aware listener in both bind modes.
        commentLayout.setOnClickListener(new CommentClickListener(position, flowNewsinfo));// 评论跳转

        // Regular bind path: adds a comment-count badge on the comment layout and routes content
        // clicks through ContentClickListener. A content_layout that is not a
        // LockNewsRelativeLayout fails the cast here.
        if (!needListener) {
            // bind commentCount
            BadgeView badgeView = new BadgeView(context, commentLayout);
            badgeView.setBadgePosition(2);
            badgeView.setTextSize(8);
            setCommentBadge(badgeView, StringUtils.formatCount((flowNewsinfo.commentCount)));

            LockNewsRelativeLayout contentLayout = (LockNewsRelativeLayout)itemView.findViewById(R.id.content_layout);
            if (contentLayout != null) {
                // content click
                contentLayout.setClickListener(new ContentClickListener(position, flowNewsinfo));
            }

        } else {
            // showContent path: image and news content open details directly, without asking the
            // interceptor.
            OnClickListener detailClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (flowNewsinfo == null) {
                        log.i("flowNewsInfo is null, not need jump !!!");
                        return;
                    }

                    log.i("jump to detail !!!");

                    ((LockRecyclerActivity)context).openNewsDetail(flowNewsinfo);
                }
            };

            // content click
            newsImageView.setOnClickListener(detailClickListener);
            View newsContentView = itemView.findViewById(R.id.news_content);
            if (newsContentView != null) {
                newsContentView.setOnClickListener(detailClickListener);
            }
        }
    }

    /**
     * 设置提示文字的布局
     * @param badgeView
     * @param badageText
     */
    private void setCommentBadge(BadgeView badgeView, String badageText) {
        if (StringUtils.isEmpty(badageText)) {
            return;
        }

        switch (badageText.length()) {
            case 1:
                badgeView.setBadgeMargin(DensityUtils.dp2px(context, 11), DensityUtils.dp2px(context, 4));
                break;
            case 2:
                badgeView.setBadgeMargin(DensityUtils.dp2px(context, 9), DensityUtils.dp2px(context, 4));
                break;
            case 3:
                badgeView.setBadgeMargin(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 4));
                break;
            default:
                badgeView.setBadgeMargin(DensityUtils.dp2px(context, 3), DensityUtils.dp2px(context, 4));
                break;
        }

        if (!badageText.equals("0")) {
            badgeView.setText(badageText);
            badgeView.show();
        } else {
            badgeView.setText("");
            badgeView.hide();
        }
    }

    /**
     * 去除空行
     * @param text
     * @return
     */
    private String formatContent(String text) {
        String result = "";
        if (StringUtils.isEmpty(text)) {
            return result;
        }

        text = StringUtils.removeHtmlFlow(text);

        if (text.length() == 0) {
            return null;
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();

        String[] itemes = text.split("\n");
        for (int i = 0; i < itemes.length; i++) {
            if (!StringUtils.isEmptyOrAllBlank(itemes[i])) {
                if (first) {
                    sb.append(itemes[i]);
                    first = false;
                } else {
                    sb.append("\n\n").append(itemes[i]);
                }
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Layouts by dataType: 4 and 5 are source-card news, 6 to 9 are ad variants, 1 is the header,
     * 2 is loading and 10 is no-news. Every other type uses the generic news layout. The loading
     * row is inflated without a parent, so its root LayoutParams attributes from XML are not
     * applied; showLoading sizes only the inner page_layout.
     */
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        switch (viewType) {
            case 4:
                layout = inflater.inflate(R.layout.lock_news_pager_item_type_1, parent, false);
                break;
            case 5:
                layout = inflater.inflate(R.layout.lock_news_pager_item_type_2, parent, false);
                break;
            case 6:
                layout = inflater.inflate(R.layout.lock_news_pager_ad_item, parent, false);
                break;
            case 7:
                layout = inflater.inflate(R.layout.lock_news_pager_ad_malacca_item, parent, false);
                break;
            case 8:
                layout = inflater.inflate(R.layout.lock_news_pager_ad_google_install_item, parent, false);
                break;
            case 9:
                layout = inflater.inflate(R.layout.lock_news_pager_ad_google_content_item, parent, false);
                break;
            case 1:
                layout = inflater.inflate(R.layout.lock_news_pager_logo_recycler_item, parent, false);
                break;
            case 2:
                layout = inflater.inflate(R.layout.lock_news_pager_loading_item, null);
                break;
            case 10:
                layout = inflater.inflate(R.layout.lock_news_pager_no_news_item, parent, false);
                break;
            default:
                layout = inflater.inflate(R.layout.lock_news_pager_recycler_item, parent, false);
                break;
        }
        NewsViewHolder holder = new NewsViewHolder(layout);
        return holder;
    }

    /**
     * determine which type of view can be used
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The dataType values stored in items must be the same numbers that onCreateViewHolder and
        // bindViewByType switch on.
        return items.get(position).dataType;
    }

    /**
     * init view by data
     * @param view
     * @param dataType
     * @param position
     */
    private void bindViewByType(View view, int dataType, int position) {
        switch (dataType) {
            case 6:
            case 7:
                // 绑定最大尺寸父布局
                View adContentLayout = view.findViewById(R.id.content_layout);
                LockFlowNewsInfo adLockFlowNewsinfo = getItem(position);
                applyItemSize(adContentLayout, adLockFlowNewsinfo.flowNewsInfo);
                bindAd(view, position, false);
                break;
            case 8:
            case 9:
                // 绑定最大尺寸父布局
                applyDefaultSize(view.findViewById(R.id.content_layout));
                bindAd(view, position, false);

                LogFactory.createLog().i("TYPE_AD_GOOGLE_INSTALL");
                break;
            case 2:
                // showLoading
                showLoading(view);
                break;
            case 1:
                // bind explore_button
                bindExploreButton(view);
                break;
            case 10:
                // bind explore_button
                bindExploreButtonAgain(view);
                break;
            default:
                bindItem(view, position);
                break;
        }
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // The tag is set after binding, so it holds the position of the most recent bind of this
        // view.
        View itemView = holder.itemView;
        int bindViewType = getItemViewType(position);
        bindViewByType(itemView, bindViewType, position);

        itemView.setTag(position);
    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Includes the header and footer entries, or the single no-news entry after showNoNews.
        return items.size();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Reports the ad held in the adModel field, not the one cached for this entry, so it only does
     * something after a bindAd call with isAdBind true. It then removes that ad from AdManager and
     * preloads a replacement for the same placeholder under "CACHE_1". getItem(position) must be
     * non-null, because its result is dereferenced before any check.
     */
    public void onAdItemShow(int position) {
        AdModel adModelItem = adModel;
        LockFlowNewsInfo lockFlowNewsinfo = getItem(position);
        FlowNewsinfo flowNewsinfo = lockFlowNewsinfo.flowNewsInfo;

        if (adModelItem != null && flowNewsinfo != null && adModelItem.getAdLoader() != null) {
            adModelItem.getAdLoader().reportAdShown(adModelItem, flowNewsinfo.scenario, "" + System.currentTimeMillis(),
                    flowNewsinfo.contentId);
            LogFactory.createLog().i("onAdItemShow adModel : " + adModelItem.adName + " ,adPlaceHolder : " + adModelItem.placeholder);

            AdManager.getInstance().removeAd(adModelItem);

            // 普通预加载
            AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "CACHE_1", adModelItem.placeholder, "");

        } else {
            LogFactory.createLog().i("onAdItemShow adModel null");
        }
    }

    /**
     * Tells the loader the ad left the screen and clears adModel, so a repeated call or a later
     * onAdItemShow only logs until bindAd runs again with isAdBind true.
     */
    public void onAdItemUnShow() {
        AdModel adModeItem = adModel;
        if (adModeItem != null && adModeItem.getAdLoader() != null) {
            adModeItem.getAdLoader().onUnshown();
            adModel = null;
            LogFactory.createLog().i("onAdItemUnShow");
        } else {
            LogFactory.createLog().i("onAdItemUnShow adModel null");
        }
    }

    /**
     * Assigns the shared view ids as the content ad's asset views. A null container (layout
     * without google_ad_content) is skipped.
     */
    private void bindContentAdViews(NativeContentAdView adView) {
        if (adView != null) {
            // title
            adView.setHeadlineView(adView.findViewById(R.id.ad_title_tv));
            // body
            adView.setBodyView(adView.findViewById(R.id.ad_des_tv));
            // call_to_action
            adView.setCallToActionView(adView.findViewById(R.id.ad_btn));
            // image
            adView.setImageView(adView.findViewById(R.id.ad_bg_img));

        }
    }

    /**
     * Same asset mapping as bindContentAdViews, applied to the app-install container.
     */
    private void bindInstallAdViews(NativeAppInstallAdView adView) {
        if (adView != null) {
            adView.setHeadlineView(adView.findViewById(R.id.ad_title_tv));
            adView.setBodyView(adView.findViewById(R.id.ad_des_tv));
            adView.setCallToActionView(adView.findViewById(R.id.ad_btn));
            adView.setImageView(adView.findViewById(R.id.ad_bg_img));

        }
    }
    /**
     * Holds only the imageView lookup, which is null for layouts without that id; the bind code
     * looks every other view up from itemView each time.
     */
    protected static class NewsViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public NewsViewHolder(View layout) {
            super(layout);

            this.image = (ImageView) layout.findViewById(R.id.imageView);
        }
    }

    /**
     * Click listener for the collect button.
     */
    private class CollectClickListener implements OnClickListener {

        /**
         * The news entry whose collected flag this button toggles and displays.
         */
        private FlowNewsinfo news;
        private DetailMenuPresenter presenter;
        private ImageView collectIcon;

        /**
         * Creates a DetailMenuPresenter for this news item on each bind and paints the icon right
         * away, so a recycled view never shows the previous item's state.
         */
        public CollectClickListener(FlowNewsinfo news, ImageView collectIcon) {
            this.news = news;
            presenter = new DetailMenuPresenter(context, null, news);
            this.collectIcon = collectIcon;

            refreshCollectIcon();
        }

        @Override
        public void onClick(View v) {
            // Order on click: the presenter toggles the collection, the local flag is flipped, the
            // icon is redrawn from that flag, the analytics event is sent and the channel callback
            // resets.
            presenter.toggleCollection();
            news.setCollected(!news.isCollected());
            refreshCollectIcon();

            AnalyticsReporter.trackEvent(context, "lockscreen_favorite");
            // 重置频道
            callback.resetChannel();
        }


        /**
         * The pressed drawable means collected and the normal drawable means not collected, read
         * from the news flag.
         */
        private void refreshCollectIcon() {
            collectIcon.setImageResource(news.isCollected() ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);
        }
    }

    //  评论点击事件
    private class CommentClickListener implements OnClickListener {

        private int position;
        private FlowNewsinfo news;

        public CommentClickListener(int position, FlowNewsinfo news) {
            this.position = position;
            this.news = news;
        }

        /**
         * If the interceptor consumes the click, nothing else happens. Otherwise details open and
         * the channel callback resets; content clicks do not reset the channel.
         */
        @Override
        public void onClick(View view) {
            if (clickInterceptor != null && clickInterceptor.intercept(position)) {
                return;
            } else {
                ((LockRecyclerActivity)context).openNewsDetail(news);
                callback.resetChannel();
            }


        }
    }

    /**
     * Returning true consumes the click. The comment and content listeners honour the result,
     * while the ad-card listeners call it and ignore it.
     */
    interface ClickInterceptor {
        boolean intercept(int position);
    }

    /**
     * Content-card click for the regular bind path: it asks the interceptor, then opens details
     * through LockRecyclerActivity when news data exists. Unlike the comment click, it does not
     * reset the channel.
     */
    private class ContentClickListener implements  LockNewsRelativeLayout.OnLockNewsClickListener{

        private int position;
        private FlowNewsinfo flowNewsinfo;

        public ContentClickListener(int position, FlowNewsinfo flowNewsInfo) {
            this.position = position;
            this.flowNewsinfo = flowNewsInfo;
        }

        @Override
        public void onNewsClick(View view) {
            // A null interceptor is treated as not consuming the click.
            if (clickInterceptor != null && clickInterceptor.intercept(position)) {
                log.i("Item click is interrupt!!!");
                return ;
            }

            if (flowNewsinfo == null) {
                log.i("flowNewsInfo is null, not need jump !!!");
                return;
            }

            log.i("jump to detail !!!");

            ((LockRecyclerActivity)context).openNewsDetail(flowNewsinfo);
        }
    }
}
