/*
 * Draws the header bar of a comics detail page: back, collection and share image buttons over a
 * background whose alpha callers can set. initViews finds the views when the header is
 * constructed, so every setter relies on that lookup. setComicsHeaderClickListener gives all three
 * buttons one debounced listener that forwards taps to a ComicsHeaderListener, and setCollected
 * switches the collection icon.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alnedex.mata.R;

public class NewsDetailComicsHeader extends RelativeLayout {
    private RelativeLayout background;
    private ImageButton leftButton;
    private ComicsHeaderListener clickListener;

    /**
     * Alpha uses View.setAlpha's range, from 0 (transparent) to 1 (opaque). Only the background
     * view changes, not the buttons.
     */
    public void setBackgroundAlpha(float alpha) {
        background.setAlpha(alpha);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    private ImageButton collectionButton;

    public void setCollectionButtonClickListener(OnClickListener listener) {
        collectionButton.setOnClickListener(listener);
    }

    private ImageButton shareButton;

    public void setShareButtonClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public NewsDetailComicsHeader(Context context) {
        super(context);
        initViews(context);
    }

    public NewsDetailComicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = inflate(context, R.layout.news_detail_comics_header, this);
        leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);
        collectionButton = (ImageButton) rootView.findViewById(R.id.collection_btn);
        shareButton = (ImageButton) rootView.findViewById(R.id.share_btn);
        background = (RelativeLayout) rootView.findViewById(R.id.background);
    }

    public void setComicsHeaderClickListener(ComicsHeaderListener l) {
        // A null listener is ignored, so the buttons keep whatever listeners they had.
        if (l != null) {
            clickListener = l;
            OnClickListener listener = new OnClickListener() {
                // One timestamp is shared by all three buttons, so a tap within 500 ms of the last
                // accepted tap on any button is dropped. Example: back at t=1000, share at 1300 is
                // ignored, share at 1500 goes through. Math.abs also lets a tap through after the
                // clock moves back by 500 ms or more.
                long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (Math.abs(currentTimeMillis - lastClickTime) >= 500) {
                        lastClickTime = currentTimeMillis;
                        switch (v.getId()) {
                            case R.id.left_btn:
                                if (clickListener != null) {
                                    clickListener.onLeftClick(v);
                                }
                                break;
                            case R.id.share_btn:
                                if (clickListener != null) {
                                    clickListener.onShareClick(v);
                                }
                                break;
                            case R.id.collection_btn:
                                if (clickListener != null) {
                                    clickListener.onCollectionClick(v);
                                }
                                break;

                        }

                    }
                }
            };
            // These setters replace any listener given earlier through setLeftButtonClickListener
            // and the other two setters.
            setLeftButtonClickListener(listener);
            setCollectionButtonClickListener(listener);
            setShareButtonClickListener(listener);
        }

    }

    /**
     * Callbacks for the three header buttons. Each is called only for a tap that passes the 500 ms
     * debounce.
     */
    public interface ComicsHeaderListener {
        void onLeftClick(View v);

        void onCollectionClick(View v);

        void onShareClick(View v);
    }

    public void setCollected(Boolean isCollect) {
        // true shows the collected icon and false shows the other drawable.
        if (isCollect == true) {
            collectionButton.setImageResource(R.drawable.header_comics_colloction_p);
        } else {
            collectionButton.setImageResource(R.drawable.header_comics_colloction_n);
        }
    }
}
