/*
 * Supplies the pages of the lock-screen news pager: a shared logo page at index 0, one page per
 * entry of the news list, and a loading page at the end. Each middle entry becomes a news card or
 * an ad card, chosen by isListDisplay on its flow info. Ad cards are filled from AdManager and
 * fall back to the entry's own title, summary and image when no usable ad comes back. Taps go
 * first to the PageClickInterceptor, which can consume them, before a news detail is opened
 * through the context cast to LockActivity. The ad bound on the latest forced fill is kept in
 * currentAdModel, so that onAdShown and onAdHidden can report it and then recycle it.
 */
package com.alnedex.xiaozhi.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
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
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.imagedownload.GlideImageLoader.GlideImg;
import com.alnedex.core.imagedownload.GlideImageLoader.IGlideLoadListener;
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
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.xiaozhi.detail.presenter.DetailMenuPresenter;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.view.LockAdRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockNewsRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockNewsRelativeLayout.OnLockNewsClickListener;
import com.alnedex.xiaozhi.lock.view.blur.LockGlideHelper;
import com.alnedex.xiaozhi.widget.BadgeView;

import java.util.Iterator;
import java.util.List;

public class LockPagerAdapter extends PagerAdapter {

    /**
     * Used as an Activity and as a LockActivity in the click handlers, so the adapter must be
     * created with an activity of that type.
     */
    private Context context;
    /**
     * The list is held by reference, not copied, so the host must call notifyDataSetChanged after
     * changing it; getCount and getNewsInfo read it on every call.
     */
    private List<LockFlowNewsInfo> newsList;

    private LayoutInflater inflater;
    private View.OnClickListener finishClickListener;

    /**
     * Attaches a source card to each news entry before its layout is chosen; the card's style
     * picks which news layout is inflated.
     */
    private SourceCardHelper statsHelper;

    /**
     * Card sizes in pixels, derived once from the screen in the constructor and reused by every
     * page.
     */
    private int itemWidth;
    private int itemHeight;
    private int adImageHeight;
    private int adItemWidth;
    /**
     * A page tag that getItemPosition should report as POSITION_NONE; -1, or any value not above
     * zero, means no refresh is pending.
     */
    private int pendingRefreshTag = -1;
    /**
     * Set only by fillAdPage when forceUpdate is true, and cleared by onAdHidden; onAdShown
     * reports this model, not the one bound to the page's own view.
     */
    private AdModel currentAdModel;

    /**
     * Inflated once and handed back every time page 0 is instantiated, so the same view instance
     * is re-added to the container.
     */
    private View logoView;
    /**
     * Points to the live loading page until onAdsLoaded drops it.
     */
    private View loadingView;
    private PageClickInterceptor pageListener;
    private LockNewsLoader actionCallback;
    /**
     * Once set, any loading page built later by createLoadingPage calls clearLoadingState right
     * away.
     */
    boolean adLoaded;

    public LockPagerAdapter(Context context,
                            List<LockFlowNewsInfo> newsInfos,
                            LockNewsLoader actionCallback) {
        this.context = context;
        this.newsList = newsInfos;
        this.inflater = LayoutInflater.from(context);
        this.actionCallback = actionCallback;
        this.statsHelper = new SourceCardHelper();
        // Integer ratios of the screen size; on a 1080x1920 screen, itemWidth = 1080*270/360 =
        // 810, itemHeight = 1920*390/640 = 1170, adImageHeight = 1920*205/640 = 615.
        this.itemWidth = ScreenUtils.getScreenWidth(context) * 270 / 360;
        this.itemHeight = ScreenUtils.getScreenHeight(context) * 390 / 640;
        this.adImageHeight = ScreenUtils.getScreenHeight(context) * 205 / 640;
        // Derived from itemHeight, not from the screen width; with itemHeight 1170 this gives
        // 11700/16 = 731 after integer division, so these cards are narrower than the 810 of
        // normal cards.
        this.adItemWidth = itemHeight * 10 / 16;

        // The logo page is built here, ahead of any pager call, because instantiateItem(0) only
        // returns the prepared view.
        initLogoPage();
    }

    @SuppressLint("InflateParams")
    private void initLogoPage() {

        // Stored in a field but only attached to the explore button on the logo page; it closes
        // the activity and then asks AppShareHelper to return to the launcher.
        finishClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                AppShareHelper.restartToLauncher(context);
            }
        };

        // Taps on the logo card body report page 0 to the interceptor and do nothing when no
        // interceptor is set.
        View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageListener != null) {
                    pageListener.handleClick(0);
                }
            }
        };

        // Inflated with no parent because the view is kept and added to the pager later;
        // applyPageSize then sets its size by hand.
        logoView = inflater.inflate(R.layout.lock_news_pager_logo_item, null);
        View pageLayout = logoView.findViewById(R.id.page_layout);
        applyPageSize(pageLayout);

        TextView exploreBtn = (TextView) logoView.findViewById(R.id.lock_item_explore_btn);
        exploreBtn.setOnClickListener(finishClickListener);
        pageLayout.setOnClickListener(viewClickListener);
    }

    /**
     * Builds a fresh loading page each time the last position is instantiated and replaces the
     * loadingView reference with it.
     */
    private View createLoadingPage() {
        View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageListener != null) {
                    // The last index is worked out when the tap happens, so it stays right if the
                    // list grows after the page was built.
                    pageListener.handleClick(LockPagerAdapter.this.getCount() - 1);
                }
            }
        };

        loadingView = inflater.inflate(R.layout.lock_news_pager_loading_item, null);
        View pageLayout = loadingView.findViewById(R.id.page_layout);
        applyPageSize(pageLayout);

        ImageView imageView = (ImageView) loadingView.findViewById(R.id.load_image);
        // The spinner is an AnimationDrawable background; the cast in the next step only holds
        // while lib_loading is an animation-list.
        imageView.setBackgroundResource(R.drawable.lib_loading);

        ((AnimationDrawable) imageView.getBackground()).start();

        pageLayout.setOnClickListener(viewClickListener);

        if (adLoaded) {
            clearLoadingState();
        }

        return loadingView;
    }

    /**
     * Passes a null entry, so isMalacca gets null and the outcome depends on how it handles null
     * input.
     */
    private void applyPageSize(View view) {
        applyNewsPageSize(view, null);
    }

    private void applyNewsPageSize(View layout, FlowNewsinfo flowNewsinfo) {
        // Only the width depends on the entry; every page gets the same height, itemHeight.
        layout.getLayoutParams().width = LockAdManager.isMalacca(flowNewsinfo) ? adItemWidth : itemWidth;
        layout.getLayoutParams().height = itemHeight;
        layout.requestLayout();
    }

    void setPageListener(PageClickInterceptor pageListener) {
        this.pageListener = pageListener;
    }

    void onPageChanged(int position) {
    }

    /**
     * Called by the host when ads arrive: it marks the flag, clears the current loading page and
     * rebuilds the page set so ad entries can be bound.
     */
    void onAdsLoaded() {
        adLoaded = true;
        if (loadingView != null) {
            clearLoadingState();
            loadingView = null;
        }

        notifyDataSetChanged();
    }

    private void clearLoadingState() {
    }

    /**
     * Stores position + 1 as the tag to drop; for example, refreshItemAt(3) makes getItemPosition
     * return POSITION_NONE for the view tagged 4, and notifyDataSetChanged then makes the pager
     * ask about every page.
     */
    void refreshItemAt(int position) {
        pendingRefreshTag = position + 1;
        notifyDataSetChanged();
    }

    // Page 0 is the logo page, so news pages are shifted by one
    LockFlowNewsInfo getNewsInfo(int position) {
        // Valid only for 1..newsList.size(); position 0 reads index -1 and the loading position
        // reads past the end, and both throw, so callers must pass a news position.
        return newsList.get(position - 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        LockFlowNewsInfo newsInfo;
        // Branch order matters: the logo and loading checks must come first, because getNewsInfo
        // cannot be called for those positions.
        if (position == 0) {
            view = logoView;
        } else if (position == getCount() - 1) {
            view = createLoadingPage();
        } else if (getNewsInfo(position) == null || !getNewsInfo(position).flowNewsInfo.isListDisplay()) {
            newsInfo = getNewsInfo(position);
            statsHelper.assignSourceCard(newsInfo);
            if (newsInfo != null && newsInfo.sourceCard != null) {
                // Card style "1" and "2" each have their own layout, and any other style or a
                // missing card uses the plain news layout.
                switch (newsInfo.sourceCard.cardStyle) {
                    case "1":
                        view = inflater.inflate(R.layout.lock_news_pager_item_type_1, container, false);
                        break;
                    case "2":
                        view = inflater.inflate(R.layout.lock_news_pager_item_type_2, container, false);
                        break;
                    default:
                        view = inflater.inflate(R.layout.lock_news_pager_item, container, false);
                        break;
                }
            } else {
                view = inflater.inflate(R.layout.lock_news_pager_item, container, false);
            }
            applyPageSize(view.findViewById(R.id.content_layout));
            bindNewsPage(view, position);
        } else {
            // Ad entries choose their layout from the slot id: only isMalacca entries with a slot
            // id other than 2 use the malacca layout, and all other ad entries use the standard ad
            // layout.
            if (LockAdManager.isMalacca(getNewsInfo(position).flowNewsInfo)) {
                LogFactory.createLog("@@").i("马六甲 gettted");
                int adDisplay = LockAdManager.getAdSlotId(getNewsInfo(position).flowNewsInfo);
                LogFactory.createLog("@@").i("马六甲  display = " + adDisplay);
                if (adDisplay == 2) {
                    view = inflater.inflate(R.layout.lock_news_pager_ad_item, container, false);
                } else {
                    view = inflater.inflate(R.layout.lock_news_pager_ad_malacca_item, container, false);
                }
            } else {
                view = inflater.inflate(R.layout.lock_news_pager_ad_item, container, false);
            }
            // Ad cards are sized by the entry itself, so isMalacca entries get the narrower
            // adItemWidth.
            applyNewsPageSize(view.findViewById(R.id.content_layout), getNewsInfo(position).flowNewsInfo);
            // First fill is never forced, so it uses an ad from AdManager or its cache and does
            // not touch currentAdModel.
            fillAdPage(view, position, false);
        }

        // The tag carries the adapter position so getItemPosition can pick out the page that
        // refreshItemAt asked for.
        view.setTag(position);
        container.addView(view);

        return view;
    }

    /**
     * Binds an ad, or the entry's own fields as a fallback, into an ad page; with forceUpdate it
     * also asks AdManager for a new ad and records it as currentAdModel.
     */
    void fillAdPage(View view, final int position, boolean forceUpdate) {
        LogFactory.createLog().i("Lock news ad position is : " + position);
        final FlowNewsinfo newsInfo = getNewsInfo(position).flowNewsInfo;
        if (newsInfo != null) {
            final AdModel adModel = AdManager.getInstance()
                    .getAd(newsInfo.source, newsInfo.adKey, newsInfo.scenario, forceUpdate, true);
            // Only unforced fills write the ad back to the cache under the entry's adKey.
            if (!forceUpdate) {
                AdManager.getInstance().cacheAd(newsInfo.adKey, adModel);
            }

            if (forceUpdate) {
                this.currentAdModel = adModel;
            }

            // No ad available: the page shows the entry's own title, summary and image instead.
            if (adModel == null) {
                bindAdNewsPage(view, newsInfo, position);
            } else {
                // A mismatch means the ad came from a different source than the entry asked for.
                final boolean isNotMatch = !adModel.source.equals(newsInfo.source);
                // A forced fill whose ad matches the entry's source rebinds nothing; the view
                // keeps its earlier content and only currentAdModel changes.
                if (!forceUpdate || isNotMatch) {

                    if (isNotMatch) {
                        // A mismatched ad is only used when LockAdManager accepts it for this
                        // entry; otherwise the fallback binding is used and the method returns at
                        // once.
                        if (!LockAdManager.matchesAd(newsInfo, adModel)) {
                            bindAdNewsPage(view, newsInfo, position);
                            return;
                        }

                        // Rewrites the entry from the ad's data before the ad is bound.
                        LockAdManager.convertAdToNews(newsInfo, adModel, "0x0713ff");
                    }

                    // Without a loader nothing is bound and no view is registered, so the page
                    // keeps whatever its layout shows.
                    if (adModel.getLoader() != null) {
                        ((TextView) view.findViewById(R.id.ad_title_tv)).setText(adModel.title);
                        ((TextView) view.findViewById(R.id.ad_des_tv)).setText(adModel.description);

                        final RelativeLayout imgBgLayout = (RelativeLayout) view.findViewById(R.id.ad_img_layout);
                        imgBgLayout.getLayoutParams().width = itemWidth;
                        imgBgLayout.getLayoutParams().height = adImageHeight;
                        imgBgLayout.requestLayout();

                        final ImageView adImage = (ImageView) view.findViewById(R.id.ad_img);
                        int placeHolder = GlideImageLoader.getBigPlaceholder();
                        adImage.setScaleType(ScaleType.FIT_XY);
                        // The placeholder stays FIT_XY until the real image arrives, when the
                        // callback switches to CENTER_CROP.
                        adImage.setImageResource(placeHolder);

                        if (LockAdManager.isMalacca(newsInfo)) {
                            // Slot 2 shows a fixed tag image replaced by the platform icon, then
                            // the shared button and background binding; other slots hide empty
                            // text fields and show the button only when the ad supplies text.
                            if (LockAdManager.getAdSlotId(newsInfo) == 2) {
                                ImageView iconImage = (ImageView) view.findViewById(R.id.ad_tag_img);
                                iconImage.setImageResource(R.drawable.ad_img_3);
                                iconImage.setVisibility(View.VISIBLE);
                                SourceCardHelper.loadImageWithPlaceholder((Activity) context, adModel.platformIconUrl, iconImage, R.drawable.ad_img_3);

                                bindAdBackground(view, adModel, adImage, placeHolder);
                            } else {
                                view.findViewById(R.id.ad_title_tv).setVisibility(StringUtils.isNotEmpty(adModel.title) ? View.VISIBLE : View.GONE);
                                view.findViewById(R.id.ad_des_tv).setVisibility(StringUtils.isNotEmpty(adModel.description) ? View.VISIBLE : View.GONE);
                                SourceCardHelper.loadImageWithPlaceholder((Activity) context, adModel.iconUrl, (ImageView) view.findViewById(R.id.ad_tag_img), R.drawable.ad_img_3);
                                if (!TextUtils.isEmpty(adModel.platformIconUrl)) {
                                    SourceCardHelper.loadImageWithPlaceholder((Activity) context, adModel.platformIconUrl, (ImageView) view.findViewById(R.id.ad_platform_icon), R.drawable.ad_img_3);
                                }

                                if (!TextUtils.isEmpty(adModel.buttonText)) {
                                    ((TextView) view.findViewById(R.id.ad_btn)).setText(adModel.buttonText);
                                } else {
                                    view.findViewById(R.id.ad_btn).setVisibility(View.GONE);
                                }

                                // The whole info block is hidden only when the button text, title
                                // and description are all empty.
                                view.findViewById(R.id.ad_info_layout).setVisibility(
                                        StringUtils.isNotEmpty(adModel.buttonText)
                                                || StringUtils.isNotEmpty(adModel.title)
                                                || StringUtils.isNotEmpty(adModel.description) ? View.VISIBLE : View.GONE);

                                GlideImageLoader.getInstance().loadAdImage(view.getContext(), adModel.imageUrl, new IGlideLoadListener() {
                                    @Override
                                    public void onLoadFinish(GlideImg img) {
                                        adImage.setScaleType(ScaleType.CENTER_CROP);
                                        adImage.setImageBitmap(img.bitmap);
                                    }
                                });
                            }
                        } else {
                            // Facebook ads get an AdChoicesView added to their tag container;
                            // other networks show the generic platform icon instead.
                            if (adModel.getLoader() instanceof FacebookAdLoader) {
                                final NativeAd nativeAd = FacebookAdLoader.getNativeAd(adModel);
                                if (nativeAd != null) {
                                    final FrameLayout tagLayout = (FrameLayout) view.findViewById(R.id.ad_facebook_tag_layout);
                                    tagLayout.addView(new AdChoicesView(context, nativeAd, true));
                                }
                            } else {
                                ImageView iconImage = (ImageView) view.findViewById(R.id.ad_platform_icon);
                                iconImage.setVisibility(View.VISIBLE);
                            }

                            bindAdBackground(view, adModel, adImage, placeHolder);
                        }

                        LockAdRelativeLayout lockAdRelativeLayout = ((LockAdRelativeLayout) view.findViewById(R.id.content_layout));

                        lockAdRelativeLayout.setClickListener(new OnLockNewsClickListener() {
                            // The position is copied into the listener when it is created, so
                            // later taps report the page this ad was bound for.
                            int position2 = position;

                            @Override
                            public void onNewsClick(View layout) {
                                // Forwards to the interceptor without checking for null, so
                                // setPageListener must be called before an ad page can be tapped.
                                pageListener.handleClick(position2);
                            }
                        });
                        // Hands the ad layout to the network loader, with the current time as a
                        // string and the entry's request id, so it can track the view and handle
                        // its clicks.
                        adModel.getLoader().registerView(adModel, newsInfo.scenario, "" + System.currentTimeMillis(),
                                newsInfo.requestId, view.findViewById(R.id.ad_layout));
                    }
                }
            }
        }

    }

    /**
     * Sets the call-to-action text, falling back to the learn-more string, then loads the ad image
     * once for both the foreground and the background.
     */
    private void bindAdBackground(View layout, AdModel adModel, final ImageView imageView, int placeholderResId) {
        if (!TextUtils.isEmpty(adModel.buttonText)) {
            TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
            btnText.setText(adModel.buttonText);
        } else {
            TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
            btnText.setText(context.getResources().getString(R.string.ad_learn_more));
        }

        final ImageView bgImageView = (ImageView) layout.findViewById(R.id.ad_bg_img);
        bgImageView.setScaleType(ScaleType.FIT_XY);
        bgImageView.setImageResource(placeholderResId);

        GlideImageLoader.getInstance().loadAdImage(layout.getContext(), adModel.imageUrl, new IGlideLoadListener() {
            @Override
            public void onLoadFinish(GlideImg img) {
                imageView.setScaleType(ScaleType.CENTER_CROP);
                imageView.setImageBitmap(img.bitmap);

                // The same loaded bitmap goes through LockGlideHelper into the background view;
                // its scale type changes only after that call.
                LockGlideHelper.with(context).create().from(img.bitmap).into(bgImageView);
                bgImageView.setScaleType(ScaleType.CENTER_CROP);
            }
        });
    }

    /**
     * Fallback for ad pages with no usable ad: it follows the same layout rules as fillAdPage but
     * reads title, summary, button text and image from the entry.
     */
    private void bindAdNewsPage(View layout, final FlowNewsinfo newsInfo, final int position) {
        ((TextView) layout.findViewById(R.id.ad_title_tv)).setText(newsInfo.title);
        ((TextView) layout.findViewById(R.id.ad_des_tv)).setText(newsInfo.summary);

        final RelativeLayout imgBgLayout = (RelativeLayout) layout.findViewById(R.id.ad_img_layout);
        imgBgLayout.getLayoutParams().width = itemWidth;
        imgBgLayout.getLayoutParams().height = adImageHeight;
        imgBgLayout.requestLayout();

        final ImageView adImage = (ImageView) layout.findViewById(R.id.ad_img);
        int placeHolder = GlideImageLoader.getBigPlaceholder();
        adImage.setScaleType(ScaleType.FIT_XY);
        adImage.setImageResource(placeHolder);

        // Slot 2 uses the fixed tag image, and the other isMalacca slots hide empty fields; unlike
        // the ad path, no platform or tag icon is loaded from a URL.
        if (LockAdManager.isMalacca(newsInfo)) {
            if (LockAdManager.getAdSlotId(newsInfo) == 2) {
                ImageView iconImage = (ImageView) layout.findViewById(R.id.ad_tag_img);
                iconImage.setImageResource(R.drawable.ad_img_3);
                iconImage.setVisibility(View.VISIBLE);

                bindAdNewsBackground(layout, newsInfo, adImage, placeHolder);
            } else {
                layout.findViewById(R.id.ad_title_tv).setVisibility(StringUtils.isNotEmpty(newsInfo.title) ? View.VISIBLE : View.GONE);
                layout.findViewById(R.id.ad_des_tv).setVisibility(StringUtils.isNotEmpty(newsInfo.summary) ? View.VISIBLE : View.GONE);

                if (!TextUtils.isEmpty(newsInfo.buttonText)) {
                    TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
                    btnText.setText(newsInfo.buttonText);
                } else {
                    TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
                    btnText.setVisibility(View.GONE);
                }

                layout.findViewById(R.id.ad_info_layout).setVisibility(StringUtils.isNotEmpty(newsInfo.buttonText)
                        || StringUtils.isNotEmpty(newsInfo.title)
                        || StringUtils.isNotEmpty(newsInfo.summary) ? View.VISIBLE : View.GONE);

                GlideImageLoader.getInstance().loadAdImage(layout.getContext(), newsInfo.imageUrl, new IGlideLoadListener() {
                    @Override
                    public void onLoadFinish(GlideImg img) {
                        adImage.setScaleType(ScaleType.CENTER_CROP);
                        adImage.setImageBitmap(img.bitmap);
                    }
                });
            }
        } else {
            ImageView iconImage = (ImageView) layout.findViewById(R.id.ad_platform_icon);
            iconImage.setVisibility(View.VISIBLE);

            bindAdNewsBackground(layout, newsInfo, adImage, placeHolder);
        }

        ((LockAdRelativeLayout)layout.findViewById(R.id.content_layout)).setClickListener(new OnLockNewsClickListener() {
            int position2 = position;
            @Override
            public void onNewsClick(View layout) {
                pageListener.handleClick(position2);
            }
        });
    }

    /**
     * Mirrors bindAdBackground but takes the button text and image URL from the entry.
     */
    private void bindAdNewsBackground(View layout, FlowNewsinfo newsInfo, final ImageView imageView, int placeholderResId) {
        if (!TextUtils.isEmpty(newsInfo.buttonText)) {
            TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
            btnText.setText(newsInfo.buttonText);
        } else {
            TextView btnText = (TextView) layout.findViewById(R.id.ad_btn);
            btnText.setText(context.getResources().getString(R.string.ad_learn_more));
        }

        final ImageView bgImageView = (ImageView) layout.findViewById(R.id.ad_bg_img);
        bgImageView.setScaleType(ScaleType.FIT_XY);
        bgImageView.setImageResource(placeholderResId);

        GlideImageLoader.getInstance().loadAdImage(layout.getContext(), newsInfo.imageUrl, new IGlideLoadListener() {
            @Override
            public void onLoadFinish(GlideImg img) {
                imageView.setScaleType(ScaleType.CENTER_CROP);
                imageView.setImageBitmap(img.bitmap);

                LockGlideHelper.with(context).create().from(img.bitmap).into(bgImageView);
                bgImageView.setScaleType(ScaleType.CENTER_CROP);
            }
        });
    }

    /**
     * Fills a news card: it sizes the image by card style, loads the first list image, builds a
     * short text preview, and wires the comment, collect and card taps.
     */
    private void bindNewsPage(View layout, int position) {
        LockFlowNewsInfo newsInfo = getNewsInfo(position);
        if (newsInfo != null) {
            // Standard and style "2" cards use the ad image height; style "1" stretches the image
            // to the full card height.
            int realImageHeight = adImageHeight;
            if (newsInfo.sourceCard != null) {
                switch (newsInfo.sourceCard.cardStyle) {
                    case "1":
                        // 顶部
                        realImageHeight = itemHeight;
                        View spaceLayout = layout.findViewById(R.id.news_space);
                        // In style "1" the spacer is set to adImageHeight, so the text is pushed
                        // down over the taller image.
                        spaceLayout.getLayoutParams().height = adImageHeight;
                        spaceLayout.requestLayout();
                        break;
                    case "2":
                        // 底部，不同logo
                        final ImageView bgImgLogo = (ImageView) layout.findViewById(R.id.item_type_2_logo_bg_img);
                        SourceCardHelper.loadImage((Activity) context, newsInfo.sourceCard.slashPicUrl, bgImgLogo);

                        final ImageView imgLogo = (ImageView) layout.findViewById(R.id.item_type_2_logo_img);
                        SourceCardHelper.loadImage((Activity) context, newsInfo.sourceCard.mediaLogoUrl, imgLogo);
                        break;
                    default:
                        break;
                }
            }

            FlowNewsinfo flowNewsinfo = newsInfo.flowNewsInfo;
            ((TextView) layout.findViewById(R.id.news_title_tv)).setText(flowNewsinfo.title);
            ImageView newsImage = (ImageView) layout.findViewById(R.id.news_img);
            newsImage.setScaleType(ScaleType.CENTER);
            newsImage.getLayoutParams().width = itemWidth;
            newsImage.getLayoutParams().height = realImageHeight;
            newsImage.requestLayout();

            String imgUrl = null;
            if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
                // The URL is built for the exact pixel size of the card; with no list images,
                // imgUrl stays null and goes to the loader as is.
                imgUrl = ImageUtils.composeImgUrl(flowNewsinfo.listImages.get(0).imgUrl,
                        itemWidth, realImageHeight);
            }

            GlideImageLoader.getInstance().loadImage(layout.getContext(),
                    newsImage, imgUrl, -2, 0,
                    true, true, false, null);

            if (flowNewsinfo.newsDetailInfo != null) {
                TextView newsDes = (TextView) layout.findViewById(R.id.news_des_tv);
                final StringBuilder sb = new StringBuilder("");
                // Content type 8192 takes its preview from htmlParagraphs; other types join the
                // plain paragraphs.
                if (flowNewsinfo.contentType == 8192) {
                    if (StringUtils.isNotEmpty(flowNewsinfo.newsDetailInfo.htmlParagraphs)) {
                        sb.append(formatParagraphs(flowNewsinfo.newsDetailInfo.htmlParagraphs));
                    }
                } else {
                    if (!ListUtils.isEmpty(flowNewsinfo.newsDetailInfo.paragraphs)) {
                        // Collect paragraphs until the preview exceeds 90 characters
                        for (NewsDetailParagraph detailParagraph : flowNewsinfo.newsDetailInfo.paragraphs) {
                            String content = formatParagraphs(detailParagraph.text);
                            // Paragraphs that are empty or the literal text "null" are skipped, in
                            // any letter case.
                            if (StringUtils.isNotEmpty(content) && !"null".equalsIgnoreCase(content)) {
                                sb.append(content).append(" \n");
                            }

                            // The check runs after each paragraph, so the preview can go past 90
                            // characters; with 50-character paragraphs the length is 52 after the
                            // first (50 plus " \n") and 104 after the second, and the loop then
                            // stops.
                            if (sb.length() > 90) {
                                break;
                            }
                        }
                    }
                }
                // The built text is passed through Html.fromHtml, so it is shown as HTML rather
                // than as plain text.
                newsDes.setText(Html.fromHtml(sb.toString()));
            }

            RelativeLayout commentLayout = (RelativeLayout) layout.findViewById(R.id.news_comment_layout);

            BadgeView badgeView = new BadgeView(context, commentLayout);
            // The badge is attached to the comment layout; its margins are set from the length of
            // the count text.
            badgeView.setBadgePosition(2);
            badgeView.setTextSize(8);

            setBadgeCount(badgeView, StringUtils.formatCount(flowNewsinfo.commentCount));

            // Tapping the comments area opens the detail and also resets the channel, which a tap
            // on the card body does not.
            commentLayout.setOnClickListener(new NewsClickListener(position, flowNewsinfo));

            ImageView collectBtn = (ImageView) layout.findViewById(R.id.news_collect_btn);
            collectBtn.setOnClickListener(new CollectClickListener(flowNewsinfo, collectBtn));

            LockNewsRelativeLayout tmpLayout = ((LockNewsRelativeLayout) layout.findViewById(R.id.content_layout));
            tmpLayout.setClickListener(new NewsItemClickListener(position, flowNewsinfo));
        }
    }

    /**
     * Shorter count strings get a larger left margin: 1 char gives 11dp, 2 gives 9dp, 3 gives 7dp
     * and longer gives 3dp, always with 4dp on the other side.
     */
    private void setBadgeCount(BadgeView badgeView, String commentCount) {
        if (!StringUtils.isEmpty(commentCount)) {
            switch (commentCount.length()) {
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
            // A count of "0" still sets the margin, but the badge is not shown; an empty string
            // skips both steps.
            if (!commentCount.equals("0")) {
                badgeView.setText(commentCount);
                badgeView.show();
            }
        }
    }

    /**
     * Returns "" for empty input and null when stripping HTML leaves nothing; otherwise it keeps
     * only non-blank lines, joined by a blank line, so "a\n \nb" becomes "a\n\nb".
     */
    private String formatParagraphs(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }

        String content = StringUtils.removeHtmlFlow(text);
        if (content.length() == 0) {
            return null;
        }

        boolean firstFlow = true;
        StringBuilder sb = new StringBuilder();
        String[] flows = content.split("\n");
        for (int i = 0; i < flows.length; i++) {
            if (!StringUtils.isEmptyOrAllBlank(flows[i])) {
                if (firstFlow) {
                    sb.append(flows[i]);
                    firstFlow = false;
                } else {
                    sb.append("\n\n").append(flows[i]);
                }
            }
        }

        return sb.toString();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the views themselves, so removing the object removes the page.
        container.removeView((View) object);
    }

    // News pages plus the leading logo page and the trailing loading page
    @Override
    public int getCount() {
        // An empty news list still gives two pages, the logo page and the loading page.
        return newsList.size() + 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // Clears the pending tag on the first match, so each refreshItemAt rebuilds at most one
        // page; all other pages keep the default answer, POSITION_UNCHANGED.
        if (pendingRefreshTag > 0 && object instanceof View && ((Integer) (((View) object).getTag())).intValue() == pendingRefreshTag) {
            pendingRefreshTag = -1;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Tap on the comments area: the interceptor can consume it by returning true; otherwise the
     * detail opens and the loader's channel is reset.
     */
    private class NewsClickListener implements OnClickListener {
        private int position;
        private FlowNewsinfo flowNewsinfo;

        public NewsClickListener(int position, FlowNewsinfo flowNewsinfo) {
            this.position = position;
            this.flowNewsinfo = flowNewsinfo;
        }

        @Override
        public void onClick(View v) {
            if (pageListener != null && pageListener.handleClick(position)) {
                return;
            }
            ((LockActivity) context).openNewsDetail(flowNewsinfo);
            actionCallback.resetChannel();
        }
    }

    /**
     * Tap on the card body: same interception rule as the comments tap, but without resetting the
     * channel.
     */
    private class NewsItemClickListener implements OnLockNewsClickListener {
        private int position;
        private FlowNewsinfo flowNewsinfo;

        public NewsItemClickListener(int position, FlowNewsinfo flowNewsinfo) {
            this.position = position;
            this.flowNewsinfo = flowNewsinfo;
        }

        @Override
        public void onNewsClick(View v) {
            if (pageListener != null && pageListener.handleClick(position)) {
                return;
            }
            ((LockActivity) context).openNewsDetail(flowNewsinfo);
        }
    }

    /**
     * Each collect button gets its own presenter for its entry; the icon is set on creation and
     * again after each toggle.
     */
    private class CollectClickListener implements OnClickListener {
        private DetailMenuPresenter collectPresenter;
        private FlowNewsinfo flowNewsinfo;
        private ImageView collectBtn;

        public CollectClickListener(FlowNewsinfo flowNewsinfo, ImageView collectBtn) {
            this.flowNewsinfo = flowNewsinfo;
            this.collectPresenter = new DetailMenuPresenter(context, null, flowNewsinfo);
            this.collectBtn = collectBtn;

            refreshCollectIcon();
        }

        @Override
        public void onClick(View v) {
            // The presenter's toggle comes first, then the local flag is flipped by hand, so the
            // icon follows the flipped flag.
            collectPresenter.toggleCollection();
            flowNewsinfo.setCollected(!flowNewsinfo.isCollected());

            refreshCollectIcon();

            AnalyticsReporter.trackEvent(context, "lockscreen_favorite");
            actionCallback.resetChannel();
        }

        private void refreshCollectIcon() {
            collectBtn.setImageResource(flowNewsinfo.isCollected()
                    ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);
        }
    }

    /**
     * Reports currentAdModel as shown for the entry at position, then removes it from AdManager
     * and preloads another ad for the same placeholder; position must be a news position, or
     * getNewsInfo throws.
     */
    public void onAdShown(final int position) {
        final FlowNewsinfo newsInfo = getNewsInfo(position).flowNewsInfo;
        if (this.currentAdModel != null && newsInfo != null && currentAdModel.getLoader() != null) {
            currentAdModel.getLoader().reportAdShown(this.currentAdModel, newsInfo.scenario,
                    "" + System.currentTimeMillis(), newsInfo.requestId);
            LogFactory.createLog().i("onAdItemShow adModel : " + this.currentAdModel.adId
                    + " ,adPlaceHolder : " + this.currentAdModel.placeholderId);
            // Removing the shown ad means a later getAd for this key must bring a different one,
            // and the preload right after refills the cache for that placeholder.
            AdManager.getInstance().removeAd(this.currentAdModel);

            AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "CACHE_1",
                    currentAdModel.placeholderId, "");

        } else {
            LogFactory.createLog().i("onAdItemShow adModel null");
        }
    }

    /**
     * Tells the loader the ad is off screen and forgets it, so a later onAdShown logs a null model
     * until the next forced fill.
     */
    public void onAdHidden() {
        if (this.currentAdModel != null && currentAdModel.getLoader() != null) {
            currentAdModel.getLoader().onUnshown();
            currentAdModel = null;
            LogFactory.createLog().i("onAdItemUnShow");
        } else {
            LogFactory.createLog().i("onAdItemUnShow adModel null");
        }
    }

    /**
     * Return true to consume a tap so the adapter's own handling is skipped; the logo and loading
     * pages and the ad cards ignore the result.
     */
    interface PageClickInterceptor {
        boolean handleClick(int position);
    }

}
