/*
 * Feeds a RecyclerView with a chapter's content: title rows, photo rows and a loading row, chosen
 * by each item's itemType. onCreateViewHolder maps the type to a layout and a holder, and
 * onBindViewHolder dispatches on the holder class. Each bind method fills the view only when the
 * item at that position is of the expected model class. The list passed to the constructor is used
 * directly, so the caller who changes it must notify the adapter. The public selectedPosition
 * field decides whether the loading row shows progress or a failure with retry.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.detail.model.ChapterPhotoDetailModel;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.detail.ui.view.ChapterDetailPhotoView;
import com.alnedex.xiaozhi.detail.ui.view.ChapterLoadingView;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BaseDetail> items;

    public ChapterAdapter(Context context, ArrayList<BaseDetail> items) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 22 gives a title row, 23 a photo row and 24 a loading row; any other type gets an
        // empty plain View, so a holder is returned for every type.
        switch (viewType) {

            case 22: {
                View view0 = inflater.inflate(R.layout.layout_comics_chapter_title,
                        parent, false);
                viewHolder = new ChapterTitleViewHolder(view0);
                break;
            }

            case 23: {
                View view0 = inflater.inflate(R.layout.chapter_detail_photo_parent,
                        parent, false);
                viewHolder = new PhotoViewHolder(view0);
                break;
            }

            case 24: {
                View view0 = inflater.inflate(R.layout.comics_chapter_loading_view_parent,
                        parent, false);
                viewHolder = new LoadingViewHolder(view0);
                break;
            }

            default:{
                viewHolder = new EmptyViewHolder(new View(context));
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty holders match no branch and stay blank.
        if (holder instanceof ChapterTitleViewHolder) {
            bindTitle((ChapterTitleViewHolder) holder, position);
        } else if (holder instanceof PhotoViewHolder) {
            bindPhoto((PhotoViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            bindLoading((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model's itemType, so an item with an unlisted type still takes
        // up a row but shows nothing.
        return items.get(position).itemType;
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
     * Read by bindLoading and its retry handler: the value 2 makes the loading row show failure,
     * and the value 1 makes a retry tap do nothing.
     */
    public int selectedPosition = 0;

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ChapterTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ChapterTitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.chapter_title);
        }
    }

    private void bindTitle(ChapterTitleViewHolder holder, int position) {
        // A title row gets text only when its item is a ComicsChapterModel; otherwise a recycled
        // view keeps its earlier text.
        if (items.get(position) instanceof ComicsChapterModel) {
            ComicsChapterModel chapter = (ComicsChapterModel) items.get(position);
            holder.titleView.setText(chapter.title);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ChapterDetailPhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ChapterDetailPhotoView) itemView.findViewById(R.id.chapter_detail_photo);
        }
    }

    private void bindPhoto(PhotoViewHolder holder, int position) {
        if (items.get(position) instanceof ChapterPhotoDetailModel) {
            ChapterPhotoDetailModel photoModel = (ChapterPhotoDetailModel) items.get(position);
            // The photo view does its own loading from the model; the adapter only hands it over.
            holder.photoView.showPhoto(photoModel);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ChapterLoadingView loadingView;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            loadingView = (ChapterLoadingView) itemView.findViewById(R.id.chapter_loading_view);
        }
    }

    private void bindLoading(final LoadingViewHolder holder, int position) {
        // The loading row is backed by a ComicsModel item; for any other class the row is left as
        // it was.
        if (items.get(position) instanceof ComicsModel) {
            // Example: with selectedPosition 0 the row shows progress; after the caller sets it to
            // 2 and the row is rebound, it shows the failed state.
            if (selectedPosition != 2) {
                holder.loadingView.showLoading();
            } else {
                holder.loadingView.showFailed();
            }

            // A new listener is set on every bind so that it captures this holder.
            holder.loadingView.setReplayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry first switches back to the progress view and then asks
                    // ActionNotifier for more chapters, so the user sees the request start; while
                    // selectedPosition is 1 the tap is ignored.
                    if (selectedPosition != 1) {
                        holder.loadingView.showLoading();
                        ActionNotifier.notifyLoadMoreChapters();
                    }
                }
            });
        }
    }
}
