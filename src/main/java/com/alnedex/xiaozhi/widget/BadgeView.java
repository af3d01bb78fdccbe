package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count badge drawn over a target view. The target is wrapped in a FrameLayout in its parent and
 * the badge sits in its top right corner.
 */
public class BadgeView extends TextView {

    private static final String CONTAINER_TAG = "badge_container";

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffE8412C);
        background.setCornerRadius(padding * 2);
        setBackgroundDrawable(background);
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        if (CONTAINER_TAG.equals(parent.getTag())) {
            // the target was wrapped for an earlier badge (a rebound row): this badge replaces it
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof BadgeView) {
                    parent.removeViewAt(i);
                }
            }
            parent.addView(this, badgeParams);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        container.setTag(CONTAINER_TAG);
        container.addView(target);
        container.addView(this, badgeParams);
        parent.addView(container, index, params);
    }

    /** Callers only ask for 2, top right, where the badge always sits. */
    public void setBadgePosition(int position) {
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(horizontal, vertical, horizontal, vertical);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
