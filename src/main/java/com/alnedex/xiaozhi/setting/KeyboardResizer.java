/*
 * Keeps the activity's root content view sized to the visible window area while the soft keyboard
 * is up. attach builds an instance that hooks a global layout listener on the first child of
 * android.R.id.content. Each layout pass measures the visible frame and, only when it changed,
 * rewrites that child's layout height and requests layout.
 */
package com.alnedex.xiaozhi.setting;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alnedex.xiaozhi.application.StatusBarHelper;

/**
 * 解决  虚拟键盘 弹出时候的输入框 显示或者被遮挡 的问题
 *
 */
public class KeyboardResizer {
    /**
     * Nothing is returned; the instance stays alive through the listener it registers.
     */
    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int contentHeight;
            // 被遮挡的高度超过总高度1/4时，我们认为键盘弹出了。
            if (totalHeight - visibleHeight > totalHeight / 4) {
                // Example: root 1920 px, visible 1000 px hides 920 > 480, so content gets 1000 px;
                // with nothing hidden it gets 1920 minus the status bar height.
                contentHeight = totalHeight - (totalHeight - visibleHeight);
            } else {
                int statusBarHeight = StatusBarHelper.getStatusBarHeight(contentView.getContext());
                contentHeight = totalHeight - statusBarHeight;
            }
            contentParams.height = contentHeight;
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect visibleBounds = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleBounds);
        return visibleBounds.bottom - visibleBounds.top;
    }
}
