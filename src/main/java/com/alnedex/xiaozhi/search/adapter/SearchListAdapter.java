/*
 * Renders a list of news search results in a RecyclerView and turns taps on those rows into
 * actions. getItemViewType asks resolveViewType which of four row layouts an item needs,
 * onCreateViewHolder inflates that layout, and onBindViewHolder sends the holder to a matching
 * bind method. Each bind method loads images and then calls bindTextCard, which fills the title
 * (with the search keyword highlighted), the flag tag and the footer of source, comment, like,
 * share and delete controls. Every clickable view gets its item stored under R.id.channel_item_tag
 * and shares one ItemClickListener, which sends the tap to like, share, feedback or open-detail
 * handling. rebindVisibleItem lets a caller redraw the footer of an on-screen item after its data
 * changes without rebinding the whole list.
 */
package com.alnedex.xiaozhi.search.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigFeedBack;
import com.alnedex.model.config.ConfigFlag;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.LabelSwitch;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.adapter.ChannelListAdapter;
import com.alnedex.xiaozhi.main.adapter.ImageSizeCache;
import com.alnedex.xiaozhi.main.fragment.BaseStaticYouTubePlayerFragment;
import com.alnedex.xiaozhi.main.fragment.FeedBackDialogFragment;
import com.alnedex.xiaozhi.widget.recyclerview.HeaderAwareAdapter;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row layouts are picked in resolveViewType and created in onCreateViewHolder, so a new layout
 * needs a view type number in both places and a case in onBindViewHolder.
 */
public final class SearchListAdapter extends HeaderAwareAdapter {
    private LayoutInflater inflater;

    private Context context;

    /**
     * The list passed in is kept by reference, so a caller that changes it must notify the
     * adapter; the click listener also searches this same list by newsId.
     */
    private ArrayList<FlowNewsinfo> newsList;

    private FragmentActivity activity;

    /**
     * Both colors are looked up once, in the constructor, from the night mode flag as it is then,
     * so a change of night mode only shows up in a newly built adapter.
     */
    private int titleTextColor;
    private int assistTextColor;

    private String channelId;

    /**
     * Holds the keyword that setContentText highlights in titles; when it is empty, titles are
     * shown as plain text.
     */
    private String searchKeyword;
    /**
     * Caches the highlight color as "#rrggbb"; highlight fills it on first use and keeps it after
     * that.
     */
    private String colorHex;

    /**
     * One listener instance serves every row, so its double-tap guard works across the whole list
     * and not per view.
     */
    private ItemClickListener clickListener = new ItemClickListener();
    /**
     * When false, both image loaders set placeholder resources and start no network load.
     */
    private boolean imageLoadEnabled = true;

    public SearchListAdapter(Context context, ArrayList<FlowNewsinfo> newsList, String channelId, String searchKeyword, FragmentActivity activity) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.newsList = newsList;
        this.channelId = channelId;
        this.searchKeyword = searchKeyword;
        this.activity = activity;
        titleTextColor = ContextCompat.getColor(context, XZAplication.getInstance().nightMode ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        assistTextColor = ContextCompat.getColor(context, XZAplication.getInstance().nightMode ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p/>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p/>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}. Since it will be re-used to display
     * different data in the future, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type numbers match resolveViewType: 0 text only, 1 text with one image, 2 three
        // images, 3 search video row; any other number falls back to the single-image layout.
        RecyclerView.ViewHolder viewHolder = null;
        switch(viewType) {
            case 0:
                viewHolder = new ChannelListAdapter.TextViewHolder(inflater.inflate(R.layout.channel_list_item_text, parent, false));
                break;
            case 1:
                viewHolder = new ChannelListAdapter.TextImageViewHolder(inflater.inflate(R.layout.channel_list_item_text_image, parent, false));
                break;
            case 2:
                viewHolder = new ChannelListAdapter.ThreeImageViewHolder(inflater.inflate(R.layout.channel_list_item_three_image, parent, false));
                break;
            case 3:
                viewHolder = new SearchVideoViewHolder(inflater.inflate(R.layout.channel_list_item_seach_video, parent, false));
                break;
            default:
                viewHolder = new ChannelListAdapter.TextImageViewHolder(inflater.inflate(R.layout.channel_list_item_text_image, parent, false));
        }
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p/>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p/>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, java.util.List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is stored on the row view under R.id.channel_item_data so that
        // rebindVisibleItem can later check which item a visible holder shows.
        FlowNewsinfo item = newsList.get(position);
        if(item != null ){
            holder.itemView.setTag(R.id.channel_item_data, item);
            // The instanceof checks guard against a holder built for a different view type than
            // the one now computed for this position; in that case the row is only logged and left
            // unbound.
            int viewType = getItemViewType(position);
            switch(viewType) {
                case 0:
                    if(holder instanceof ChannelListAdapter.TextViewHolder ){
                        bindTextHolder((ChannelListAdapter.TextViewHolder)holder, item);
                    } else {
                        Log.v("SearchListAdapter", "onBindViewHolder ViewHolderText Error ");
                    }
                    break;
                case 1:
                    if(holder instanceof ChannelListAdapter.TextImageViewHolder ) {
                        bindTextImageHolder((ChannelListAdapter.TextImageViewHolder)holder, item);
                    } else {
                        Log.v("SearchListAdapter", "onBindViewHolder ViewHolderTextImage Error ");
                    }
                    break;
                case 2:
                    if(holder instanceof ChannelListAdapter.ThreeImageViewHolder ) {
                        bindThreeImageHolder((ChannelListAdapter.ThreeImageViewHolder)holder, item);
                    } else {
                        Log.v("SearchListAdapter", "onBindViewHolder ViewHolderThreeImage Error ");
                    }
                    break;
                case 3:
                    if(holder instanceof SearchVideoViewHolder ) {
                        bindSearchVideoHolder((SearchVideoViewHolder)holder, item);
                    } else {
                        Log.v("SearchListAdapter", "onBindSearchVideo ViewHolderSearchVideo Error ");
                    }
                    break;
                default:
                    break;
            }
            Log.v("SearchListAdapter", "onBindViewHolder  position " + position + " itemViewType " + viewType);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null entry falls back to type 1, the same default that resolveViewType
        // uses.
        return newsList != null && newsList.get(position) != null ? resolveViewType(newsList.get(position)) : 1;
    }

    /**
     * contentType 2 always gives type 3, whatever the display value. Otherwise display picks the
     * type: 1 gives 0, 4 gives 2, 4096 gives 3, and anything else keeps 1. For example,
     * contentType 0 with display 4 gives type 2, the three-image row.
     */
    private int resolveViewType(FlowNewsinfo news) {
        int result = 1;
        if (news != null ) {
            if (news.contentType == 2) {
                result = 3;
            } else {
                switch (news.display) {
                    case 1:
                        result = 0;
                        break;
                    case 4:
                        result = 2;
                        break;
                    case 4096:
                        result = 3;
                        break;
                }

            }

        }
        return result;
    }

    /**
     * The item is tagged on the whole row so that a tap outside the footer buttons reaches
     * openItem through the shared listener.
     */
    private void bindTextHolder(ChannelListAdapter.TextViewHolder vh, FlowNewsinfo news) {
        bindTextCard(vh, news);
        vh.itemView.setTag(R.id.channel_item_tag, news);
        vh.itemView.setOnClickListener(clickListener);
    }

    /**
     * The image is started before the text is bound, and the same path serves search video rows,
     * because SearchVideoViewHolder extends the text-image holder.
     */
    private void bindTextImageHolder(ChannelListAdapter.TextImageViewHolder vh, FlowNewsinfo news) {
        loadTextImage(vh, news);
        bindTextCard(vh, news);
        vh.itemView.setTag(R.id.channel_item_tag, news);
        vh.itemView.setOnClickListener(clickListener);
    }

    /**
     * Loads the first list image into the single image slot. Its placeholder is chosen by newsId,
     * so a given item always shows the same placeholder.
     */
    private void loadTextImage(ChannelListAdapter.TextImageViewHolder vh, FlowNewsinfo news) {
        if (!this.imageLoadEnabled) {
            vh.textImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) news.newsId));
            return;
        }
        // buildSizeQuery has to run first, because the URL below reads
        // ImageSizeCache.imageSizeQuery.
        ImageSizeCache.buildSizeQuery(this.context);
        String url = "";
        boolean hasGifFlag = false;
        // An image is used only if its imgUrl is non-empty. The shorter surl is preferred when
        // present, and the GIF flag of that first image goes to the loader. With no usable image
        // the url stays empty.
        if (news.listImages != null && news.listImages.size() > 0 && news.listImages.get(0).imgUrl.length() > 0) {
            String image_url = news.listImages.get(0).surl.length() > 0 ? news.listImages.get(0).surl : news.listImages.get(0).imgUrl;
            hasGifFlag = news.listImages.get(0).flag;
            url = ImageUtils.composeImgUrl(image_url, ImageSizeCache.imageSizeQuery);
        }

        int placeholder = GlideImageLoader.getNormalPlaceholder((int) news.newsId);
        GlideImageLoader.getInstance().loadImage(this.context, vh.textImage, url, placeholder, 0, false, hasGifFlag, true, null);
    }

    private void bindThreeImageHolder(ChannelListAdapter.ThreeImageViewHolder vh, FlowNewsinfo news) {
        // A null image list is replaced with an empty one on the item itself, so that
        // loadThreeImages can call size() without checking for null.
        if (news.listImages == null) {
            news.listImages = new ArrayList(0);
        }
        // The last argument picks the loading order: true loads the slots from first to third.
        loadThreeImages(vh, news, true);

        bindTextCard(vh, news);
        // The image strip gets the item tag and the listener too, so a tap on the images opens the
        // item the same way a tap on the row does.
        vh.imageContainer.setTag(R.id.channel_item_tag, news);
        vh.imageContainer.setOnClickListener(clickListener);
        vh.itemView.setTag(R.id.channel_item_tag, news);
        vh.itemView.setOnClickListener(clickListener);
    }

    /**
     * Slots past the image count are made INVISIBLE rather than GONE, so the row keeps its
     * three-column spacing. The whole strip is GONE only when there are no images. For example,
     * with two images the first two slots are shown and the third keeps its space while empty.
     */
    private void loadThreeImages(ChannelListAdapter.ThreeImageViewHolder vh, FlowNewsinfo news, boolean risky) {
        int count = news.listImages.size();
        vh.imageContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        vh.firstImage.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        vh.secondImage.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
        vh.thirdImage.setVisibility(count > 2 ? View.VISIBLE : View.INVISIBLE);

        if (!this.imageLoadEnabled) {
            vh.firstImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) news.newsId));
            // The index is added to newsId so that each of the three slots gets a different
            // placeholder even for the same item.
            vh.secondImage.setImageResource(GlideImageLoader.getNormalPlaceholder(((int) news.newsId) + 1));
            vh.thirdImage.setImageResource(GlideImageLoader.getNormalPlaceholder(((int) news.newsId) + 2));
            return;
        }
        // initColumnSize must run before the loop, because composeLargeImgUrl reads
        // ImageSizeCache.columnWidth and columnHeight.
        ImageSizeCache.initColumnSize(this.context);
        // len is the last slot index to fill, capped at 2. Five images give len 2, one image gives
        // len 0, and an empty list gives -1, which skips both loops.
        int len = Math.min(3, count) - 1;
        int i;
        String url;
        ImageView image;
        if (risky) {
            i = 0;
            while (i <= len) {
                // Each image prefers surl over imgUrl and is resized to the column size. The i ==
                // 0/1/2 chain maps the index onto its ImageView.
                url = ImageUtils.composeLargeImgUrl(news.listImages.get(i).surl.length() > 0 ? news.listImages.get(i).surl : news.listImages.get(i).imgUrl, ImageSizeCache.columnWidth, ImageSizeCache.columnHeight);
                image = null;
                if (i == 0) {
                    image = vh.firstImage;
                } else if (i == 1) {
                    image = vh.secondImage;
                } else if (i == 2) {
                    image = vh.thirdImage;
                }
                int placeholder = GlideImageLoader.getNormalPlaceholder(((int) news.newsId) + i);
                GlideImageLoader.getInstance().loadImage(this.context, image, url, placeholder, 0, false, news.listImages.get(i).flag, true, null);
                i++;
            }
            return;
        }
        // This branch loads the same slots with the same URLs and placeholders, only from the last
        // slot back to the first.
        for (i = len; i >= 0; i--) {
            url = ImageUtils.composeLargeImgUrl(news.listImages.get(i).surl.length() > 0 ? news.listImages.get(i).surl : news.listImages.get(i).imgUrl, ImageSizeCache.columnWidth, ImageSizeCache.columnHeight);
            image = null;
            if (i == 0) {
                image = vh.firstImage;
            } else if (i == 1) {
                image = vh.secondImage;
            } else if (i == 2) {
                image = vh.thirdImage;
            }
            int placeholder = GlideImageLoader.getNormalPlaceholder(((int) news.newsId) + i);
            GlideImageLoader.getInstance().loadImage(this.context, image, url, placeholder, 0, false, news.listImages.get(i).flag, true, null);
        }
    }

    private void bindSearchVideoHolder(SearchVideoViewHolder vh, FlowNewsinfo news) {
        loadTextImage(vh, news);
        bindTextCard(vh, news);

        // The duration is taken from the video only when there is one; a null or empty duration
        // hides the duration label, so a reused row shows no stale duration.
        String duration = "";
        if (news.video != null) {
            duration = news.video.duration;
        }
        if (duration == null) {
            duration = "";
        }
        vh.durationText.setText(duration);
        vh.durationText.setVisibility(duration.length() > 0 ? View.VISIBLE : View.GONE);

        vh.itemView.setTag(R.id.channel_item_tag, news);
        vh.itemView.setOnClickListener(clickListener);
    }

    /**
     * This wrapper is also the entry point rebindVisibleItem uses to redraw an item's title and
     * footer after it changes.
     */
    private void bindTextCard(ChannelListAdapter.TextViewHolder vh, FlowNewsinfo news) {
        bindCardFooter(vh, news);
    }

    private void bindCardFooter(ChannelListAdapter.TextViewHolder vh, FlowNewsinfo item) {
        // applyLabelSwitch sets item.labelSwitch, and the bit tests below depend on it. The bits
        // are 1 title, 2 source, 4 comment, 8 like, 16 share and 32 delete. For example,
        // labelSwitch 11 (1+2+8) shows title, source and like.
        LabelSwitch.applyLabelSwitch(XZAplication.getInstance(), item,false);

        boolean visibleTitle = (item.labelSwitch & 1) == 1 && !TextUtils.isEmpty(item.title);
        boolean visibleSource = (item.labelSwitch & 2) == 2;
        // The comment count is shown only when its bit is set and there is at least one comment;
        // the title likewise also needs non-empty text.
        boolean visibleComment = (item.labelSwitch & 4) == 4 && item.commentCount > 0;
        boolean visibleLike = (item.labelSwitch & 8) == 8;
        boolean visibleShare = (item.labelSwitch & 16) == 16;
        boolean visibleDelete = (item.labelSwitch & 32) == 32;
        // An offline item keeps only title and source; all interactive controls are turned off
        // before the feature bar's visibility is decided.
        if (item.offline) {
            visibleComment = false;
            visibleLike = false;
            visibleShare = false;
            visibleDelete = false;
        }
        vh.titleText.setVisibility(visibleTitle ? View.VISIBLE : View.GONE);
        if (visibleTitle) {
            this.setContentText(vh.titleText, item);
        }
        // applyFlagTag both sets up the tag view and returns its visibility. A shown tag alone is
        // enough to keep the feature bar visible.
        boolean noTag = this.applyFlagTag(vh.tagText, item) == View.GONE;
        // visible is computed before the scenario check below. For that scenario the bar can stay
        // shown for the tag or source while its action controls are turned off.
        boolean visible = !noTag || visibleSource || visibleComment || visibleLike || visibleShare || visibleDelete;
        if (item.scenario.equalsIgnoreCase("0x01012f")) {
            visibleComment = false;
            visibleLike = false;
            visibleShare = false;
            visibleDelete = false;
        }
        vh.featureBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Bottom padding is reset on every bind because rows are recycled. Layouts other than type
        // 1 get news_card_padding only when the feature bar is hidden; all other cases get 0.
        int padding = 0;
        if(resolveViewType(item) != 1 && !visible){
            padding = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.news_card_padding);
        }
        vh.itemView.setPadding(vh.itemView.getPaddingLeft(), vh.itemView.getPaddingTop(), vh.itemView.getPaddingRight(), padding);
        // When the bar is hidden, the child controls keep whatever state they had, because the bar
        // itself is GONE.
        if (!visible) {
            return;
        }
        vh.sourceText.setVisibility(visibleSource ? View.VISIBLE : View.GONE);
        if (visibleSource) {
            vh.sourceText.setText(item.source);
        }
        vh.commentText.setVisibility(visibleComment ? View.VISIBLE : View.GONE);
        if (visibleComment) {
            String cc = "";
            // This branch is only reached with commentCount above 0, so cc is always the formatted
            // count here.
            if (item.commentCount > 0) {
                cc = StringUtils.formatCount(item.commentCount);
            }
            vh.commentText.setText(cc);
        }
        vh.praiseText.setVisibility(visibleLike ? View.VISIBLE : View.GONE);
        if (visibleLike) {
            setPraiseCount(item, vh.praiseText);
        }
        vh.shareText.setVisibility(visibleShare ? View.VISIBLE : View.GONE);
        vh.deleteButton.setVisibility(visibleDelete ? View.VISIBLE : View.GONE);
        // A delete control that its bit allows can still be hidden by hideForScenario for one
        // scenario.
        if (visibleDelete) {
            hideForScenario(item, vh.deleteButton);
        }
        // Every footer control carries the item and the shared listener, so onClick can route by
        // view id. Controls that are hidden get the tag too.
        vh.commentText.setTag(R.id.channel_item_tag, item);
        vh.commentText.setOnClickListener(clickListener);
        vh.praiseText.setTag(R.id.channel_item_tag, item);
        vh.praiseText.setOnClickListener(clickListener);
        vh.shareText.setTag(R.id.channel_item_tag, item);
        vh.shareText.setOnClickListener(clickListener);
        vh.deleteButton.setTag(R.id.channel_item_tag, item);
        vh.deleteButton.setOnClickListener(clickListener);
    }

    /**
     * Works out the tag text, text color and drawable for an item. An offline item always gets the
     * offline tag. Otherwise a config-supplied FlagItem for the flag wins over the built-in cases.
     * Returns the tag view's final visibility, which is GONE only when there is neither a drawable
     * nor text.
     */
    private int applyFlagTag(TextView textView, FlowNewsinfo item) {
        Drawable flagTagBg = null;
        String text = "";

        int flag = item.flag;
        int textColor = Color.WHITE;
        if (item.offline) {
            text = "Offline";
            // flag is cleared to 0 for offline items so that the flag-specific transparent-fill
            // step further down does not apply to the offline background.
            flag = 0;
            flagTagBg = ContextCompat.getDrawable(this.context, R.drawable.news_tag_bg_offline);
        } else {
            ConfigFlag cfg = ConfigManager.getInstance(XZAplication.getInstance()).getFlag();
            ConfigFlag.FlagItem sample = null;
            if (cfg != null && cfg.items != null) {
                sample = cfg.items.get(flag);
            }
            // Without a config entry, the built-in table is used. Flags 1, 3, 5, 6 and 12 get an
            // outlined or filled template with a string resource and a matching text color. Flags
            // 2, 4 and 7 to 11 get an icon drawable with no text. Any other flag leaves both
            // empty, so the tag is hidden.
            if (sample == null) {
                flagTagBg = null;
                switch (flag) {
                    case 1:
                        flagTagBg = this.createFlagDrawable(flag, "#00000000", "#FF2500");
                        text = XZAplication.getInstance().getString(R.string.news_flag_top);
                        textColor = Color.parseColor("#FF2500");
                        break;

                    case 2:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_hot);
                        text = "";
                        break;

                    case 3:
                        flagTagBg = this.createFlagDrawable(flag, "#00000000", "#1668D5");
                        text = XZAplication.getInstance().getString(R.string.news_flag_ad);
                        textColor = Color.parseColor("#1668D5");
                        break;

                    case 4:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_video);
                        text = "";
                        break;

                    case 5:
                        flagTagBg = this.createFlagDrawable(flag, "#1668D5", "#00000000");
                        text = XZAplication.getInstance().getString(R.string.news_flag_offbeat);
                        textColor = Color.parseColor("#FFFFFF");
                        break;

                    case 6:
                        flagTagBg = this.createFlagDrawable(flag, "#00000000", "#FF2500");
                        text = XZAplication.getInstance().getString(R.string.news_flag_attitude);
                        textColor = Color.parseColor("#FF2500");
                        break;

                    case 7:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_humor);
                        text = "";
                        break;
                    case 8:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_angry);
                        text = "";
                        break;
                    case 9:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_like);
                        text = "";
                        break;
                    case 10:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_sad);
                        text = "";
                        break;
                    case 11:
                        flagTagBg = this.createFlagDrawableRes(flag, R.drawable.news_tag_bg_collect);
                        text = "";
                        break;
                    case 12:
                        flagTagBg = this.createFlagDrawable(flag, "#00000000", "#FF2500");
                        text = XZAplication.getInstance().getString(R.string.news_flag_topic);
                        textColor = Color.parseColor("#FF2500");
                        break;

                }
            } else if ("text".equals(sample.type)) {
                text = sample.text;
                textColor = sample.textColor;
                flagTagBg = ConfigFlag.getFlagDrawable(context, flag, R.drawable.news_tag_template);
            } else {
                flagTagBg = ConfigFlag.loadFlagBitmap(context, flag, R.drawable.news_tag_bg_hot);
                text = "";
            }

        }
        if (text == null) {
            text = "";
        }

        // A tag with text uses the drawable as its background. An icon-only tag instead puts the
        // drawable to the left of empty text with zero padding, so only the icon shows.
        if (!TextUtils.isEmpty(text)) {
            textView.setBackgroundDrawable(flagTagBg);
            // For these four flags the background is forced transparent after it is set, which
            // leaves only the stroke outline. This relies on the background being a
            // GradientDrawable.
            if (flag == 1 ||
                    flag == 3 ||
                    flag == 6 ||
                    flag == 12) {
                ((GradientDrawable) textView.getBackground()).setColor(0);//0为透明色
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            textView.setPadding(0, 0, 0, 0);
            textView.setBackgroundDrawable(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(flagTagBg, null, null, null);
        }
        textView.setText(text);

        textView.setTextColor(textColor);
        textView.setVisibility(flagTagBg != null || text.length() > 0 ? View.VISIBLE : View.GONE);

        return textView.getVisibility();
    }

    /**
     * Reuses a drawable from ConfigFlag when it returns one. Otherwise it builds one from the tag
     * template, colored with the given fill and a 0.5dp stroke, and stores it through
     * ConfigFlag.putDrawable for later binds. Color strings must be parseable by Color.parseColor,
     * or it throws.
     */
    private Drawable createFlagDrawable(int flagType, String bgColorStr, String strokeColorStr) {
        Drawable drawable = ConfigFlag.getFlagDrawable(context, flagType, R.drawable.news_tag_template);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(this.context, R.drawable.news_tag_template);
            if (drawable instanceof GradientDrawable) {
                // mutate gives this drawable its own state, so recoloring it does not change other
                // drawables loaded from the same resource.
                drawable = drawable.mutate();
                int bgColor = Color.parseColor(bgColorStr);
                int strokeColor = Color.parseColor(strokeColorStr);
                ((GradientDrawable) drawable).setColor(bgColor);
                ((GradientDrawable) drawable).setStroke(DensityUtils.dp2px(this.context, 0.5f), strokeColor);

            }
            ConfigFlag.putDrawable(flagType, drawable);
        }
        return drawable;
    }

    /**
     * Tries ConfigFlag.loadFlagBitmap first and falls back to the given resource, storing the
     * fallback through putDrawable.
     */
    private Drawable createFlagDrawableRes(int flagType, int defaultResId) {
        Drawable drawable = ConfigFlag.loadFlagBitmap(this.context, flagType, R.drawable.news_tag_bg_hot);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(this.context, defaultResId);
            ConfigFlag.putDrawable(flagType, drawable);
        }
        return drawable;
    }

    /**
     * Has two paths. When any TextConverter switch is on, the title is built as HTML with an
     * optional red content id, a blue decoded cpack and an optionally translated title. Otherwise
     * the search keyword is highlighted. Only the second path sets the read or unread text color.
     */
    private void setContentText(TextView text, final FlowNewsinfo item) {
        if (TextConverter.showListContentId || TextConverter.showListCpack || TextConverter.translateEnabled) {
            final StringBuilder sb = new StringBuilder(128);
            if (TextConverter.showListContentId) {
                sb.append("<font color='red'>").append(item.contentId).append("</font> ");
            }
            if (TextConverter.showListCpack) {
                // cpack is Base64 without line wraps, and its decoded bytes go straight into the
                // HTML prefix.
                sb.append("<font color='blue'>").append(new String(Base64.decode(item.cpack, Base64.NO_WRAP))).append("</font> ");
            }
            if (TextConverter.translateEnabled) {
                // Without a cached translation, the original title is shown at once and the
                // translation is requested. The callback stores the result on the item, so later
                // binds take the cached branch instead of asking again.
                if (item.translationTitle == null || item.translationTitle.length() == 0) {
                    text.setText(Html.fromHtml(sb.toString() + item.title));

                    TextConverter.getInstance().convertAsync(item.title, new TextConverter.ResultCallback() {
                        @Override
                        public void onResult(String source, final String result) {
                            // The result is applied on the UI thread, and only when the context is
                            // an Activity; otherwise the translation is dropped and not cached.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.translationTitle = result;
                                        sb.append(result);
                                        text.setText(Html.fromHtml(sb.toString()));
                                    }
                                });
                            }
                        }
                    });
                } else {
                    text.setText(Html.fromHtml(sb.append(item.translationTitle).toString()));
                }
            } else {
                text.setText(Html.fromHtml(sb.append(item.title).toString()));
            }
        } else {
            if (!TextUtils.isEmpty(searchKeyword)) {
                // LITERAL makes regex characters in the keyword match as plain text, and
                // CASE_INSENSITIVE keeps the original case of each match. For example, keyword
                // "ai" in "AI and Rain" wraps both "AI" and "ai" in font tags.
                int flag = Pattern.CASE_INSENSITIVE | Pattern.LITERAL;
                Pattern pattern = Pattern.compile(searchKeyword, flag);
                Matcher matcher = pattern.matcher(item.title);
                StringBuffer result = new StringBuffer();
                while (matcher.find()) {
                    // quoteReplacement stops '$' or '\' in the matched text from being read as
                    // group references by appendReplacement.
                    matcher.appendReplacement(result, Matcher.quoteReplacement(this.highlight(matcher.group(0))));
                }
                matcher.appendTail(result);
                text.setText(Html.fromHtml(result.toString()));
            } else {
                text.setText(item.title);
            }

            // display 4096 rows keep the layout's own title color; other rows use the assist color
            // once read (ifRead == 1) and the title color otherwise.
            if (item.display != 4096) {
                text.setTextColor(item.ifRead == 1 ? assistTextColor : titleTextColor);
            }
        }
    }

    /**
     * The like icon reflects item.liked, and a count of zero or less leaves the text empty instead
     * of showing "0".
     */
    private void setPraiseCount(FlowNewsinfo item, TextView view) {
        if (item != null && view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(item.liked == 0 ? R.drawable.channel_list_icon_zan_n : R.drawable.channel_list_icon_zan_p, 0, 0, 0);
            if (item.likeCount <= 0) {
                view.setText("");
            } else {
                view.setText(StringUtils.formatCount(item.likeCount));
            }
        }

    }

    /**
     * Hides the view for items of scenario 0x010180.
     *
     * @param item
     * @param view
     */
    private void hideForScenario(FlowNewsinfo item, View view) {
        if (item != null && view != null) {
            view.setVisibility("0x010180".equals(item.scenario) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Searches the visible holders around the position for the item and rebinds its card info.
     *
     * @param rv
     * @param position
     */
    public boolean rebindVisibleItem(IRecyclerView rv, int position) {
        // Starts at position plus the header count, clamped to the list bounds, and searches
        // outward one step left and one step right per round until a visible holder tagged with
        // the very same item object is found. For example, position 3 with one header and ten
        // items checks 4 and 5, then 3 and 6, and so on.
        int count = newsList.size();
        int left = -1, right=-1, index = -1;
        int localPos = Math.max(Math.min(position + rv.getHeaderViewsCount(), count - 1), 0);
        left = localPos;
        right = left+1;
        while (true) {
            // The loop ends only once both sides have run past the bounds or a match breaks out,
            // so it looks at each in-range position at most once.
            if (left < 0 && right >= count) {
                break;
            }
            Log.v("SearchListAdapter", "left " + left + " right " + right);
            if (left >= 0 && left < count) {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(left);
                // Only holders that extend TextViewHolder and carry a FlowNewsinfo under
                // channel_item_data can match, and the match is by reference, not by id.
                if (vh instanceof ChannelListAdapter.TextViewHolder && vh.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    ChannelListAdapter.TextViewHolder tvh = (ChannelListAdapter.TextViewHolder) vh;
                    FlowNewsinfo item = (FlowNewsinfo) vh.itemView.getTag(R.id.channel_item_data);
                    if (item == newsList.get(position)) {
                        index = left;
                        bindTextCard(tvh, newsList.get(position));
                        break;
                    }
                }
            }
            if (right >= 0 && right < count) {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(right);
                if (vh instanceof ChannelListAdapter.TextViewHolder && vh.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    ChannelListAdapter.TextViewHolder tvh = (ChannelListAdapter.TextViewHolder) vh;
                    FlowNewsinfo item = (FlowNewsinfo) vh.itemView.getTag(R.id.channel_item_data);
                    if (item == newsList.get(position)) {
                        index = right;
                        bindTextCard(tvh, newsList.get(position));
                        break;
                    }
                }
            }
            // Each side stops moving once it is out of range, so the other side can keep searching
            // alone.
            if (left >= 0) {
                left--;
            }
            if (right < count) {
                right++;
            }
        }
        Log.v("SearchListAdapter", "findIndex " + index);
        return index > 0;
    }

    /**
     * The new keyword takes effect only on rows bound after this call; rows already on screen keep
     * their old highlighting until they are rebound.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Wraps the matched text in a font tag using the theme color for the current night mode. The
     * builder capacity adds 22 for the fixed tag characters, 15 in the opening tag and 7 in
     * "</font>".
     */
    private String highlight(String keyword) {
        String result;
        if (TextUtils.isEmpty(keyword)) {
            result = "";
        } else {
            if (TextUtils.isEmpty(colorHex)) {
                colorHex = toHexColor(ContextCompat.getColor(context, XZAplication.getInstance().nightMode ? R.color.base_theme_color_night : R.color.base_theme_color));
            }
            result = new StringBuilder(keyword.length() + 22 + colorHex.length()).append("<font color='" + colorHex + "'>")
                    .append(keyword).append("</font>").toString();
        }

        return result;
    }

    /**
     * Turns an ARGB int into "#rrggbb". Longer hex keeps only the last six digits, so 0xFF1668D5
     * gives "#1668d5". Shorter hex is zero-padded on the left, so 0xFF gives "#0000ff".
     */
    public String toHexColor(int resColor) {
        String res = Integer.toHexString(resColor);
        String re = "";
        if (res.length() == 6) {
            re = "#" + res;
        } else if (res.length() > 6) {
            re = "#" + res.substring(res.length() - 6, res.length());
        } else {
            re = "#" + String.format("%0" + (6 - res.length()) + "d", 0) + res;
        }

        return re;
    }

    /**
     * Adds the duration label to the single-image holder, so the text-image binding can serve
     * video rows unchanged.
     */
    public static class SearchVideoViewHolder extends ChannelListAdapter.TextImageViewHolder {
        public TextView durationText;

        public SearchVideoViewHolder(final View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.news_list_video_info_duration);
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        /**
         * Holds the time of the last accepted tap. Because one listener serves every row, a tap
         * anywhere in the list within 650 ms of the previous one is ignored.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Math.abs also ignores a tap when the clock has moved back by less than 650 ms.
            if (Math.abs(now - lastClickTime) < 650) {
                return;
            }
            lastClickTime = now;

            if (v.getTag(R.id.channel_item_tag) == null) {
                return;
            }
            FlowNewsinfo item = (FlowNewsinfo) v.getTag(R.id.channel_item_tag);
            // The index is that of the first list entry with the same newsId. A tagged item that
            // is no longer in the list ends the tap here.
            int currentIndex = -1;
            for (int i = 0; i < newsList.size(); ++i) {
                if (((FlowNewsinfo) newsList.get(i)).newsId == item.newsId) {
                    currentIndex = i;
                    break;
                }
            }

            if (currentIndex < 0 || currentIndex >= newsList.size()) {
                return;
            }
            // The praise, share and delete ids go to their handlers; any other tagged view, such
            // as the row or the image strip, opens the item.
            switch(v.getId()) {
                case R.id.news_praise:
                    handleLike(item, v);
                    break;
                case R.id.news_share:
                    handleShare(item);
                    break;
                case R.id.news_delete:
                    handleFeedback(item, v);
                    break;
                default:
                    openItem(item, currentIndex, v);
                    break;
            }
        }
        void openItem(FlowNewsinfo flowNewsinfo, int index, View view){
                if (flowNewsinfo == null) {
                    LogFactory.createLog().d("onItemClick() - tag is null!");
                } else if (flowNewsinfo.display == 4096) {
                    if (flowNewsinfo.video == null) {
                        LogFactory.createLog().i("onItemClick mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
                    } else {
                        String videoId = flowNewsinfo.video.videoId;
                        if (TextUtils.isEmpty(videoId)) {
                            LogFactory.createLog().i("onItemClick videoId is null mFlowNewsinfo.list_video: " + flowNewsinfo.toString());
                        } else {

                            // If the YouTube API service is not available, the original detail
                            // page is opened with the video id. Otherwise the playback position of
                            // the static player is read before hideAndRelease, and then passed on
                            // so the detail page can resume from it.
                            if (YouTubeInitializationResult.SUCCESS != YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)) {
                                DetailNavigator.openOriginalDetail(context, flowNewsinfo, index, channelId, videoId);
                            } else {
                                int startPosition = BaseStaticYouTubePlayerFragment.getStaticProgress();
                                BaseStaticYouTubePlayerFragment.hideAndRelease();
                                DetailNavigator.startDetail(context, flowNewsinfo, index, channelId, startPosition);
                            }

                        }
                    }
                } else {
                    DetailNavigator.openDetail(context, flowNewsinfo, index, channelId);
                }
        }

        /**
         * Toggles the like in place and adjusts the count by one. Analytics is sent only on a new
         * like and only for display 1024, 2048 or 4096; the 4096 event also carries the scenario.
         * The view is then redrawn and the server is told 1 for like or 2 for unlike.
         */
        void handleLike(FlowNewsinfo item, View view){
            if (item.liked == 0) { // 点赞
                item.liked = 1;
                item.likeCount++;
                JSONObject json = BackgroundAliveReporter.createContentIdJson(item.contentId);
                // 统计
                if (item.display == 1024) {
                    AnalyticsReporter.trackEventJson(context, "index_beauty_like", json);
                } else if (item.display == 2048) {
                    AnalyticsReporter.trackEventJson(context, "index_gif_like", json);
                } else if (item.display == 4096) {
                    // 多了场景
                    try {
                        json.put("scenario", item.scenario);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsReporter.trackEventJson(context, "index_video_like", json);
                    LogFactory.createLog("vd").i("2 index_video_like");
                }

            } else { // 取消点赞
                item.liked = 0;
                item.likeCount--;
            }

            // The clicked view is cast to TextView, which holds because only the praise view
            // reaches this handler.
            setPraiseCount(item, (TextView) view);
            NewsApi.thumb(item.contentId, item.liked == 0 ? 2 : 1, null);
        }

        void handleShare(FlowNewsinfo item){
            if (item != null) {
                final String shareFrom;
                // The share source label follows display, with "index_news_share" for any display
                // not listed; the same label goes both to the article_share event and to the share
                // calls below.
                switch (item.display) {
                    case 4096:
                        shareFrom = "index_video_share";
                        break;
                    case 1024:
                        shareFrom = "index_beauty_share";
                        break;
                    case 2048:
                        shareFrom = "index_gif_share";
                        break;
                    default:
                        shareFrom = "index_news_share";
                        break;
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("from", shareFrom);
                    json.put("content_id", item.contentId);
                    json.put("content_type", StringUtils.intToHexString(item.contentType, 8));
                    json.put("scenario", item.scenario);
                    AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NewsSharedDialog.ShareDialogBuilder shareDialog = new NewsSharedDialog.ShareDialogBuilder(context, new NewsSharedDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(Dialog dialog, int targetId) {
                        try {
                            dialog.dismiss();
                            // Content sharing is asked for only when the first target (id 0) is
                            // chosen for an item of scenario "0x010125"; every other share sends
                            // the link alone.
                            boolean shareContent = (targetId == 0) && "0x010125".equals(item.scenario);

                            // The context is cast to Activity here, and any exception in sharing
                            // is caught and only printed, after the dialog has already been
                            // dismissed.
                            ShareUtil.shareNewsFrom((Activity) context, targetId, item, item.shareUrl, shareContent,shareFrom);
                            NewsSharedDialog.shareToWithScenario(context, targetId, shareFrom, item.contentId, item.contentType, item.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
                shareDialog.build().show();

            }
        }

        void handleFeedback(FlowNewsinfo item, View view){

            if (item != null) {
                // Uses the configured feedback options, or, when none are configured, builds them
                // from the negative_feedback_options string array.
                ConfigFeedBack negative = ConfigManager.getInstance(XZAplication.getInstance()).getFeedBack();
                if (negative == null || negative.items == null || negative.items.size() <= 0) {
                    negative = new ConfigFeedBack();
                    negative.items = new ArrayList<ConfigFeedBack.FeedBackCfgItem>();
                    String[] feedBacks = XZAplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
                    for (int j = 0; j < feedBacks.length; ++j) {
                        String str = feedBacks[j];
                        // Each array entry is "id:name:req", for example "3:Not interested:1".
                        // Entries with fewer than three parts are skipped, and a non-numeric id or
                        // req makes Integer.valueOf throw.
                        String[] parts = str.split(":");
                        if (parts.length >= 3) {
                            ConfigFeedBack.FeedBackCfgItem feedBackItem = new ConfigFeedBack.FeedBackCfgItem();
                            feedBackItem.id = Integer.valueOf(parts[0]);
                            feedBackItem.name = parts[1];
                            feedBackItem.req = Integer.valueOf(parts[2]);
                            negative.items.add(feedBackItem);
                        }
                    }
                }
                if (negative.items != null && negative.items.size() > 0) {
                    // start dialog
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // A feedback dialog that is still attached is removed in its own transaction
                    // first, so that only one dialog fragment with this tag exists.
                    Fragment prev = fm.findFragmentByTag("FeedBackDialogFragment");
                    if (prev != null) {
                        ft.remove(prev);
                        ft.commitAllowingStateLoss();
                        ft = fm.beginTransaction();
                    }

                    // The tapped view's screen position goes to the dialog fragment along with the
                    // item and options.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    FeedBackDialogFragment.newInstance(location, item, negative)
                            .show(ft, "FeedBackDialogFragment");
                    // The pending show is carried out at once, so the new fragment can be found by
                    // its tag straight after this call.
                    fm.executePendingTransactions();
                }
            }
        }
    }
}
