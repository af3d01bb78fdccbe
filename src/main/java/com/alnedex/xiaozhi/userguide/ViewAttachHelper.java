/*
 * Static helpers for putting a view into a parent and taking it out again. Each one returns
 * without acting on a null view, and the add helpers also skip a view that already has a parent,
 * since the framework throws when a view with a parent is added again.
 */
package com.alnedex.xiaozhi.userguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 辅助attach/detach view
 */
public class ViewAttachHelper {
    // 添加子视图到Activity的DecorView中
    public static void attachToActivity(Activity activity, View view){

        // On Android the decor view of a window is a ViewGroup, so the cast holds, and a child
        // added here sits above all of the activity's own content.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();

        if (view != null && view.getParent() == null && viewGroup != null){
            // Match-parent size on both axes lets the added view cover the whole window.
            viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    // 添加子视图到指定的viewGroup 中
    public static void addToGroup(ViewGroup target, View view, ViewGroup.LayoutParams layoutParams){
        if (target == null || view == null || view.getParent() != null) return;

        target.addView(view, layoutParams);
    }
    // 从父窗口脱离
    public static void detachFromParent(View view){
        if (view == null) return;
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child, so any other kind of parent is left
        // untouched.
        if (parent != null && parent instanceof ViewGroup){
            ViewGroup vparent =  ((ViewGroup)parent);
            vparent.removeView(view);
        }
    }
}
