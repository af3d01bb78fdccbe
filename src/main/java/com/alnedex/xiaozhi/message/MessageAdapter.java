package com.alnedex.xiaozhi.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.message.comment.CommentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表：图标（已读为灰色）、消息文字、时间
 */
public class MessageAdapter extends BaseAdapter {

    private static class ViewHolder {
        ImageView iconView;
        TextView textView;
        TextView timeView;
    }

    private final Context context;
    private List<CommentListItem> data = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept, not copied, so the caller changes it and calls notifyDataSetChanged.
     */
    public void setData(List<CommentListItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public CommentListItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.message_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.message_text);
            holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentListItem item = getItem(position);
        holder.iconView.setImageResource(item.getIconRes());
        holder.textView.setText(item.getDisplayText(context));
        holder.timeView.setText(item.getTimeText(context));
        return convertView;
    }
}
