/*
 * Drives a lock-screen RecyclerView of news cards, ad cards, a header and a footer, choosing each
 * item's layout and binding from the integer dataType of its LockFlowNewsInfo. The constructor and
 * replaceNews wrap the incoming news between a type-1 header entry and a type-2 footer entry, so
 * real news starts at position 1. Rendering runs from getItemViewType, which returns dataType, to
 * onCreateViewHolder, which picks a layout, to onBindViewHolder, which dispatches to one bind
 * method per type. Ads are pulled from the AdManager singleton using keys stored on each item's
 * FlowNewsinfo, while the adModel field holds the one ad used for show and unshow reporting. Click
 * listeners are rebuilt on every bind, check the optional ClickInterceptor first, and cast context
 * to LockViewPageActivity to open the detail page.
 */
package com.alnedex.xiaozhi.lock.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.presenter.DetailMenuPresenter;
import com.alnedex.xiaozhi.lock.LockViewPageActivity;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.view.LockNewsRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockRecyclerViewPage;
import com.alnedex.xiaozhi.lock.view.blur.LockGlideHelper;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view type shares NewsViewHolder, so each bind method looks up its views by id on
 * holder.itemView instead of keeping them in the holder.
 */
public class LockNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Cast to Activity and to LockViewPageActivity in listeners and image loading, so it must be
     * that hosting activity and not an application context.
     */
    private Context context;
    private CommonLog log = LogFactory.createLog();
    /**
     * The adapter's own list. Index 0 is the header and the last index is the footer, except after
     * showNoMore empties the list down to a single type-10 entry.
     */
    private ArrayList<LockFlowNewsInfo> newsList;
    private LayoutInflater inflater;
    /**
     * Target width in pixels passed to ImageUtils.composeImgUrl for cover images, set in the
     * constructor.
     */
    private int imageWidth = -1;
    private LockNewsLoader lockListener;
    private AdModel adModel;
    /**
     * Only showNoMore assigns this, and nothing in this adapter sets it back to false.
     */
    private boolean noMore;
    /**
     * One listener shared by the header and the no-news item. It opens MainHomeActivity and
     * finishes the lock-screen activity.
     */
    private View.OnClickListener exploreClickListener;
    /**
     * The three heights are pixel values computed once from dp in the constructor.
     */
    private int bigImageHeight;
    private int smallImageHeight;
    private int coverHeight;
    /**
     * Display density used to turn the 12dp padding in the bind methods into pixels.
     */
    private float density;
    /**
     * Screen height in pixels. Screens under 801 px get tighter padding in bindNewsItem and
     * bindAdItem.
     */
    private float screenHeight = 0;
    private LockRecyclerViewPage viewPage;
    /**
     * Optional. When null, every comment and news click goes straight through.
     */
    private ClickInterceptor clickInterceptor;

    /**
     * 点击拦截器
     */
    public interface ClickInterceptor {

        /**
         * Returns true to swallow the click on the item at this adapter position, so the listener
         * does nothing further.
         */
        boolean intercept(int position);
    }

    /**
     * Copies the caller's list with ArrayList.clone, a shallow copy, so later changes to the
     * caller's list do not reach the adapter. For example, 3 news items give an internal size of
     * 5, with news at positions 1 to 3.
     */
    public LockNewsAdapter(Context context, ArrayList<LockFlowNewsInfo> newsList, LockNewsLoader lockListener, LockRecyclerViewPage viewPager) {
        this.context = context;
        this.newsList = new ArrayList<>();
        // A null news with dataType 1 is what getItemViewType reports for the header, and it binds
        // the explore button.
        this.newsList.add(new LockFlowNewsInfo(null, 1));// 默认生成一条头部
        if (newsList != null && newsList.size() > 0) {
            this.newsList.addAll((ArrayList<LockFlowNewsInfo>) newsList.clone());
        }
        // 默认生成一条底部
        this.newsList.add(new LockFlowNewsInfo(null, 2));

        inflater = LayoutInflater.from(this.context);
        this.lockListener = lockListener;
        this.viewPage = viewPager;
        // For example, a 1080 px wide screen at density 3 gives 1080 - 270 = 810 px.
        this.imageWidth = com.alnedex.core.utils.ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2PxInt(context, 90);
        bigImageHeight = ScreenUtils.dp2PxInt(context, 400);
        smallImageHeight = ScreenUtils.dp2PxInt(context, 230);
        // 10/16 of the big height. At density 2 that is 800 px * 10 / 16 = 500 px.
        coverHeight = bigImageHeight * 10 / 16;
        this.density = context
                .getResources()
                .getDisplayMetrics()
                .density;
        this.screenHeight = ScreenUtils.getScreenHeight(context);
        initExploreListener();
    }

    /**
     * Built once in the constructor. On click it starts MainHomeActivity and then finishes
     * context, which must therefore be an Activity.
     */
    private void initExploreListener() {
        exploreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainHomeActivity.class);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        };
    }

    /**
     * Pass null to turn interception off.
     */
    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    /**
     * True once showNoMore has run.
     */
    public boolean isNoMore() {
        return noMore;
    }

    /**
     * Rebuilds the whole list as header, a shallow copy of newList, then footer, and redraws
     * everything with notifyDataSetChanged. newList must not be null because its size is read
     * first. If the current list is empty, nothing changes.
     */
    public void replaceNews(ArrayList<LockFlowNewsInfo> newList) {
        if (newsList != null && newsList.size() > 0) {
            // The size comes from the incoming list and is only used as the target of the move
            // notifications below.
            int size = newList.size();
            newsList.clear();
            super.notifyItemMoved(0, size);
            notifyItemMoved(0, size);
            // Restores the header and footer around the new data, keeping the layout that
            // positions 1..n hold news.
            newsList.add(new LockFlowNewsInfo(null, 1));
            newsList.addAll((ArrayList<LockFlowNewsInfo>) newList.clone());
            newsList.add(new LockFlowNewsInfo(null, 2));
            notifyDataSetChanged();
        } else {
            log.i("newsList is null, not need reflesh !!!");
        }
    }

    /**
     * Inserts news just before the footer. If the list holds only the header and footer (size 2 or
     * less), it falls back to replaceNews and rebuilds everything.
     */
    public void appendNews(ArrayList<LockFlowNewsInfo> newsInfos, View adView) {
        if (newsInfos == null || newsInfos.size() == 0) {
            log.i("****** param is error, not need inserted !!!");
            return;
        }
        // Starts as the current size. It becomes the footer's index after the decrement below.
        int footerPosition = newsList.size();
        if (footerPosition <= 2) {
            replaceNews(newsInfos);
            return;
        }
        if(footerPosition > 1){
            footerPosition--;
            // The footer is removed so the new items land where it was, and a fresh footer is
            // appended after them.
            newsList.remove(footerPosition);
        }
        newsList.addAll(footerPosition, newsInfos);
        newsList.add(new LockFlowNewsInfo(null, 2));// 默认生成一条底部
        // For example, with header, three news and footer (size 5), the footer index is 4. Two new
        // items go to 4 and 5 and the footer moves to 6. Position 4 is reported changed and 2
        // items are reported inserted from 5, growing the count from 5 to 7.
        refreshRange(footerPosition, 1);
        super.notifyItemRangeInserted(footerPosition + 1, newsInfos.size());
        LogFactory.createLog().i("end 新刷新啦！！！！！！！！！！！！！！");
    }

    /**
     * Only forwards a range-changed notification. The rest is logging.
     */
    public void refreshRange(int positionStart, int itemCount) {
        super.notifyItemRangeChanged(positionStart, itemCount);
        log.i("*******************************newsViewPager.setCurrentViewScaleNomal()*******************************");
        log.i("*******************************newsViewPager.setCurrentViewScaleNomal()1*******************************");
    }

    /*
     * 刷新某条资讯的状态
     */
    public void refreshItemAt(int position) {
        // Same as refreshItem. Kept as a separate public entry point.
        refreshItem(position);
    }

    /*
     * 更新某条资讯
     */
    public void updateItem(int position, LockFlowNewsInfo lockNews) {
        // Rejects positions outside 0..size-1 and null input. Header and footer positions are
        // accepted.
        if (position < 0 || position >= newsList.size() || lockNews == null) {
            log.i("param error, can't notify item change !!!");
            return;
        }

        // Overwrites the fields of the existing entry instead of replacing it in the list, so
        // anything already holding that object, such as a listener, sees the new values.
        LockFlowNewsInfo LockFlowNewsInfo = newsList.get(position);
        LockFlowNewsInfo.dataType = lockNews.dataType;
        LockFlowNewsInfo.flowNewsInfo = lockNews.flowNewsInfo;
        LockFlowNewsInfo.sourceCard = lockNews.sourceCard;

        refreshItem(position);
    }

    /**
     * A plain change notification. RecyclerView rebinds that position, and creates a new holder if
     * the dataType was changed.
     */
    public void refreshItem(int position) {
        super.notifyItemChanged(position);
    }

    /*
     * 更新收藏状态
     */
    public void updateCollectState(String contentId, boolean isCollected) {
        // An empty or null contentId, or an empty list, returns without any notification.
        if (!StringUtils.isNotEmpty(contentId) || ListUtils.isEmpty(newsList)) {
            return;
        }
        for (int i = 0; i < newsList.size(); i++) {
            LockFlowNewsInfo lockNews = newsList.get(i);
            FlowNewsinfo newsinfo = lockNews.flowNewsInfo;
            // Header, footer and items without a contentId are skipped.
            if (newsinfo == null || TextUtils.isEmpty(newsinfo.contentId)) {
                log.i("newsinfo or newsinfo.content_id is null !!!");
                continue;
            }

            if (contentId.equals(newsinfo.contentId)) {
                newsinfo.setCollected(isCollected);
                refreshItemAt(i);
                return;
            }
        }
    }

    /**
     * Marks the feed as finished. With only header and footer present, the list is replaced by one
     * type-10 entry that onCreateViewHolder inflates as lock_no_news_item. Otherwise the last
     * entry is turned into type 1.
     */
    public void showNoMore(View adView) {
        noMore = true;
        int nomoreNewsPosition = newsList.size();
        if (newsList.size() <= 2) {
            newsList.clear();
            super.notifyItemMoved(0, nomoreNewsPosition);
            notifyItemMoved(0, nomoreNewsPosition);
            newsList.add(new LockFlowNewsInfo(null, 10));
            log.i("没有资讯，显示错误界面！！！");
            notifyDataSetChanged();
        } else {
            // Rewrites the last entry, normally the footer, to dataType 1, so it rebinds through
            // bindExploreButton instead of the loading animation.
            updateItem(newsList.size() - 1, new LockFlowNewsInfo(null, 1));
            LogFactory.createLog().i("是没有更多数据还是没请求数据失败，此处要做区分！！！");
        }
    }

    /*
     * 显示某个广告
     */
    public void onAdItemShow(int position) {
        FlowNewsinfo fni = getNewsInfo(position).flowNewsInfo;

        // adModel is only set by bindAdItem called with isStore true. onBindViewHolder passes
        // false, so without such a call this returns here.
        if (adModel == null || fni == null || adModel.getAdLoader() == null) {
            LogFactory.createLog().i("onAdItemShow adModel null");
            return;
        }

        adModel.getAdLoader().reportAdShown(adModel, fni.scenario, System.currentTimeMillis() + "", fni.contentId);
        LogFactory.createLog().i("onAdItemShow adModel : " + adModel.adId + " ,adPlaceHolder : " + adModel.adPlaceholder);

        AdManager.getInstance().removeAd(adModel);
        AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "CACHE_1", adModel.adPlaceholder, "");
    }

    /*
     * 广告item被销毁
     */
    public void onAdItemUnShow() {
        if (adModel != null && adModel.getAdLoader() != null) {
            adModel
                    .getAdLoader()
                    .onUnshown();
            adModel = null;
            LogFactory.createLog().i("onAdItemUnShow");
        } else {
            LogFactory.createLog().i("onAdItemUnShow adModel null");
        }
    }

    /**
     * RecyclerView.Adapter's default forwards to the two-argument onBindViewHolder, so payloads
     * are ignored and every partial update becomes a full rebind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /*
     * 获取类型
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (position < 0 || position >= newsList.size()) {
            log.i("newsList is error !!! position: " + position);
            return 6;// 当位置取错时，显示广告位
        }
        LockFlowNewsInfo lockNews = newsList.get(position);
        if (lockNews == null) {
            log.i("lockFlowNewsInfo is null, set it to AD !!!");
            return 6;
        }
        viewType = lockNews.dataType;

        return viewType;
    }

    /**
     * These overrides down to onDetachedFromRecyclerView only call the superclass and change no
     * behaviour.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 2:
                // Inflated with a null root, so the layout_* attributes on this layout's root are
                // not applied.
                view = inflater.inflate(R.layout.lock_news_loading_item, null);

                break;
            case 6:
                view = inflater.inflate(R.layout.lock_ad_default_item, parent, false);

                break;

            case 7:
                view = inflater.inflate(R.layout.lock_ad_malacca_item, parent, false);

                break;

            // Types 8 and 9 need separate layouts because bindAdItem casts google_ad_content to
            // NativeAppInstallAdView or NativeContentAdView respectively.
            case 8:
                // google广告，样式与结构不同
                view = inflater.inflate(R.layout.lock_ad_google_install_item, parent, false);

                break;
            case 9:
                // google广告，样式与结构不同
                view = inflater.inflate(R.layout.lock_ad_google_content_item, parent, false);

                break;

            case 1:
                view = inflater.inflate(R.layout.lock_news_pager_logo_recycler_item, parent, false);

                break;

            case 10:
                view = inflater.inflate(R.layout.lock_no_news_item, parent, false);
                break;

            case 4:

                view = inflater.inflate(R.layout.lock_news_item_type_1, parent, false);

                break;
            case 5:
                view = inflater.inflate(R.layout.lock_news_item_type_2, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.lock_news_pager_recycler_item, parent, false);
                break;
        }

        // Every type gets the same holder class. Its imageView is null for layouts without
        // R.id.imageView.
        RecyclerView.ViewHolder holder = new NewsViewHolder(view);


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 1:// 头部

                bindExploreButton(holder.itemView);
                break;

            case 2:// 刷新加载页

                bindLoadingItem(holder.itemView);
                break;

            case 6:// 各渠道广告

            case 7:
                bindAdItem(holder.itemView, position, false);
                break;

            case 8:// google安装
            case 9:// google内容
                bindAdItem(holder.itemView, position, false);
                LogFactory.createLog().i("TYPE_AD_GOOGLE_INSTALL");
                break;

            case 10:
                bindNoNewsItem(holder.itemView);
                break;

            default:// 正常资讯
                bindNewsItem(holder.itemView, position);
                break;
        }

        // 每个ItemView绑定位置
        holder
                .itemView
                .setTag(position);
    }

    /*
     * 绑定加载页
     */
    private void bindLoadingItem(View view) {
        if (view == null) {
            log.i("view is null, can't reflesh 2 news !!!");
            return;
        }
        ImageView iv = (ImageView) view.findViewById(R.id.load_image);
        iv.setBackgroundResource(R.drawable.lib_loading);
        AnimationDrawable animation = (AnimationDrawable) iv.getBackground();
        animation.start();
    }


    /*
     * 绑定无资讯界面
     */
    private void bindNoNewsItem(View view) {
        if (view == null) {
            return;
        }
        TextView exploreBtn = (TextView) view.findViewById(R.id.lock_item_explore_btn);
        exploreBtn.setOnClickListener(exploreClickListener);
    }

    /*
     * 获取对应位置资讯(List中)
     */
    public LockFlowNewsInfo getNewsInfo(int position) {
        if (position < 1 || position > newsList.size() - 1) {
            return null;
        }
        LockFlowNewsInfo lockNews = newsList.get(position);

        return lockNews;
    }

    /*
     * 绑定正常资讯
     */
    private void bindNewsItem(View view, int position) {
        if (view == null) {
            return;
        }
        LockFlowNewsInfo lockNews = getNewsInfo(position);
        if (lockNews == null) {
            log.i("lockFlowNewsinfo is null, can't bind !!!");
            return;
        }

        // For example, at density 2 this gives 24 px on the left, top and right and 36 px at the
        // bottom.
        if (screenHeight < 801) {
            View infoView = view.findViewById(R.id.news_introduce);
            int padding = (int) (12 * density);
            int paddingBottom = (int) (padding * 1.5);// 设置为左右间距的1.5倍
            infoView.setPadding(padding, padding, padding, paddingBottom);
        }

        log.i("position: " + position + ", lockFlowNewsinfo.flowNewsinfo.toString(): " + lockNews.flowNewsInfo);
        // The cover defaults to the small height. Card style "1" swaps in the big height and sets
        // news_space to the small height. Style "2" loads a background and a media logo into the
        // type-2 image views when they exist.
        int realHeight = smallImageHeight;// 图片高度
        if (lockNews.sourceCard != null) {
            switch (lockNews.sourceCard.cardStyle) {
                case "1":// 图片要变大
                    realHeight = bigImageHeight;
                    View adView = view.findViewById(R.id.news_space);
                    adView
                            .getLayoutParams().height =
                            smallImageHeight;
                    adView.requestLayout();


                    break;
                case "2":
                    ImageView iv = (ImageView) view.findViewById(R.id.item_type_2_logo_bg_img);
                    if (iv != null) {
                        SourceCardHelper.loadImage((Activity) context, lockNews.sourceCard.backgroundUrl, iv);
                    }
                    iv = (ImageView) view.findViewById(R.id.item_type_2_logo_img);
                    if (iv != null) {
                        SourceCardHelper.loadImage((Activity) context, lockNews.sourceCard.mediaLogoUrl, iv);
                    }
                    break;
                default:// 默认
                    break;
            }
        }

        // A null flowNewsInfo stops here, after the source-card styling has already been applied.
        FlowNewsinfo fni = lockNews.flowNewsInfo;
        if (fni == null) {
            log.i("flowNewsinfo is null, can't bind ui !!!");
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.news_title_tv);
        if (!TextUtils.isEmpty(fni.title)) {
            title.setText(fni.title);
        }

        ImageView cover = (ImageView) view.findViewById(R.id.news_img);

        // imgUrl stays null when the item has no list images, and that null is passed to the
        // loader unchanged.
        cover.setScaleType(ImageView.ScaleType.CENTER);
        String imgUrl = null;
        if (fni.listImages != null && fni.listImages.size() > 0) {
            // Asks for an image sized to the card. With width 810 and the small height at density
            // 3 (690 px), that is 810 x 690.
            imgUrl = ImageUtils.composeImgUrl(fni.listImages.get(0).imgUrl, imageWidth, realHeight);
        }

        GlideImageLoader.getInstance()
                .loadImage(view
                        .getContext(), cover, imgUrl, -2, 0,
                        true, true, false, null);


        TextView descTv = (TextView) view.findViewById(R.id.news_des_tv);
        if (fni.desc != null) {
            descTv.setText(fni.desc);
        }

        ImageView collectBtn = (ImageView) view.findViewById(R.id.news_collect_btn);
        // A new listener is made on each bind. Its constructor immediately sets the icon from the
        // item's current collected flag.
        collectBtn.setOnClickListener(new CollectClickListener(fni, collectBtn));

        RelativeLayout commentBtn = (RelativeLayout) view.findViewById(R.id.news_comment_layout);
        commentBtn.setOnClickListener(new CommentClickListener(position, fni));

        // A new BadgeView is attached to commentBtn on every bind, then its margins and text are
        // set from the formatted count.
        BadgeView badge = new BadgeView(context, commentBtn);
        badge.setBadgePosition(2);
        badge.setTextSize(8);
        setBadgeCount(badge, StringUtils.formatCount(fni.commentCount));

        LockNewsRelativeLayout layout = (LockNewsRelativeLayout) view.findViewById(R.id.content_layout);
        if (layout != null) {
            // Only set when the layout has a content_layout, since the layouts for types 4, 5 and
            // the default may differ.
            layout.setClickListener(new NewsClickListener(position, fni));
        }
    }

    /**
     * Holds the position and news captured at bind time. After the interceptor allows the click,
     * it opens the detail page through the hosting LockViewPageActivity and calls resetChannel on
     * the loader.
     */
    private class CommentClickListener implements View.OnClickListener {
        private int position;
        private FlowNewsinfo newsinfo;

        public CommentClickListener(int position, FlowNewsinfo newsinfo) {
            super();
            this.position = position;
            this.newsinfo = newsinfo;
        }

        @Override
        public void onClick(View v) {
            if (clickInterceptor != null && clickInterceptor.intercept(position)) {
                return;
            }

            ((LockViewPageActivity) context).openNewsDetail(newsinfo);
            lockListener.resetChannel();
        }

    }

    /**
     * Each listener owns its own DetailMenuPresenter for one FlowNewsinfo. updateCollectIcon reads
     * newsinfo.isCollected() after toggleCollection, so the icon shows whatever state the toggle
     * left on that object.
     */
    private class CollectClickListener implements View.OnClickListener {

        private ImageView collectIcon;
        private FlowNewsinfo newsinfo;
        private DetailMenuPresenter presenter;

        public CollectClickListener(FlowNewsinfo newsinfo, ImageView collect) {
            super();
            this.newsinfo = newsinfo;
            presenter = new DetailMenuPresenter(context, null, newsinfo);
            this.collectIcon = collect;
            updateCollectIcon();
        }

        @Override
        public void onClick(View v) {
            // Toggle first, then redraw the icon, so the icon reflects the new state and not the
            // old one.
            presenter.toggleCollection();

            updateCollectIcon();

            AnalyticsReporter.trackEvent(context, "lockscreen_favorite");
            lockListener.resetChannel();
        }

        private void updateCollectIcon() {
            collectIcon.setImageResource(newsinfo.isCollected() ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);
        }
    }

    /*
     * 设置评论个数
     */
    private void setBadgeCount(BadgeView mBadgeView, String count_str) {
        // An empty or null string skips everything, leaving the badge as it was created.
        if (!StringUtils.isEmpty(count_str)) {
            int count = count_str.length();
            switch (count) {
                case 1:

                    mBadgeView
                            .setBadgeMargin(DensityUtils.dp2px(context, 11), DensityUtils.dp2px(context, 4));
                    break;
                case 2:

                    mBadgeView
                            .setBadgeMargin(DensityUtils.dp2px(context, 9), DensityUtils.dp2px(context, 4));
                    break;
                case 3:
                    mBadgeView
                            .setBadgeMargin(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 4));
                    break;
                default:
                    mBadgeView
                            .setBadgeMargin(DensityUtils.dp2px(context, 3), DensityUtils.dp2px(context, 4));
                    break;
            }

            // "0" hides the badge and clears its text. Any other string is shown as given.
            if (!count_str.equals("0")) {
                mBadgeView.setText(count_str);
                mBadgeView.show();
            } else {
                mBadgeView.setText("");
                mBadgeView.hide();
            }
        }
    }

    /*
     * 绑定推荐中心
     */
    private void bindExploreButton(View view) {
        TextView exploreBtn = (TextView) view.findViewById(R.id.lock_item_explore_btn);
        exploreBtn.setOnClickListener(exploreClickListener);
    }

    /**
     * Opens the detail page for the news captured at bind time, unless the interceptor vetoes the
     * click or that news is null.
     */
    private class NewsClickListener implements LockNewsRelativeLayout.OnLockNewsClickListener {
        private int position;
        private FlowNewsinfo newsInfo;

        public NewsClickListener(int position, FlowNewsinfo newsInfo) {
            super();
            this.position = position;
            this.newsInfo = newsInfo;
        }

        @Override
        public void onNewsClick(View v) {
            if (clickInterceptor != null && clickInterceptor.intercept(position)) {
                log.i("Item click is interrupt!!!");
                return;
            }

            if (newsInfo == null) {
                log.i("flowNewsInfo is null, not need jump !!!");
                return;
            }
            log.i("jump to detail !!!");
            ((LockViewPageActivity) context).openNewsDetail(newsInfo);
        }
    }


    /**
     * Counts the header and footer entries as well, so the news count is two less outside the
     * no-news state.
     */
    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * A single holder type for all layouts. Views other than imageView are looked up during
     * binding.
     */
    protected static class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /*
     * 绑定本地广告区域
     */
    public void bindAdItem(View adView, int position, boolean isStore) {
        LogFactory.createLog().i("Lock news ad position is : " + position);

        FlowNewsinfo newsinfo = getNewsInfo(position).flowNewsInfo;
        if (newsinfo == null) {
            log.i("flowNewsinfo is null !!!, get new ad from cache !!!");
            return;
        }
        AdModel tempAdModel = AdManager.getInstance().getAd(newsinfo.adKey, newsinfo.adHolder, newsinfo.scenario, false, true);
        if (isStore) {
            adModel = tempAdModel;
        }

        // 如果广告已经有了，并且广告池中没有更换新广告，那么不绑定了
        if (tempAdModel == null || tempAdModel.uuid.equals(newsinfo.adKey) && isStore) {
            if (tempAdModel != null) {
                LogFactory.createLog().i("adModel is not null or adUUID equals adKey and is show");
                tempAdModel.getAdLoader().registerView(tempAdModel, newsinfo.scenario, System.currentTimeMillis() + "", newsinfo.contentId, adView.findViewById(R.id.content_layout));
            }
            return;
        }
        // Stores the ad's uuid on the news item as its new adKey, which the equality check above
        // compares against on the next bind.
        newsinfo.adKey = tempAdModel.uuid;

        // Without a loader nothing can be registered at the end, so the view is left untouched.
        if (tempAdModel.getAdLoader() == null) {
            return;
        }

        View adInfo = adView.findViewById(R.id.ad_info_layout);
        // Bottom padding is three times the side padding. At density 2 that is 24 px on three
        // sides and 72 px at the bottom.
        if (screenHeight < 801) {
            int padding = (int) (12 * density);
            adInfo.setPadding(padding, padding, padding, padding * 3);
        }

        // 玛六甲广告样式
        if (LockAdManager.isMalacca(newsinfo)) {

            TextView title = (TextView) adView.findViewById(R.id.ad_title_tv);
            title.setText(tempAdModel.title);

            TextView desc = (TextView) adView.findViewById(R.id.ad_des_tv);
            desc.setText(tempAdModel.description);

            final ImageView adImg = (ImageView) adView.findViewById(R.id.ad_img);
            int resourseId = GlideImageLoader.getBigPlaceholder();
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adImg.setImageResource(resourseId);

            // 说明
            title.setVisibility(StringUtils.isNotEmpty(tempAdModel.title) ? View.VISIBLE : View.GONE);
            desc.setVisibility(StringUtils.isNotEmpty(tempAdModel.description) ? View.VISIBLE : View.GONE);

            ImageView tagImg = (ImageView) adView.findViewById(R.id.ad_tag_img);
            SourceCardHelper.loadImageWithPlaceholder((Activity) context, tempAdModel.tagImageUrl, tagImg, R.drawable.ad_img_3);

            // 玛六甲平台
            ImageView adPlatformImg = (ImageView) adView.findViewById(R.id.ad_platform_img);
            if (!TextUtils.isEmpty(tempAdModel.platformIconUrl)) {
                SourceCardHelper.loadImageWithPlaceholder((Activity) context, tempAdModel.platformIconUrl, adPlatformImg, R.drawable.ad_img_3);
            }

            // 按钮
            TextView adBtn = (TextView) adView.findViewById(R.id.ad_btn);
            if (!TextUtils.isEmpty(tempAdModel.buttonText)) {
                adBtn.setText(tempAdModel.buttonText);
            } else {
                View btn = adView.findViewById(R.id.ad_btn);
                btn.setVisibility(View.GONE);
            }

            // 说明部分
            adInfo.setVisibility((StringUtils.isNotEmpty(tempAdModel.buttonText) || StringUtils.isNotEmpty(tempAdModel.title) || StringUtils.isNotEmpty(tempAdModel.description)) ? View.VISIBLE : View.GONE);

            // 设置大图
            GlideImageLoader.getInstance()
                    .loadAdImage(adView
                            .getContext(), tempAdModel.imageUrl, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg img) {
                            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
                            adImg.setImageBitmap(img.bitmap);
                        }
                    });
        } else if (LockAdManager.isGoogle(newsinfo)) {// 如果为google广告

            if (newsinfo.flag == 35) {// content广告
                NativeContentAdView nativeAdView = (NativeContentAdView) adView.findViewById(R.id.google_ad_content);
                bindContentAdView(nativeAdView, adView);

                tempAdModel.getAdLoader().registerView(tempAdModel, newsinfo.scenario, System.currentTimeMillis() + "", newsinfo.contentId, nativeAdView);
            } else if (newsinfo.flag == 33) {// app
                NativeAppInstallAdView nativeAdView = (NativeAppInstallAdView) adView.findViewById(R.id.google_ad_content);
                bindInstallAdView(nativeAdView, adView);

                tempAdModel.getAdLoader().registerView(tempAdModel, newsinfo.scenario, System.currentTimeMillis() + "", newsinfo.contentId, nativeAdView);
            }

            TextView title = (TextView) adView.findViewById(R.id.ad_title_tv);
            title.setText(tempAdModel.title);

            TextView desc = (TextView) adView.findViewById(R.id.ad_des_tv);
            desc.setText(tempAdModel.description);

            final ImageView adImg = (ImageView) adView.findViewById(R.id.ad_img);
            final int resourseId = GlideImageLoader.getBigPlaceholder();
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adImg.setImageResource(resourseId);

            // tag
            ImageView tagImg = (ImageView) adView.findViewById(R.id.ad_tag_img);
            tagImg.setVisibility(View.VISIBLE);

            // 按钮
            TextView adBtn = (TextView) adView.findViewById(R.id.ad_btn);
            if (!TextUtils.isEmpty(tempAdModel.buttonText)) {
                adBtn.setText(tempAdModel.buttonText);
            } else {
                // Without button text from the ad, the localized ad_learn_more string is used.
                adBtn.setText(context
                        .getResources()
                        .getString(R.string.ad_learn_more));
            }

            final ImageView adBgImg = (ImageView) adView.findViewById(R.id.ad_bg_img);
            adBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adBgImg.setImageResource(resourseId);
            // 设置大图
            GlideImageLoader.getInstance()
                    .loadAdImage(adView
                            .getContext(), tempAdModel.imageUrl, new GlideImageLoader.IGlideLoadListener() {
                        // When the bitmap arrives, the main image switches to CENTER_CROP and the
                        // same bitmap is rendered into adBgImg through LockGlideHelper.
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg img) {
                            adImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            adImg.setImageBitmap(img.bitmap);
                            LockGlideHelper
                                    .with(context)
                                    .create()
                                    .from(img.bitmap)
                                    .into(adBgImg);

                            adBgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
            return;
        }
        // 如果非google广告
        else {
            TextView title = (TextView) adView.findViewById(R.id.ad_title_tv);
            title.setText(tempAdModel.title);

            TextView desc = (TextView) adView.findViewById(R.id.ad_des_tv);
            desc.setText(tempAdModel.description);

            final ImageView adImg = (ImageView) adView.findViewById(R.id.ad_img);
            final int resourseId = GlideImageLoader.getBigPlaceholder();
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adImg.setImageResource(resourseId);

            if (tempAdModel.getAdLoader() != null) {
                NativeAd nativeAd = (FacebookAdLoader.getNativeAd(tempAdModel));
                if (nativeAd != null) {
                    FrameLayout layout = (FrameLayout) adView.findViewById(R.id.ad_facebook_tag_layout);
                    AdChoicesView chose = new AdChoicesView(context, nativeAd, true);
                    layout.addView(chose);
                }
            } else {
                ImageView tagImg = (ImageView) adView.findViewById(R.id.ad_tag_img);
                tagImg.setVisibility(View.VISIBLE);
            }


            // 按钮
            TextView adBtn = (TextView) adView.findViewById(R.id.ad_btn);
            if (!TextUtils.isEmpty(tempAdModel.buttonText)) {
                adBtn.setText(tempAdModel.buttonText);
            } else {
                adBtn.setText(context
                        .getResources()
                        .getString(R.string.ad_learn_more));
            }

            final ImageView adBgImg = (ImageView) adView.findViewById(R.id.ad_bg_img);
            adBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adBgImg.setImageResource(resourseId);
            // 设置大图
            GlideImageLoader.getInstance()
                    .loadAdImage(adView
                            .getContext(), tempAdModel.imageUrl, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg img) {
                            adImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            adImg.setImageBitmap(img.bitmap);
                            LockGlideHelper
                                    .with(context)
                                    .create()
                                    .from(img.bitmap)
                                    .into(adBgImg);

                            adBgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });

        }
        // Reached by the Malacca and other-ad styles. It registers content_layout with the loader,
        // together with the scenario, a current-millisecond timestamp and the contentId.
        tempAdModel.getAdLoader().registerView(tempAdModel, newsinfo.scenario, System.currentTimeMillis() + "", newsinfo.contentId, adView.findViewById(R.id.content_layout));

    }

    /*
     * content
     */
    private void bindContentAdView(NativeContentAdView contentAdView, View adView) {
        if (contentAdView != null) {
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.ad_title_tv));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.ad_des_tv));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.ad_btn));
            contentAdView.setImageView(contentAdView.findViewById(R.id.ad_bg_img));
        }
    }

    /*
     * install
     */
    private void bindInstallAdView(NativeAppInstallAdView installAdView, View adView) {
        if (installAdView != null) {
            installAdView.setHeadlineView(installAdView.findViewById(R.id.ad_title_tv));
            installAdView.setBodyView(installAdView.findViewById(R.id.ad_des_tv));
            installAdView.setCallToActionView(installAdView.findViewById(R.id.ad_btn));

            if (adView != null) {
                installAdView.setImageView(adView.findViewById(R.id.ad_bg_img));
            }
        }
    }
}
