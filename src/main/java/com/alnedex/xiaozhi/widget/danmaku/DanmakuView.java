package com.alnedex.xiaozhi.widget.danmaku;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bubble of one danmaku: the comment text (tap to reply) and a heart (tap to like).
 */
public class DanmakuView extends LinearLayout {

    public final Danmaku data;
    final TextView textView;
    final TextView heartView;

    public DanmakuView(Context context, Danmaku data) {
        super(context);
        this.data = data;
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(padding * 3);
        setBackgroundDrawable(background);
        textView = new TextView(context);
        textView.setTextColor(0xffffffff);
        textView.setSingleLine();
        textView.setText(data.getContent());
        addView(textView);
        heartView = new TextView(context);
        heartView.setText("\u2665");
        heartView.setPadding(padding, 0, 0, 0);
        heartView.setTextColor(data.isLiked() ? 0xffE8412C : 0xffffffff);
        addView(heartView);
    }

    /** Marks the comment as liked, with a short pulse of the heart. */
    public void showLiked() {
        data.comment.isLiked = true;
        heartView.setTextColor(0xffE8412C);
        heartView.setScaleX(1.6f);
        heartView.setScaleY(1.6f);
        heartView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
