package com.alnedex.xiaozhi.interest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 可点选的标签流布局，点击切换标签的选中状态并通知选中的位置
 */
public class CheckedFlowLayout extends FlowLayout {

    public interface OnSelectChangedListener {
        void onItemSelected(CheckedFlowLayout parent, int position, boolean selected);

        void onSelectionChanged(CheckedFlowLayout parent, Set<Integer> selections);
    }

    private final Set<Integer> selections = new HashSet<>();
    private OnSelectChangedListener listener;

    public CheckedFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public TextView addTag(String tagString) {
        TextView tagView = super.addTag(tagString);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild(v);
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                if (selected) {
                    selections.add(position);
                } else {
                    selections.remove(position);
                }
                if (listener != null) {
                    listener.onItemSelected(CheckedFlowLayout.this, position, selected);
                    listener.onSelectionChanged(CheckedFlowLayout.this, selections);
                }
            }
        });
        return tagView;
    }
}
