/*
 * Lists feedback reasons as checkable rows in a ListView and collects what the user picked. The
 * constructor wraps each config item in a FeedbackItem with its remark cleared. getView reuses
 * rows through a tag keyed by the layout id, and bindItem fills them. Tapping a title toggles the
 * item, updates checkedItems and the outside listener, and refreshes the list, which shows or
 * hides the remark line; tapping a remark opens a dialog whose submitted text is written back to
 * the config item. getCheckedItems returns the chosen config items.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigFeedBack;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.ui.view.CommentReplyDialog;

import java.util.ArrayList;
import java.util.HashSet;

public class FeedbackAdapter extends BaseAdapter{
    
    /**
     * Holds the most recently opened remark dialog; each remark tap replaces it.
     */
    public CommentReplyDialog replyDialog = null;
    
    public CommentReplyDialog.CommentReplyDialogBuilder replyDialogBuilder;
    
    public ArrayList<FeedbackItem> items;
    
    /**
     * FeedbackItem does not override equals or hashCode, so membership is by instance, and
     * iteration order does not follow the list order.
     */
    public HashSet<FeedbackItem> checkedItems; 
    
    private CommonLog logger;
    
    private LayoutInflater inflater;

    /**
     * Told of every toggle with a null button and only the new state.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    
    private Activity activity;
    
    public FeedbackAdapter(Activity activity,
                    ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList,
                    LayoutInflater inflater,
                    CompoundButton.OnCheckedChangeListener listener) {

        if (null == feedBackCfgItemList && feedBackCfgItemList.size() == 0) {
            logger.d("NewsDetailFeedbackAdapter() - feedBackCfgItemList is null!");
            return;
        }
        
        this.items = wrapItems(feedBackCfgItemList);
        this.checkedItems = new HashSet<FeedbackAdapter.FeedbackItem>(items.size());
        this.inflater = inflater;
        this.checkListener = listener;
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        FeedbackViewHolder holder = null;
        
        if (convertView == null) {
            view = inflater.inflate(R.layout.news_detail_feedback_item, null);
            holder = new FeedbackViewHolder();
            holder.view = view;
            holder.titleView = (CheckedTextView) view.findViewById(R.id.tv_feedback_item_title);
            holder.remarkView = (TextView) view.findViewById(R.id.feedback_remark_text_view);
            convertView = view;
            // The holder is stored under the layout resource id as its key, and getView reads it
            // back with the same key when a row is reused.
            convertView.setTag(R.layout.news_detail_feedback_item, holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag(R.layout.news_detail_feedback_item);
        }
        
        bindItem(holder, items.get(position));

        return convertView;
    }

    public class FeedbackViewHolder {
        public View view;

        public CheckedTextView titleView;

        public TextView remarkView;
    }

    public void bindItem(final FeedbackViewHolder holder, final FeedbackItem item) {
        holder.titleView.setText(item.getFeedbackItem().name);
        holder.titleView.setChecked(item.isChecked());

        // Only these items carry an editable remark below the title.
        if (item.feedbackItem.id == 9
                        || item.feedbackItem.id == 209
                        || item.feedbackItem.id == 10
                        || item.feedbackItem.id == 210) {
            // Night mode only affects the remark text color further down.
            boolean nightMode = XZAplication.getInstance().nightMode;
            int px;
            if (item.feedbackItem.id == 9
                            || item.feedbackItem.id == 209){
                px = 100;
                if (item.feedbackItem.remark == null || item.feedbackItem.remark.isEmpty()) {
                    holder.remarkView.setText(activity.getResources()
                                    .getText(R.string.news_detail_feedback_problems));
                }else{
                    holder.remarkView.setText(item.feedbackItem.remark);
                }
            } else {
                px = 36;
                if (item.feedbackItem.remark == null || item.feedbackItem.remark.isEmpty()) {
                    holder.remarkView.setText(activity.getResources()
                                    .getText(R.string.news_detail_feedback_copyright));//设个默认msg
                }else{
                    holder.remarkView.setText(item.feedbackItem.remark);
                }
            }

            int height = (int) ScreenUtils.dp2Px(XZAplication.getInstance()
                            .getBaseContext(), px);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.remarkView
                            .getLayoutParams();
            lp.height = height;
            holder.remarkView.setLayoutParams(lp);

            // The remark line appears only for checked items; a toggle calls notifyDataSetChanged,
            // so the row is rebound and this check runs again.
            if (item.isChecked()) {
                holder.remarkView.setVisibility(View.VISIBLE);
            } else {
                holder.remarkView.setVisibility(View.GONE);
            }

            holder.remarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReplyDialog(item);
                }
            });

            //设置hint的字体颜色; 
            if(TextUtils.isEmpty(item.feedbackItem.remark)){
                // An empty remark means the hint is showing, so it gets the assist color, while a
                // typed remark gets the normal detail text color; each has its own night variant.
                if (nightMode) {
                    holder.remarkView.setTextColor(activity.getResources().getColor(R.color.common_text_assist_color_night));
                } else {
                    holder.remarkView.setTextColor(activity.getResources().getColor(R.color.common_text_assist_color));
                }
            }else{
                if(nightMode){
                    holder.remarkView.setTextColor(activity.getResources().getColor(R.color.news_detail_text_night));
                }else{
                    holder.remarkView.setTextColor(activity.getResources().getColor(R.color.news_detail_text));
                }
            }
            
        } else {
            // Other ids never show a remark line, and hiding it here also clears it on recycled
            // rows that showed one.
            holder.remarkView.setVisibility(View.GONE);
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is computed from the item rather than from the view, so a recycled
                // view with a stale check state cannot invert the toggle.
                holder.titleView.setChecked(!item.isChecked());
                setItemChecked(item, holder.titleView.isChecked());
            }
        });
    }
    
    /**
     * Keeps the item flag and checkedItems in step, then rebinds every row so the remark lines
     * follow the new state.
     */
    private void setItemChecked(FeedbackItem item, boolean isChecked) {
        item.setChecked(isChecked);
        if (isChecked) {
            this.checkedItems.add(item);
        } else {
            this.checkedItems.remove(item);
        }
        
        if (this.checkListener != null) {
            this.checkListener.onCheckedChanged(null, isChecked);
        }
        this.notifyDataSetChanged();
    }
    
    public ArrayList<FeedbackItem> wrapItems(ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList) {
        ArrayList<FeedbackAdapter.FeedbackItem> list = null;
        
        // A null list yields an empty list.
        if (null == feedBackCfgItemList) {
            list = new ArrayList<FeedbackAdapter.FeedbackItem>();
        } else {
            list = new ArrayList<FeedbackAdapter.FeedbackItem>(feedBackCfgItemList.size());
            for (ConfigFeedBack.FeedBackCfgItem item: feedBackCfgItemList) {
                // Each incoming config item has its remark cleared in place, so a remark left on
                // the same objects from earlier use does not carry over.
                item.remark = "";
                list.add(new FeedbackItem(item));
            }
        }
        
        return list;
    }
    
    /**
     * Only items still flagged as checked are copied, in the set's iteration order.
     */
    public ArrayList<ConfigFeedBack.FeedBackCfgItem> getCheckedItems() {
        ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItems = new ArrayList<ConfigFeedBack.FeedBackCfgItem>(checkedItems.size());
        ConfigFeedBack.FeedBackCfgItem feedbackItem;
        for (FeedbackItem item: checkedItems) {
            if (item.isChecked()) {
                feedbackItem = item.feedbackItem;
                feedBackCfgItems.add(feedbackItem);
            }
        }
        
        return feedBackCfgItems;
    }
    
    public class FeedbackItem {
        private ConfigFeedBack.FeedBackCfgItem feedbackItem;

        private boolean checked;

        public FeedbackItem(ConfigFeedBack.FeedBackCfgItem feedbackItem) {
            super();
            this.feedbackItem = feedbackItem;
        }

        public ConfigFeedBack.FeedBackCfgItem getFeedbackItem() {
            return feedbackItem;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }

    private void showReplyDialog(final FeedbackItem item) {
        
        int dpHeight;
        String hint;

        if (item.feedbackItem.id == 9
                        || item.feedbackItem.id == 209){
            dpHeight = 800;
            hint = (String) activity.getResources()
                            .getText(R.string.news_detail_feedback_problems);
        } else {
            dpHeight = 50;
            hint = (String) activity.getResources()
                            .getText(R.string.news_detail_feedback_copyright);
        }

        CommentReplyDialog.CommentReplyDialogBuilder.OnSubmitListener onSubmitListener = new CommentReplyDialog.CommentReplyDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String editResult) { 
                
                // Submitting stores the text on the config item and rebinds the rows, so the
                // remark line shows the text in the normal color.
                item.feedbackItem.remark = editResult;
                //notifySetChange
                notifyDataSetChanged();
            }
        };

        replyDialogBuilder = new CommentReplyDialog.CommentReplyDialogBuilder(activity,
                        item.feedbackItem.remark,
                        hint,
                        dpHeight,
                        onSubmitListener);
        replyDialog = replyDialogBuilder.build(null);
        // When the builder returns no dialog, nothing is shown.
        if (replyDialog == null)
            return;

        // Cancelling the dialog hides the keyboard that was opened after showing it.
        replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                replyDialogBuilder.hideKeyboard();
            }
        });
        replyDialog.show();
        // The keyboard is requested only after the dialog is shown.
        replyDialogBuilder.showKeyboard();
    }

}
