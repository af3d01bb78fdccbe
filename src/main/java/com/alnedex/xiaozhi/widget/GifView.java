/*
 * A layout that shows a GIF's thumbnail with a play button and loads the full GIF through Glide
 * when tapped, when a matching local broadcast arrives, or at once when initData asks for
 * auto-play. The loadState field (0 not loaded, 1 loading, 2 loaded) ties the paths together:
 * loadGif sets it to 1, the Glide listener moves it to 2 or back to 0, resetState returns it to 0,
 * and updateVisibility maps it onto the four child views. Progress percentages travel to the
 * progress bar as messages on a main-looper Handler. The broadcast receiver is registered on
 * attach and unregistered on detach.
 */
package com.alnedex.xiaozhi.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GifView extends RelativeLayout implements Handler.Callback, View.OnClickListener {

    /** 加载GIF的按钮 */
    private ImageView loadImageView;
    /** 加载GIF的进度条 */
    private CircularProgressBar progressBar;
    /** GIF缩略图 */
    private RatioImageView thumbImageView;
    /** GIF图 */
    private RatioImageView gifImageView;

    private Context context;
    /**
     * Set only when the context is an Activity; the receiver ignores broadcasts while this is null
     * or finishing.
     */
    private Activity activity;
    /**
     * Read by loadThumbnail; initData's parameter of the same name does not change it, and this
     * class never assigns it.
     */
    public boolean autoPlay = true;
    private FlowNewsinfo newsInfo;
    private Imgs imgs;

    private int loadState = 0;// 0-未加载， 1-加载中，2-加载完成
    /**
     * Highest percent already sent to the progress bar; a new value is posted only if it is
     * larger.
     */
    private int lastProgress = 0;
    /**
     * System.nanoTime of the last posted progress, used to space updates at least 50 ms apart.
     */
    private long lastProgressTime = 0;

    private BroadcastReceiver receiver;
    /**
     * Bound to the main looper with this view as callback, so handleMessage touches the progress
     * bar on the UI thread whichever thread posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private long loadStartTime = 0; // 开始加载GIF时间记录,用于埋点
    /**
     * Caps automatic retries after a failed load at one, and also blocks auto-play broadcasts once
     * a retry has happened; initData and resetState set it back to 0.
     */
    private int retryCount = 0;// 自动重试次数

    public GifView(Context context) {
        super(context);
        initView(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        // Passing this as root attaches the inflated children directly to the layout.
        View root = LayoutInflater.from(context).inflate(R.layout.news_detail_img_layout,
                this);
        loadImageView = (ImageView) root.findViewById(R.id.loadIV);
        progressBar = (CircularProgressBar) root.findViewById(R.id.loadingPB);
        thumbImageView = (RatioImageView) root.findViewById(R.id.thumbIV);
        gifImageView = (RatioImageView) root.findViewById(R.id.gifIV);

        loadImageView.setOnClickListener(this);
        thumbImageView.setOnClickListener(this);
        gifImageView.setOnClickListener(this);
        // Runs before any data is set, so newsInfo and imgs are null here and the thumbnail gets
        // the placeholder for id 0.
        loadThumbnail();
    }

    public void initData(FlowNewsinfo newsInfo, Imgs imgs, boolean autoPlay) {
        LogFactory.createLog().i("gif progress initData");
        this.newsInfo = newsInfo;
        this.imgs = imgs;
        // A new item starts with a fresh retry allowance.
        this.retryCount = 0;

        if (this.imgs != null && this.imgs.width > 0 && this.imgs.height > 0) {
            // Aspect ratio width over height; for example 400 by 300 gives 1.333, applied to both
            // image views so they reserve the same space. Skipped when either size is zero or
            // less.
            float ratio = (1.0f * this.imgs.width) / this.imgs.height;
            gifImageView.setRatio(ratio);
            thumbImageView.setRatio(ratio);
            LogFactory.createLog().i("GIF width = " + this.imgs.width + " & height = " + this.imgs.height);
        }

        this.lastProgress = 0;
        progressBar.setProgress(0f);

        // Auto-play loads thumbnail and GIF straight away; otherwise resetState clears any earlier
        // GIF and shows the thumbnail with the play button.
        if (autoPlay) {
            loadThumbnail();
            loadGif();
        } else {
            resetState();
        }
    }

    /**
     * 加载GIF缩略图
     */
    public void loadThumbnail() {
        int placeholderResId = 0;
        if (this.newsInfo != null) {
            // The news id, cast to int, selects the placeholder; with no newsInfo it stays 0.
            placeholderResId = (int) this.newsInfo.newsId;
        }
        if (this.autoPlay && this.imgs != null) {
            LogFactory.createLog().i("GIF surl : " + this.imgs.surl);
            // Prefers surl for the thumbnail; without it the full imgUrl is loaded with asBitmap,
            // so a still image is shown instead of an animation.
            if (!TextUtils.isEmpty(this.imgs.surl)) {
                Glide.with(context).load(this.imgs.surl)
                        .placeholder(GlideImageLoader.getPlaceholderColor(placeholderResId)).into(thumbImageView);
            } else {
                Glide.with(context).load(this.imgs.imgUrl).asBitmap()
                        .placeholder(GlideImageLoader.getPlaceholderColor(placeholderResId)).into(thumbImageView);
            }
        } else {
            thumbImageView.setImageResource(GlideImageLoader.getPlaceholderColor(placeholderResId));
        }
    }

    private void resetState() {
        // Guards against calls before the child views are bound.
        if (this.progressBar == null || this.loadImageView == null || this.gifImageView == null || this.thumbImageView == null) {
            return;
        }

        // Cancels any pending GIF request and frees the image, so a late result cannot flip the
        // view back to loaded.
        Glide.clear(gifImageView);
        progressBar.setProgress(0f);
        lastProgress = 0;
        retryCount = 0;
        loadState = 0;
        updateVisibility();
        loadThumbnail();
    }

    private void checkNetworkAndLoad() {
        // Without any network the load still goes ahead without asking; only a non-Wi-Fi
        // connection triggers the confirmation dialog.
        if (NetWorkUtil.isNetworkAvailable(context)) {
            if (NetWorkUtil.isWifiConnected(context)) {
                reportAndLoad();
            } else {
                // Skips the dialog if it was confirmed within 24 hours (86,400,000 ms); for
                // example a confirmation 10 hours ago gives 36,000,000 ms, below the limit, so the
                // GIF loads at once.
                if (Math.abs(SPUtils.getLong(context, "gif_dialog_time")
                        - System.currentTimeMillis()) < 24 * 60 * 60 * 1000) {
                    // 一天内提示过，不再提示
                    reportAndLoad();
                } else {
                    DialogHelper.createTwoButtonDialog(context, null,
                            context.getResources().getString(R.string.news_gif_dialog_content),
                            context.getResources().getString(R.string.cancel),
                            context.getResources().getString(R.string.got_it),
                            new DialogInterface.OnClickListener() {

                                // Cancel only closes the dialog; loadState stays 0 so the play
                                // button remains.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Stores the confirmation time so the dialog stays quiet for
                                    // the next day.
                                    SPUtils.putLong(context, "gif_dialog_time",
                                            System.currentTimeMillis());
                                    reportAndLoad();
                                }
                            });
                }
            }
        } else {
            reportAndLoad();
        }
    }

    private void reportAndLoad() {
        // Reports the click with tag "1" before every load started here; opening the large photo
        // reports tag "2".
        AnalyticsReporter.reportNewsClick(newsInfo, "1", null,null);
        loadGif();
    }

    private void loadGif() {
        // Quietly does nothing when views are unbound or there is no image URL, leaving loadState
        // unchanged.
        if (progressBar == null || loadImageView == null || gifImageView == null || thumbImageView == null
                || imgs == null || TextUtils.isEmpty(imgs.imgUrl)) {
            return;
        }
        // State 1 is set before the request so updateVisibility shows the progress bar, and
        // reportLoadTime(0) stamps the start time.
        loadState = 1;
        updateVisibility();
        reportLoadTime(0);

        Glide.with(context).load(imgs.imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {

                        // Retries once, and only on Wi-Fi; otherwise state returns to 0 so the
                        // user sees the play button again. Returning false lets Glide carry on
                        // with its own failure handling.
                        if (retryCount < 1 && NetWorkUtil.isNetworkAvailable(context)
                                && NetWorkUtil.isWifiConnected(context)) {
                            retryCount++;
                            loadGif();
                        } else {
                            loadState = 0;
                            updateVisibility();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // State 2 hides the thumbnail and progress bar and reportLoadTime(100)
                        // sends the elapsed time.
                        loadState = 2;
                        updateVisibility();
                        LogFactory.createLog("@@").i("gif加载完成  isFromMemoryCache=" + isFromMemoryCache + "    isFirstResource = " + isFirstResource);
                        reportLoadTime(100);
                        return false;
                    }

                    // Turns byte counts into a percent, for example 300,000 of 1,200,000 bytes
                    // gives 25.
                    public boolean a(String img_url, long contentLength, long readSoFar) {
                        // contentLength : total size
                        // readSoFar : bytes read so far
                        int percent = (int) ((readSoFar * 100) / contentLength);
                        LogFactory
                                .createLog()
                                .i("gif progress: contentLength: " + contentLength + ", readSoFar: " + readSoFar
                                        + ", img_url: " + img_url + "percent:" + percent);

                        // Posts only while loading, only when the percent rose, and only if
                        // 50,000,000 ns (50 ms) passed since the last post; a jump from 30 to 37
                        // after 60 ms is sent, one after 20 ms is dropped.
                        if (loadState == 1 && percent > lastProgress && lastProgressTime + 50000000L <= System.nanoTime()) {
                            handler.obtainMessage(100, Integer.valueOf(percent)).sendToTarget();
                            lastProgress = percent;
                            lastProgressTime = System.nanoTime();
                        } else {
                            LogFactory.createLog().i("Not need update progress !!!");
                        }
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).into(gifImageView);
    }

    /**
     * Only 0 (start) and 100 (finished) are passed in; 0 records the start, 100 or more reports
     * the duration.
     */
    private void reportLoadTime(int progress) {
        // 加载GIF开始或者加载完成时上报时间
        if (progress == 0) {
            loadStartTime = System.nanoTime();
            LogFactory.createLog("@@").i("gif开始加载    gifLoadStartTime=" + loadStartTime);
        } else if (progress >= 100) {
            long timeExpend = System.nanoTime() - loadStartTime;
            JSONObject object = new JSONObject();
            try {
                // Nanoseconds to whole milliseconds, for example 1,250,000,000 ns gives "1250".
                String time =  String.valueOf((long)(timeExpend / Math.pow(10, 6)));
                object.put("download_gif",time);
                object.put("content_id", newsInfo.contentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogFactory.createLog("@@").i("gif加载时长："+timeExpend/1000000);
            AnalyticsReporter.trackEventJson(getContext(),
                    "request_success_timeexpend", object );
        }
    }

    /**
     * State 1 leaves the thumbnail's visibility as it was, so it stays shown while the GIF loads.
     */
    private void updateVisibility() {
        switch (loadState) {
            case 0:// 未加载
                progressBar.setVisibility(GONE);
                loadImageView.setVisibility(VISIBLE);
                gifImageView.setVisibility(GONE);
                thumbImageView.setVisibility(VISIBLE);
                break;
            case 1:// 加载中
                loadImageView.setVisibility(GONE);
                gifImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 2:// 完成
                progressBar.setVisibility(GONE);
                loadImageView.setVisibility(GONE);
                gifImageView.setVisibility(VISIBLE);
                thumbImageView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Play button and thumbnail start a load only from state 0; the GIF opens the large photo
        // only when loaded.
        switch (v.getId()) {
            case R.id.loadIV:
            case R.id.thumbIV:
                if (loadState == 0) {
                    checkNetworkAndLoad();
                }
                break;
            case R.id.gifIV:
                if (loadState == 2 && newsInfo != null) {
                    DetailNavigator.openPhotoLarge(context, newsInfo, imgs);
                    AnalyticsReporter.reportNewsClick(newsInfo, "2", null,null);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int msgType = msg.what;
        boolean handled = false;
        switch (msgType) {
            // Message 100 carries the percent as an Integer; any other message is reported as
            // unhandled.
            case 100: {
                if (progressBar != null && msg.obj instanceof Integer) {
                    progressBar.postInvalidate();
                    progressBar.setProgress(((Integer) msg.obj).intValue());
                }
                handled = true;
                break;
            }
        }
        return handled;
    }

    public boolean isLoading() {
        return loadState == 1;
    }

    public boolean isLoaded() {
        return loadState == 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is created once and reused across attach and detach cycles, registering on
        // each attach after detach removed it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only broadcasts naming this item's content id are acted on.
                    String contentId = intent.getStringExtra("content_id");
                    if (TextUtils.isEmpty(contentId) || newsInfo == null
                            || !contentId.equals(newsInfo.contentId)) {
                        return;
                    }
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    String action = intent.getAction();
                    // Auto-play starts a load only when nothing is loading or loaded and no retry
                    // has happened; auto-stop resets a loading or loaded GIF back to the
                    // thumbnail.
                    if (retryCount < 1 && "action_auto_play".equals(action)) {
                        if (!isLoaded() && !isLoading()) {
                            reportAndLoad();
                        }
                    } else if ("action_auto_stop".equals(action)) {
                        if (isLoaded() || isLoading()) {
                            resetState();
                        }
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("action_auto_play");
        filter.addAction("action_auto_stop");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops queued progress messages so none reach the bar after detach.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
        super.onDetachedFromWindow();
    }

}
