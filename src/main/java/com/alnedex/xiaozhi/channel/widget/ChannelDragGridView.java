package com.alnedex.xiaozhi.channel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnedex.xiaozhi.channel.adapter.ChannelDragAdapter;

/**
 * 我的频道：长按拖动排序的网格。Sits in a ScrollView, so it measures all its rows.
 */
public class ChannelDragGridView extends GridView implements AdapterView.OnItemLongClickListener {
    // 跟随手指的拖动影像
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private int touchX, touchY, offsetX, offsetY;

    public ChannelDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelDragAdapter adapter = (ChannelDragAdapter) getAdapter();
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        dragPosition = position;
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        // 拖动中原位置的格子隐藏
        adapter.setEditMode(false);
        adapter.setDropPosition(position);
        adapter.notifyDataSetChanged();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        ChannelDragAdapter adapter = (ChannelDragAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition(touchX, touchY);
                if (target != INVALID_POSITION && target != dragPosition) {
                    adapter.moveItem(dragPosition, target);
                    dragPosition = target;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 放下：显示落点的格子，通知数据变化
                dragBitmap = null;
                dragPosition = INVALID_POSITION;
                adapter.setEditMode(true);
                adapter.notifyChangeListener();
                getParent().requestDisallowInterceptTouchEvent(false);
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
