/*
 * Base list adapter that owns a list of SelectableItem and an edit-mode flag, and draws each row's
 * selection marker for subclasses. Subclasses override getView and call bindSelectState for each
 * row. setEditMode shows or hides the markers by redrawing the list, and leaving edit mode also
 * clears every item's selected flag.
 */
package com.alnedex.xiaozhi.user.biz.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.user.biz.b.SelectionListener;
import com.alnedex.xiaozhi.user.biz.model.SelectableItem;

import java.util.ArrayList;

public class SelectableAdapter extends BaseAdapter {


    protected CommonLog log = LogFactory.createLog();
    protected ArrayList<SelectableItem> items = null;
    private boolean editMode = false;
    private SelectionListener listener = null;
    /**
     * Read only in bindSelectState; its application context is cast to XZAplication to read the
     * night-mode flag.
     */
    public  Context context;


    public SelectableAdapter(ArrayList<SelectableItem> items, SelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        // Leaving edit mode drops every selection, so re-entering starts empty. The list must be
        // non-null at this point.
        if (!editMode) {
            for (SelectableItem item : items) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // A missing list or an out-of-range position yields null rather than an exception.
        // getItemId likewise returns 0, which is also the id of position 0.
        return (items != null && i >= 0 && i < items.size()) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return (items != null && i >= 0 && i < items.size()) ? i : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Returns the passed view unchanged; subclasses supply the real row building.
        return view;
    }

    /**
     * The marker shows only in edit mode, and its icon reflects the item's selected flag. When
     * context is set, night mode draws it at half opacity.
     */
    protected void bindSelectState(ImageView selectView, SelectableItem item) {
        if (editMode) {

            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }

        if (item.isSelected()) {
            selectView.setImageResource(R.drawable.user_center_select_h);
        } else {
            selectView.setImageResource(R.drawable.user_center_select_n);
        }

        if (context!=null){
            float a = ((XZAplication) context.getApplicationContext()).nightMode?0.5f:1.0f;
            selectView.setAlpha(a);
        }
    }
}
