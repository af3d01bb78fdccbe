/*
 * Adapter for the user's own channel grid over a list owned by the caller. It appends channels
 * with an add animation, deletes the row marked by setRemovePosition, and reorders rows through
 * moveItem during a drag. getView inflates a new row on every call and styles it from
 * removePosition, addedPosition, dropPosition and the edit mode. notifyChangeListener forwards a
 * data change to the listener given at construction.
 */
package com.alnedex.xiaozhi.channel.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class ChannelDragAdapter extends BaseAdapter {
	private static class DragViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public ImageView deleteView;
		public ImageView tagView;
	}

    /**
     * Implemented by the hosting screen to react when the selected channels change.
     */
    public interface DataChangeListener{
        void onDataChanged();
    }
    private DataChangeListener changeListener;

    private Animation addAnimation;
	private Context context;
	private List<UserInterest> interests;
	public int removePosition = -1;
	public int addedPosition = -1;
	private boolean editMode = false;
	/**
	 * Target row of the last move; while not in edit mode, that row is hidden.
	 */
	private int dropPosition = -1;
	/**
	 * Set by moveItem and cleared by the first getView of the drop row, so its styling is applied
	 * once.
	 */
	private boolean pendingDrop = false;
	private boolean dataChanged = false;
	private List<UserInterest> emptyList = new ArrayList<>();
	private CommonLog log = LogFactory.createLog();

	public Object getItem(int position) {
        return getInterest(position);
    }

    public ChannelDragAdapter(Context context, List<UserInterest> items, DataChangeListener changeListener) {
		this.context = context;
		this.interests = items;
        this.changeListener = changeListener;
        addAnimation = AnimationUtils.loadAnimation(context, R.anim.channel_animation_add);
	}

	public int getCount() {
        return interests == null ? 0 : interests.size();
    }

	public UserInterest getInterest(int position) {
        return (interests == null || interests.size() == 0) ?
                null : interests.get(position);
    }

	public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each call builds a fresh row, so no state carries over between
        // rows.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item_4, null);
        DragViewHolder dragViewHolder = new DragViewHolder();
        dragViewHolder.iconView = (ImageView) view.findViewById(R.id.channel_icon_img);
        dragViewHolder.deleteView = (ImageView) view.findViewById(R.id.channel_delete_icon);
        dragViewHolder.nameView = (TextView) view.findViewById(R.id.channel_name);
        dragViewHolder.tagView = (ImageView)view.findViewById(R.id.channel_tag);


        UserInterest interest = getInterest(position);
        if (interest.flag == 1) {
            dragViewHolder.tagView.setImageResource(R.drawable.channel_new);
            dragViewHolder.tagView.setVisibility(View.VISIBLE) ;
        } else if (interest.flag == 2) {
            dragViewHolder.tagView.setImageResource(R.drawable.channel_dot);
            dragViewHolder.tagView.setVisibility(View.VISIBLE) ;
        } else
            dragViewHolder.tagView.setVisibility(View.GONE);

        GlideImageLoader.getInstance().loadImageNoLimit(context, dragViewHolder.iconView, interest.selectedIcon, R.drawable.channel_icon_default, null);

        dragViewHolder.nameView.setText(interest.name);

        // One-time styling of the row just dropped: its name is blanked and pendingDrop is reset.
        if (pendingDrop && (position == dropPosition) && !editMode) {
            dragViewHolder.nameView.setText("");
            dragViewHolder.nameView.setSelected(true);
            dragViewHolder.nameView.setEnabled(true);
            dragViewHolder.nameView.setBackgroundResource(R.color.transparent);
            dragViewHolder.deleteView.setVisibility(View.GONE);
			pendingDrop = false;
        }

        // Outside edit mode, the row at the drop target is hidden.
        if (position == dropPosition && !editMode) {
            view.setVisibility(View.GONE);
        }

        dragViewHolder.deleteView.setImageResource(R.drawable.channel_delete);
        // The delete icon is shown on each row here; only the row waiting for removal hides it
        // again below.
        dragViewHolder.deleteView.setVisibility(View.VISIBLE);

        if (removePosition == position) {
            dragViewHolder.deleteView.setVisibility(View.GONE);
            dragViewHolder.nameView.setVisibility(View.INVISIBLE);
        }

        // Reset inside getView, so the add animation plays on the first draw of the new row only.
        if (position == addedPosition) {
            addedPosition = -1;
            view.startAnimation(addAnimation);
        }
        return view;
    }

    public void addInterest(UserInterest interest) {
        interests.add(interest);
        dataChanged = true;
        // Appended at the end, so the animated row is the last index.
        addedPosition = interests.size() - 1;
        notifyDataSetChanged();
    }

    public void moveItem(int startPosition, int endPosition) {
		// Synchronized on the adapter so two moves cannot interleave their insert and remove on
		// the list.
		synchronized (this) {
			dropPosition = endPosition;
			UserInterest startInterest = getInterest(startPosition);
			log.d("startPostion=" + startPosition + ";endPosition="
					+ endPosition);
			// Insert first, then remove, with indices shifted to match. Example: [A, B, C, D]
			// moving 1 to 3 inserts at 4 giving [A, B, C, D, B], then removes index 1 to give [A,
			// C, D, B]. Moving 3 to 1 inserts at 1 giving [A, D, B, C, D], then removes index 4 to
			// give [A, D, B, C].
			if (startPosition < endPosition) {
				interests.add(endPosition + 1, startInterest);
				interests.remove(startPosition);
			} else {
				interests.add(endPosition, startInterest);
				interests.remove(startPosition + 1);
			}
			pendingDrop = true;
			dataChanged = true;
			notifyDataSetChanged();
		}
	}

	public void setDropPosition(int dropPosition) {
        this.dropPosition = dropPosition;
    }

	public void setRemovePosition(int removePosition) {
        // Only records the row; the grid is not redrawn until something calls
        // notifyDataSetChanged, and removeItem does the deletion.
        this.removePosition = removePosition;
    }

	public void removeItem() {
        // Example: with 5 items and removePosition 4, the last item is removed; with -1 or 5,
        // nothing changes except a log line.
        if (interests != null && removePosition >= 0 && removePosition < interests.size()) {
            interests.remove(removePosition);
            removePosition = -1;
            dataChanged = true;
            notifyDataSetChanged();
        } else {
            log.i("mList is null or remove_position is out of ");
        }
    }

	public void setEditMode(boolean mode) {
		// When true, getView no longer hides or restyles the drop row.
		editMode = mode;
	}

    public void notifyChangeListener() {
	    // Does nothing if no listener was supplied.
	    if(changeListener!= null){
	        changeListener.onDataChanged();
        }
    }
}
