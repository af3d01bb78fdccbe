/*
 * Adapter for the recommended-channel grid over a list owned by the caller. New items go to the
 * front and play an add animation on their first draws. Removal takes two steps: setRemovePosition
 * hides that row's name at once, and removeItem later deletes the row and clears the mark. Views
 * are recycled through a holder kept as the view's tag.
 */
package com.alnedex.xiaozhi.channel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.List;

public class ChannelAddAdapter extends BaseAdapter {

	private List<UserInterest> interests;
	private Context context;
	private Animation addAnimation;
	/**
	 * -1 means no row is waiting for removal.
	 */
	public int removePosition = -1;
	/**
	 * -1 means no row should play the add animation.
	 */
	public int addedPosition = -1;
    private CommonLog log = LogFactory.createLog();
    private int titleColor = 0;

    public Object getItem(int position) {
        return getInterest(position);
    }

	public ChannelAddAdapter(Context context, List<UserInterest> items) {
		this.context = context;
		this.interests = items;
		addAnimation = AnimationUtils.loadAnimation(context, R.anim.channel_animation_add);
		addAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared only when the animation ends, so any redraw of the new row before then
                // starts the animation again.
                addedPosition = -1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Chosen once from night mode when the adapter is built; rows drawn later keep this color
        // even if the mode changes.
        titleColor = ContextCompat.getColor(this.context, XZAplication.getInstance().nightMode ? R.color.pop_comment_right_title_alph : R.color.news_detail_assist);
	}

	public int getCount() {
        return interests == null ? 0 : interests.size();
    }

	public UserInterest getInterest(int position) {
        // Returns null for a null or empty list; otherwise the list's own get handles the
        // position.
        return (interests == null || interests.size() == 0) ?
                null : interests.get(position);
    }

	public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        AddViewHolder addViewHolder;
        // Inflates a row only when there is no recycled view; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_item_4, null);
            addViewHolder = new AddViewHolder();
            addViewHolder.iconView = (ImageView) convertView.findViewById(R.id.channel_icon_img);
            addViewHolder.addView = (ImageView) convertView.findViewById(R.id.channel_delete_icon);
            // The delete-icon slot of the shared layout is reused as an add button in this grid.
            addViewHolder.addView.setImageResource(R.drawable.channel_add);
            addViewHolder.addView.setVisibility(View.VISIBLE);
            addViewHolder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
            addViewHolder.tagView = (ImageView)convertView.findViewById(R.id.channel_tag);
            convertView.setTag(addViewHolder);
        } else {
            addViewHolder = (AddViewHolder) convertView.getTag();
        }
        UserInterest interest = getInterest(position);

        GlideImageLoader.getInstance().loadImageNoLimit(context, addViewHolder.iconView, interest.unselectedIcon, R.drawable.channel_icon_default, null);
        addViewHolder.nameView.setText(interest.name);
        addViewHolder.nameView.setTextColor(titleColor);
        addViewHolder.nameView.setVisibility(View.VISIBLE);
        // 频道新红点显示
        if (interest.flag == 1) {
            addViewHolder.tagView.setImageResource(R.drawable.channel_new);
            addViewHolder.tagView.setVisibility(View.VISIBLE);
        } else if (interest.flag == 2) {
            addViewHolder.tagView.setImageResource(R.drawable.channel_dot);
            addViewHolder.tagView.setVisibility(View.VISIBLE);
        } else{
            addViewHolder.tagView.setVisibility(View.GONE);
        }
        // Hides the name of the row that is animating out; the row stays until removeItem runs.
        if (removePosition == position) {
            addViewHolder.nameView.setVisibility(View.INVISIBLE);
        }
        if (position == addedPosition) {
            convertView.startAnimation(addAnimation);
        }
        return convertView;
    }

	public void addInterest(UserInterest interest) {
		// Inserted at index 0, so addedPosition is 0 and the new channel is drawn first.
		interests.add(0, interest);
		addedPosition = 0;
        notifyDataSetChanged();
	}

	public void setRemovePosition(int removePosition) {
		this.removePosition = removePosition;
		notifyDataSetChanged();
	}

	public void removeItem() {
        // Example: with 5 items and removePosition 2, item 2 is removed and the mark resets to -1;
        // with removePosition -1 or 5, only a log line is written.
        if (interests != null && removePosition >= 0 && removePosition < interests.size()) {
            interests.remove(removePosition);
            removePosition = -1;
            notifyDataSetChanged();
        } else {
            this.log.i("mList is null or remove_position is out of ");
        }
    }
    private static class AddViewHolder {
        public ImageView iconView;
        public ImageView addView;
        public ImageView tagView;
        public TextView nameView;
    }

}
