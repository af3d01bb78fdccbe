/*
 * Renders one poll item per NewsDetailPollModel, each with a name, a formatted count, an icon and
 * a bar whose height is scaled against the largest count. bindData resizes the child list to match
 * the model list through ensureItemCount and then binds every item; item views are reused across
 * binds. A click marks the item as pending, plays a bouncing zoom on its icon and reports the
 * index to the PollItemClickListener. When the zoom ends, the MoodAnimator at that index is
 * started or toggled depending on modifySelect. Selection highlighting is applied separately
 * through setSelectedItemIndex.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.model.NewsDetailPollModel;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailPollView extends LinearLayout implements View.OnClickListener {
    private static final int[] pollIconRes = { // 投票项的选中图片ID
            R.drawable.poll_item_like,
            R.drawable.poll_item_angry,
            R.drawable.poll_item_sad,
            R.drawable.poll_item_bored,
    };
    
    private static final int[] pollAnimRes = { // 投票项的动画ID
        R.drawable.mood_poll_like_anmi,
        R.drawable.mood_poll_angry_anmi,
        R.drawable.mood_poll_sad_anmi,
        R.drawable.mood_poll_boring_anmi,
    };
    
    public interface PollItemClickListener {
        void onItemClick(View view, int pollId);
    }
    
    private PollItemClickListener clickListener;
    
    private ArrayList<View> itemViews;
    /**
     * -1 means no item is selected; only the setSelectedItemIndex methods change it.
     */
    private int selectedIndex = -1;
    /**
     * Largest count in the last bound list and the reference for bar heights; 0 when the list is
     * empty or every count is 0.
     */
    private int maxCount = 0;
    private Context context;
    
    private ArrayList<MoodAnimator> barAnimators = null;
    /**
     * Index of the last clicked item, whose bar animates on its next bind; reset to -1 once the
     * animation has played.
     */
    private int pendingAnimIndex = -1;

    /**
     * Decides what happens when the zoom ends. True starts the clicked item's animator and stops
     * the rest; false toggles only the clicked item's animator.
     */
    private boolean modifySelect = true;

    public NewsDetailPollView(Context context) {
        this(context, null);
    }
    
    public NewsDetailPollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int padding = DensityUtils.dp2px(context, 20);
        setPadding(padding, 0, padding, 0);
        this.context = context;
        barAnimators = new ArrayList<>(4);
    }
    
    /**
     * maxCount is computed over the whole list before any item is bound, because every bar height
     * depends on it. An empty list removes all item views.
     */
    public void bindData(ArrayList<NewsDetailPollModel> list) {
        maxCount = 0;
        final int count = list.size();
        ensureItemCount(count);
        for (NewsDetailPollModel item : list) {
            maxCount = Math.max(maxCount, item.count);
        }
        
        for (int i = 0; i < count; i++) {
            NewsDetailPollModel item = list.get(i);
            View view = itemViews.get(i);
            bindItem(view, item, i);
        }
    }

    private void ensureItemCount(int count) {
        if (null == itemViews) {
            itemViews = new ArrayList<View>(count);
        }
        int currentSize = itemViews.size();
        Log.i("@@","count="+count+"   currentSize= "+currentSize);
        // Extra views are taken from the tail and removed from the layout, then from the list, so
        // the earlier items keep their views and bindings.
        if (currentSize > count) {
            List<View> remove =itemViews.subList(count,currentSize);
            for (View view : remove) {
                removeView(view);
            }
            itemViews.removeAll(remove);
        } else if (currentSize < count) {
            int totalAdd = count - currentSize;
            for (int i = 0; i < totalAdd; i++) {
                // This view is registered as each new item's click listener, which is how onClick
                // later finds the item's index in itemViews.
                View itemView = addItemView();
                itemView.setOnClickListener(this);
                itemViews.add(itemView);
                // The animator list is cleared on reaching pollAnimRes.length (4), so it never
                // holds more than four entries. Past the fourth item the animations start over.
                if(null != barAnimators){
                    if(barAnimators.size() >= pollAnimRes.length){
                        barAnimators.clear();
                    }
                    ImageView iconImageView = (ImageView) itemView.findViewById(R.id.iv_poll_icon);
                    // currentSize + i is the new item's position, so with four resources,
                    // positions 0 and 4 use the same animation.
                    MoodAnimator animator = new MoodAnimator(pollAnimRes[(currentSize + i) % pollAnimRes.length],iconImageView);
                    barAnimators.add(animator);
                }
            }
        }
    }

    /**
     * Inflated without a parent, then added with weight 1 and bottom gravity, so items split the
     * free space equally and align to the bottom.
     */
    private View addItemView() {
        View view = inflate(context, R.layout.news_detail_poll_item, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.BOTTOM;
        addView(view, lp);
        return view;
    }

    private void bindItem(View v,  NewsDetailPollModel item, int index) {
        // The holder is created once per view and kept in its tag, so later binds skip the
        // findViewById lookups.
        if (null == v.getTag()) {
            v.setTag(new PollItemHolder(v));
        }
        
        PollItemHolder holder = (PollItemHolder) v.getTag();
        
        TextView nameView = holder.nameView;
        TextView countView = holder.countView;
        ImageView iconView = holder.iconView;
        View barView = holder.barView;
        
        nameView.setText(item.name);
        countView.setText(StringUtils.formatCount(item.count));
        
        int iconType = 0;
        // A non-numeric icon is logged and leaves iconType at 0.
        try {
            iconType = Integer.valueOf(item.icon);
        } catch (Exception e) {
        	LogFactory.createLog().e(e);
        }
        if(iconType < pollAnimRes.length){
            if(iconType < 0){
            }
        }
        
        // maxCount 0 means every count is 0, so all bars collapse and no pending bar animation
        // plays.
        if (maxCount == 0) {
            barView.getLayoutParams().height = 0;
        } else {
            // The height is 85 dp times count/maxCount, raised to at least 15 dp when non-zero.
            // With counts 40, 10 and 2 the bars are 85, 21.25 and 15 dp (2/40*85 = 4.25 is raised
            // to 15); a count of 0 stays 0.
            float value = item.count;
            float percent = value / maxCount;
            float height = percent * 85;
            if (height != 0.0f) {
                height = Math.max(height,15);
            }
            barView.getLayoutParams().height = DensityUtils.dp2px(context, height);
            // Plays only when the pending index is rebound, then clears it so the animation runs
            // once.
            if (pendingAnimIndex != -1 && pendingAnimIndex == index) {
                pendingAnimIndex = -1;
                playBarAnim(barView);
            }
        }
    }
    
    private void selectItem(View v) {
        setItemSelected(v, true);
    }
    
    /**
     * Swaps the bar background and the count text color between the selected and normal resources.
     */
    private void setItemSelected(View v, boolean selected) {
        View barView = v.findViewById(R.id.v_poll_count_bar);
        TextView countView = (TextView) v.findViewById(R.id.tv_poll_count);
        
        if (selected) {
            barView.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_poll_bar_bg_selected));
            countView.setTextColor(getResources().getColor(R.color.detail_poll_bar_selected));
        } else {
            barView.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_poll_bar_bg));
            countView.setTextColor(getResources().getColor(R.color.detail_poll_bar));
        }
    }
    
    private void playBarAnim(View barView) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.news_detail_poll);
        anim.setInterpolator(new DecelerateInterpolator(2f));
        barView.startAnimation(anim);
    }
    
    /**
     * index is the clicked item's position, used directly as a position in barAnimators. The
     * bounds check skips the end step when no animator exists at that position.
     */
    private void playZoomAnim(View iconView ,final int index) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.news_detail_poll_zoom);
        anim.setInterpolator(new BounceInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {

                if (!modifySelect) {
                    if (barAnimators != null && index > -1 && index < barAnimators.size()) {
                            barAnimators.get(index).toggle();
                    }
                } else {
                    if (barAnimators != null && index > -1 && index < barAnimators.size()) {
                        barAnimators.get(index).start();
                        for (int i = 0; i < barAnimators.size(); i++) {
                            if (i != index) {
                                barAnimators.get(i).stop();
                            }
                        }
                    }
                }
            }
        });
        iconView.startAnimation(anim);
    }
    
    public void setOnPollViewClickListener(PollItemClickListener l) {
        this.clickListener = l;
    }
    
    /**
     * The new item is highlighted before the old one is cleared, so passing the same index twice
     * leaves that item unhighlighted. Only the upper bound is checked, so both indexes must be at
     * least 0.
     */
    public void setSelectedItemIndex(int newIndex, int oldIndex) {
        this.selectedIndex = newIndex;

        if (itemViews != null && newIndex < itemViews.size()) {
            selectItem(itemViews.get(newIndex));
        }
        
        if (itemViews != null && oldIndex < itemViews.size()) {
            setItemSelected(itemViews.get(oldIndex), false);
        }
    }
    
    public boolean isItemSelected(int index) {
        return selectedIndex != -1 && selectedIndex == index;
    }
    public int getSelectedItemIndex() {
        return selectedIndex;
    }
    /**
     * Highlights the new item without clearing any previously highlighted one.
     */
    public void setSelectedItemIndex(int newIndex) {
        this.selectedIndex = newIndex;
        if (itemViews != null && newIndex < itemViews.size()) {
            selectItem(itemViews.get(newIndex));
        }
    }
    
    /**
     * Clicks are ignored while no listener is set. The pending index is stored and the zoom
     * started before the listener is told, so a bind triggered from onItemClick already sees the
     * pending index.
     */
    @Override
    public void onClick(View v) {
        if (null != clickListener && itemViews.contains(v)) {
            View iconView = v.findViewById(R.id.iv_poll_icon);
            int index = itemViews.indexOf(v);
                pendingAnimIndex = index;
                if (iconView != null) {
                    playZoomAnim(iconView, index);
                }
                clickListener.onItemClick(v, index);
        }
    }
    
    static class PollItemHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView iconView;
        public View barView;
        public PollItemHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_poll_name);
            countView = (TextView) itemView.findViewById(R.id.tv_poll_count);
            iconView = (ImageView) itemView.findViewById(R.id.iv_poll_icon);
            barView = itemView.findViewById(R.id.v_poll_count_bar);
        }
    }

    public void setIsModifySelect(boolean isModify) {
        this.modifySelect = isModify;
    }

    public boolean isModifySelect() {
        return modifySelect;
    }
}
