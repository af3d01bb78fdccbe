/*
 * Binds collected news items into list rows, each with a selection marker, a title, a source line
 * and an optional thumbnail. It builds on SelectableAdapter, which owns the item list and the
 * edit-mode flag. getView casts each entry to NewsItem, lets the base class draw the selection
 * marker, then fills the text and loads the image through GlideImageLoader. Rows are recycled
 * through a ViewHolder stored in the view's tag, so each bind resets the image size and
 * visibility. setItems swaps the whole list and triggers a redraw.
 */
package com.alnedex.xiaozhi.user.biz.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.user.biz.b.SelectionListener;
import com.alnedex.xiaozhi.user.biz.model.NewsItem;
import com.alnedex.xiaozhi.user.biz.model.SelectableItem;

import java.util.ArrayList;

public class CollectAdapter extends SelectableAdapter {

    protected CommonLog collectLog = LogFactory.createLog();
    private LayoutInflater inflater;
    /**
     * Used for dp conversions and image loads in getView. It is separate from the base class's
     * public context field, which this constructor leaves unset, so bindSelectState's night-mode
     * alpha step runs only if a caller sets that field.
     */
    private Context context2;
    private int viewType;

    public CollectAdapter(Context context, ArrayList<SelectableItem> items, SelectionListener listener, int viewType) {
        super(items, listener);
        this.inflater = LayoutInflater.from(context);
        this.context2 = context;
        this.viewType = viewType;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to itemList appear
     * after the next refresh.
     */
    public void setItems(ArrayList<SelectableItem> itemList) {
        this.items = itemList;
        notifyDataSetChanged();
    }

    /**
     * getCount, getItem and getItemId only delegate to the base class, which returns 0, null and 0
     * for a missing list or an out-of-range position.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is passed in; otherwise the holder comes
        // back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.user_center_collect_item, null);
            holder = new ViewHolder();
            holder.selectView = (ImageView) view.findViewById(R.id.user_center_select_btn);

            holder.imageView = (ImageView) view.findViewById(R.id.user_center_collect_img);
            // The layout-defined size is captured once per inflated row. A content type 16384 bind
            // overwrites these layout params, so a recycled row that then shows another item needs
            // the originals back.
            holder.defaultImageWidth = holder.imageView.getLayoutParams().width;
            holder.defaultImageHeight = holder.imageView.getLayoutParams().height;
            holder.titleView = (TextView) view.findViewById(R.id.user_center_collect_content);
            holder.sourceView = (TextView) view.findViewById(R.id.user_center_collect_src);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Entries must be NewsItem instances; any other SelectableItem subtype fails this cast.
        NewsItem item = (NewsItem) super.getItem(i);
        if (item == null) {
            // A null item only logs, and nothing in the row is rebound.
            collectLog.i("newsInfo is null !!!");
        } else {
            super.bindSelectState(holder.selectView, item);

            FlowNewsinfo newsInfo = item.getNewsInfo();

            // An empty title falls back by content type: 32 uses the gif string, 128 uses the
            // fashion string, and any other value uses the general default.
            if (!TextUtils.isEmpty(newsInfo.title)) {
                holder.titleView.setText(newsInfo.title);
            } else {
                switch (newsInfo.contentType) {
                    case 32:
                        holder.titleView.setText(R.string.collect_default_title_gif);
                        break;
                    case 128:
                        holder.titleView.setText(R.string.collect_default_title_fashion);
                        break;
                    default:
                        holder.titleView.setText(R.string.collect_default_title);
                }
            }
            holder.sourceView.setText(newsInfo.source);

            String imgUrl = null;
            Imgs imgInfo = null;

            // The first list image is used if there is one; the video thumbnail is used only when
            // there are no list images. From the chosen image, surl is preferred, and imgUrl is
            // the fallback when surl is empty.
            if (newsInfo.listImages != null && newsInfo.listImages.size() > 0) {
                imgInfo = newsInfo.listImages.get(0);
            } else if (newsInfo.video != null && newsInfo.video.thumbnail != null) {
                imgInfo = newsInfo.video.thumbnail;
            }

            if (imgInfo != null) {
                imgUrl = StringUtils.isEmpty(imgInfo.surl) ? imgInfo.imgUrl : imgInfo.surl;
            }

            if (StringUtils.isNotEmpty(imgUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);

                // The placeholder is chosen from the news id, truncated to int.
                int img_default = GlideImageLoader.getNormalPlaceholder((int) newsInfo.newsId);


                // this content type gets a fixed-size, unscaled image
                if (newsInfo.contentType == 16384) {

                    // Sets a fixed 93 x 116 dp size and loads the full URL with no size limit.
                    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                    layoutParams.height = (int) ScreenUtils.dp2Px(context2, 116);
                    layoutParams.width = (int) ScreenUtils.dp2Px(context2, 93);
                    holder.imageView.setLayoutParams(layoutParams);
                    GlideImageLoader.getInstance().loadImageNoLimit(context2,
                            holder.imageView, imgUrl, img_default, null);
                } else {
                    // Other types restore the row's default size and request a reduced image. The
                    // URL is rewritten for 84 x 54 dp converted to pixels, about 252 x 162 at a
                    // density of 3.
                    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                    layoutParams.height = holder.defaultImageHeight;
                    layoutParams.width = holder.defaultImageWidth;
                    holder.imageView.setLayoutParams(layoutParams);
                    imgUrl = ImageUtils.composeSmallImgUrl(imgUrl, DensityUtils.dp2px(context2, 84), DensityUtils.dp2px(context2, 54));
                    GlideImageLoader.getInstance().loadImage(context2,
                            holder.imageView, imgUrl, img_default, 0, false, imgInfo.flag, false, null);
                }

            } else {
                // Hiding the view keeps a recycled row from showing the previous item's image.
                holder.imageView.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /**
     * Holds the cached child views of one row plus the image view's original layout size.
     */
    private static class ViewHolder {
        public ImageView selectView;
        public ImageView imageView;
        public TextView titleView;
        public TextView sourceView;
        public int defaultImageWidth;
        public int defaultImageHeight;
    }
}
