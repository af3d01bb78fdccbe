package com.alnedex.xiaozhi.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.mata.R;

/**
 * Load-more row: a loading animation or a line of text ("Load more", "No more"), or the list's
 * empty state (text with an icon above).
 */
public class IListViewFooter extends LinearLayout {

    private final ILoadingRelativeLayout loadingView;
    private final TextView textView;
    private final int padding;

    public IListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        loadingView = new ILoadingRelativeLayout(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff999999);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showNormal();
    }

    public void showLoading() {
        setText(null);
        loadingView.showLoading();
    }

    public void showNormal() {
        setText(getContext().getString(R.string.lib_ilistview_footer_normal));
    }

    public void showEmpty() {
        setText(getContext().getString(R.string.xlistview_footer_hint_all_no_click));
    }

    public void setText(CharSequence text) {
        loadingView.hideLoading();
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setText(text);
        textView.setVisibility(text == null ? GONE : VISIBLE);
        setPadding(0, padding, 0, padding);
    }

    /** The list's empty state: text with an icon (0 for none) above it. */
    public void showEmptyState(CharSequence text, int iconRes) {
        setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setPadding(0, padding * 8, 0, padding * 8);
    }

    /** Takes no room. */
    public void hideContent() {
        setText(null);
        setPadding(0, 0, 0, 0);
    }
}
