/*
 * Builds a comic's detail list: a title block, an author and description block, section headers,
 * chapter rows and a load-more footer, chosen by each item's viewType. bindTitle looks up the
 * stored read record for the article, copies its progress into the title item and keeps that item
 * in the comicsModel field. The read button and the chapter rows then use that field to save
 * progress through ComicsStorage and open the photo reader through DetailNavigator, so the title
 * row must be bound before either is tapped. The footer state comes from flags on the
 * ComicsDataLoader passed in.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.detail.model.ComicsStorage;
import com.alnedex.xiaozhi.detail.model.DetailModule;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.presenter.ComicsDataLoader;
import com.alnedex.xiaozhi.detail.ui.view.ComicsDetailChapterView;
import com.alnedex.xiaozhi.detail.ui.view.ComicsDetailTitleView;
import com.alnedex.xiaozhi.widget.listview.IListViewFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ComicsDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BaseDetail> items;
    private FlowNewsinfo flowNews;
    /**
     * Only its chaptersEmpty, chapterLoading and comicsLoading flags are read, in bindFooter.
     */
    private ComicsDataLoader presenter;
    /**
     * Set only by bindTitle; it is the same object as the title item in items, so changes made by
     * the click handlers show when that row is rebound.
     */
    private ComicsModel comicsModel;

    public ComicsDetailAdapter(Context context,
                               ArrayList<BaseDetail> items,
                               FlowNewsinfo flowNews,
                               ComicsDataLoader presenter) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.flowNews = flowNews;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 19 gives the title, 20 the description, 11 the footer, 21 a chapter row and 4 a
        // section header; any other type gets a blank plain View.
        switch (viewType) {

            case 19: {
                View view0 = inflater.inflate(R.layout.comics_detail_item_title_parent,
                        parent, false);
                viewHolder = new ComicsTitleViewHolder(view0);
                break;
            }

            case 20: {
                View view0 = inflater.inflate(R.layout.comics_detail_item_desc,
                        parent, false);
                viewHolder = new DescViewHolder(view0);
                break;
            }

            case 11: {
                View view = inflater.inflate(R.layout.news_detail_loadmore, parent,
                        false);
                viewHolder = new FooterViewHolder(view);
                break;
            }

            case 21: {
                View view0 = inflater.inflate(R.layout.comics_detail_item_chapter_parent,
                        parent, false);
                viewHolder = new ChapterViewHolder(view0);
                break;
            }

            case 4: {
                View view = inflater.inflate(R.layout.news_detail_list_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }

            default:{
                viewHolder = new DefaultViewHolder(new View(context));
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ComicsTitleViewHolder) {
            bindTitle((ComicsTitleViewHolder) holder, position);
        } else if (holder instanceof DescViewHolder) {
            bindDesc((DescViewHolder) holder, position);
        } else if (holder instanceof ChapterViewHolder) {
            bindChapter((ChapterViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            // Only a header at position 1 counts as the first one and has its top spacing hidden.
            bindHeader((HeaderViewHolder) holder, position, position == 1);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The number must match one of the cases in onCreateViewHolder, or the row is created
        // blank.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onItemClick(RecyclerView parent, View view, int position) {
        if (position >= 0 && position >= items.size()) {
        }
    }

    public void onItemLongClick(RecyclerView parent, View view, int position) {
        if (position >= 0 && position >= items.size()) {
        }
    }

    /**
     * Passed unchanged to DetailNavigator.openComicsPhoto by both the read button and the chapter
     * rows.
     */
    public int selectedPosition = 0;

    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ComicsTitleViewHolder extends RecyclerView.ViewHolder {
        private ComicsDetailTitleView titleView;

        public ComicsTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (ComicsDetailTitleView) itemView.findViewById(R.id.comics_detail_item_title);
            // The listener is set once per holder and reads items and comicsModel when clicked, so
            // it sees their state at that moment.
            titleView.setSubButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read button treats the item at index 4 as the first chapter and casts it
                    // to ComicsChapterModel; with fewer than five items it only records the
                    // analytics event.
                    if (items.size() >= 5) {
                        ComicsChapterModel chapter = (ComicsChapterModel) items.get(4);
                        // The chapter name goes into extra before navigating, and row 4 is redrawn
                        // so it shows its selected colors.
                        comicsModel.extra = chapter.chapterName;
                        chapter.selected = true;
                        DetailNavigator.openComicsPhoto(context, comicsModel, flowNews, selectedPosition);
                        notifyItemChanged(4);
                    }
                    AnalyticsReporter.trackEvent(XZAplication.getInstance(), "comic_readbutton_click");
                }
            });
        }
    }

    private void bindTitle(ComicsTitleViewHolder holder, int position) {
        if (items.get(position) instanceof ComicsModel) {

            // The stored record serves only as a source of progress fields; the list item itself
            // becomes the field, so the list and navigation share one object.
            ComicsModel comicsModel = ComicsStorage.findReadRecord(flowNews);
            this.comicsModel = (ComicsModel) items.get(position);

            // With no stored record the item keeps whatever progress it arrived with.
            if (comicsModel != null) {
                this.comicsModel.extra = comicsModel.extra;
                this.comicsModel.lastReadIndex = comicsModel.lastReadIndex;
                this.comicsModel.chapterCount = comicsModel.chapterCount;
            }
            holder.titleView.bind(this.comicsModel);
        }
    }

    public class DescViewHolder extends RecyclerView.ViewHolder {
        private TextView authorView, descView;

        public DescViewHolder(View itemView) {
            super(itemView);

            authorView = (TextView) itemView.findViewById(R.id.comics_autor);
            descView = (TextView) itemView.findViewById(R.id.comics_desc);
        }
    }

    private void bindDesc(DescViewHolder holder, int position) {
        if (items.get(position) instanceof ComicsModel) {
            ComicsModel comicsModel = (ComicsModel) items.get(position);
            holder.authorView.setText(comicsModel.author);
            holder.descView.setText(comicsModel.description);
        }
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        private ComicsDetailChapterView chapterView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            chapterView = (ComicsDetailChapterView) itemView.findViewById(R.id.comics_detail_item_chapter);
        }
    }

    private void bindChapter(final ChapterViewHolder holder, final int position) {
        if (items.get(position) instanceof ComicsChapterModel) {
            final ComicsChapterModel chapter = (ComicsChapterModel) items.get(position);
            holder.chapterView.bind(chapter);
            holder.chapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapter.selected = true;
                    holder.chapterView.updateColors(chapter);
                    // Chapter rows start at position 4, so position minus 4 is the chapter index:
                    // position 4 is chapter 0 and position 7 is chapter 3. Picking a chapter other
                    // than the saved one resets the page within the chapter to 0; tapping the
                    // saved chapter keeps the page.
                    if (comicsModel.chapterCount != position - 4) {
                        // Math.max keeps the index at 0 or above if a chapter row ever sits above
                        // position 4.
                        comicsModel.chapterCount = Math.max(0, position - 4);
                        comicsModel.lastReadIndex = 0;
                    }
                    comicsModel.extra = chapter.chapterName;
                    // Progress is saved before navigating, so the reader and the next bindTitle
                    // both see it.
                    ComicsStorage.addReadRecord(comicsModel);

                    DetailNavigator.openComicsPhoto(context, comicsModel, flowNews, selectedPosition);
                    // The same payload goes to the log and to analytics; if a put fails the
                    // exception is printed and the fields added so far are still sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("chapter", chapter.chapterName);
                        jsonObject.put("content_id", flowNews.contentId);
                        jsonObject.put("scenario", flowNews.scenario);
                        LogFactory.createLog("@@").i(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "comic_chapter_click", jsonObject);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View spaceView, colorView;
        private TextView titleView, subtitleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            spaceView = itemView.findViewById(R.id.news_list_header_space);
            colorView = itemView.findViewById(R.id.news_list_header_color);
            titleView = (TextView) itemView.findViewById(R.id.news_list_header_text);
            titleView.setTypeface(null, Typeface.BOLD);
            subtitleView = (TextView) itemView.findViewById(R.id.news_list_header_subtext);
        }
    }

    private void bindHeader(HeaderViewHolder holder, int position, Boolean first) {
        if (items.get(position) instanceof DetailModule) {
            DetailModule module = (DetailModule) items.get(position);

            if (first) {
                // Hiding the space removes the gap above the first header.
                holder.spaceView.setVisibility(View.GONE);
            }
            holder.colorView.setBackgroundColor(module.color);
            holder.titleView.setText(module.title);
            holder.subtitleView.setText(module.subTitle);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private IListViewFooter footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            // The root of the inflated footer layout is itself the footer view, so it is cast
            // directly.
            footerView = (IListViewFooter) itemView;
        }
    }

    private void bindFooter(FooterViewHolder holder, int position) {
        // Empty takes priority: with chaptersEmpty true the empty footer shows even while
        // chapterLoading is true. Loading shows only while chapters load and the comic itself does
        // not; every other case gets the normal footer.
        if (presenter.chaptersEmpty) {
            holder.footerView.showEmpty();
        } else {
            if (presenter.chapterLoading && !presenter.comicsLoading) {
                holder.footerView.showLoading();
            } else {
                holder.footerView.showNormal();
            }
        }
    }
}
