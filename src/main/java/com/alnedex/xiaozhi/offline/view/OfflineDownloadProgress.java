/*
 * Overlay showing a circular download percentage over a dimmed background, with a cancel button on
 * a bottom panel. initView inflates the layout and makes the dim layer swallow touches.
 * showWithAnimation resets progress, fades the dim layer to 0.3 alpha and slides the bottom panel
 * up over 300 ms; hideWithAnimation runs the reverse and sets the view GONE when the fade ends.
 * setProgress only moves the shown value forward until the next show.
 */
package com.alnedex.xiaozhi.offline.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;
import android.animation.AnimatorListenerAdapter;
import com.alnedex.xiaozhi.widget.CircularProgressBar;

public class OfflineDownloadProgress extends RelativeLayout {
    private View blackBg;
    private CircularProgressBar progressBar;
    private TextView progressText;
    private RelativeLayout bottomView;
    private TextView cancelButton;

    public interface CancelDownloadListener {
        public void applyTheme();
    }

    private int progress = 0;
    private OfflineDownloadProgress.CancelDownloadListener cancelListener;

    public OfflineDownloadProgress(Context context) {
        super(context);
        initView(context);
    }

    public OfflineDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = inflate(context, R.layout.offline_download_progress_view, this);

        blackBg = v.findViewById(R.id.black_bg);
        progressBar = (CircularProgressBar) v.findViewById(R.id.loading_cir_round);
        progressText = (TextView) v.findViewById(R.id.loading_cir_progress);
        bottomView = (RelativeLayout) v.findViewById(R.id.bottom_view);
        cancelButton = (TextView) v.findViewById(R.id.cancle_btn);

        // Returning true consumes every touch on the dim layer, so views beneath cannot be pressed
        // while the overlay is up.
        blackBg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setCancleDownloadOfflineListener(CancelDownloadListener listener) {
        // A null listener is ignored and leaves any earlier click handler in place; a click calls
        // applyTheme on the stored listener.
        if (listener != null) {
            this.cancelListener = listener;
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelListener.applyTheme();
                }
            });
        }
    }

    public void setProgress(int progress) {
        // Progress never goes back during one showing: 40 then 30 still shows 40%. Values are not
        // clamped, so 150 displays as 150%.
        this.progress = Math.max(progress, this.progress);
        progressBar.setProgress(this.progress);
        progressText.setText(this.progress + "%");
    }

    public void showWithAnimation() {
        // Resets the forward-only progress so a new download can start lower than the last one
        // ended.
        progress = 0;
        this.setVisibility(VISIBLE);

        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator = ObjectAnimator.ofFloat(blackBg, "alpha", 0, 0.3f );
        alphaAnimator.setDuration(300);
        alphaAnimator.start();

        ObjectAnimator traAnimator = new ObjectAnimator();
        // Starts the panel one panel height below its resting spot; before the first layout the
        // height is 0, so it appears without sliding.
        traAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0);
        traAnimator.setDuration(300);
        traAnimator.start();
    }

    public void hideWithAnimation() {
        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator = ObjectAnimator.ofFloat(blackBg, "alpha", 0.3f, 0);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();

        ObjectAnimator traAnimator = new ObjectAnimator();
        traAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", 0, bottomView.getHeight());
        traAnimator.setDuration(300);
        traAnimator.start();
        // The listener is added right after start, within the same call, and the 300 ms fade ends
        // after this; GONE is set once the fade completes, so the slide out stays visible while it
        // runs.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                OfflineDownloadProgress.this.setVisibility(View.GONE);
            }
        });
    }

}
