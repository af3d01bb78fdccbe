package com.alnedex.xiaozhi.widget.floatingMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.mata.R;

/**
 * Floating share button; tapping it opens a column of share targets above it.
 */
public class FloatingMenuView extends FrameLayout {

    private static final int[] ITEMS = {R.drawable.share_fb, R.drawable.share_t, R.drawable.share_google_icon,
            R.drawable.share_w, R.drawable.share_more};

    private final LinearLayout menu;
    private FloatingMenuListener listener;

    public FloatingMenuView(Context context) {
        super(context);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setVisibility(GONE);
        for (int i = 0; i < ITEMS.length; i++) {
            final int position = i;
            ImageView item = new ImageView(context);
            item.setImageResource(ITEMS[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                    if (listener != null) {
                        listener.shareTo(position);
                    }
                }
            });
            menu.addView(item);
        }
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.share_more_icon);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setFloatingListener(FloatingMenuListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        boolean open = menu.getVisibility() != VISIBLE;
        menu.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onShareMenuAction(open ? 0 : 1);
        }
    }
}
