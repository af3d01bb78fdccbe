/*
 * Shows one news image full-screen with pinch zoom, and lets the user save it, share the news
 * item, or toggle the item's favourite state. onCreate reads the news item and the chosen image
 * from the launching intent, then Glide loads the image into the zoomable view. Glide's success
 * callback sets imageLoaded, and savePhoto does nothing until it is set. Collect and uncollect
 * change the shared FlowNewsinfo before calling the server, so the icon and toast update at once
 * whatever the network result. Saving runs on a worker thread that reports back through
 * saveHandler, which onDestroy clears.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.common.PermissionUtils;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.presenter.CollectAnimator;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片页面
 */
public class PhotoLargeActivity extends BaseActivity implements View.OnClickListener,
        PermissionUtils.PermissionResultCallback {
    private ProgressBar progressBar;
    private ImageView defaultImage;
    private PhotoView photoView;
    private ImageView downloadView;
    private ImageView shareView;
    private ImageView collectionView;
    /**
     * Self-reference that onDestroy clears; the save thread checks it so it posts no result after
     * the screen is gone.
     */
    private Activity activity;

    private Imgs imgs;
    /**
     * Set only by Glide's success callback, so a failed or pending load leaves it false and save
     * taps are ignored.
     */
    private boolean imageLoaded = false;
    /**
     * Stops a second save thread from starting while one runs; it is set before the thread starts
     * and cleared at the end of run.
     */
    private boolean saving = false;
    private FlowNewsinfo newsInfo = null;
    private NewsDetailInfo newsDetailInfo = null;
    private boolean flag = false;

    /**
     * Used here only to play the icon animation when the collection icon is tapped.
     */
    private CollectAnimator presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_large_activity);

        activity = this;
        //通过intent传入当前展示图片和图片列表
        newsInfo = getIntent().getParcelableExtra("extra_info");
        // There is nothing to show without a news item that has at least one image, so the screen
        // closes before any view is touched. The return keeps the rest of onCreate from running
        // with a null newsInfo.
        if (newsInfo == null || newsInfo.listImages == null || newsInfo.listImages.size() == 0) {
            finish();
            return;
        }
        imgs = getIntent().getParcelableExtra("extra_url");
        // When no image is passed explicitly, the first image in the list is used; the check above
        // guarantees the list is not empty.
        if (imgs == null) {
            imgs = newsInfo.listImages.get(0);
        }
        LogFactory.createLog().i("showImageUrl : " + imgs);

        presenter = new CollectAnimator(this);
        // Views must be found before loadImage uses photoView and the collection icon, and the
        // listeners attach to those same views.
        initViews();
        loadImage();
        initListeners();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.downLoadProgress);
        defaultImage = (ImageView) findViewById(R.id.image_default);
        photoView = (PhotoView) findViewById(R.id.pv_large);
        downloadView = (ImageView) findViewById(R.id.photos_down_iv);
        shareView = (ImageView) findViewById(R.id.photos_share_iv);
        collectionView = (ImageView) findViewById(R.id.photos_collection_iv);
    }

    private void loadImage() {
        // For this scenario value the spinner and placeholder are hidden at once instead of
        // waiting for Glide's callback.
        if ("0x010126".equalsIgnoreCase(newsInfo.scenario)) {
            hideLoading();
        }

        Glide.with(this)
                .load(imgs.imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // On failure the error drawable is shown centred without upscaling, and
                        // imageLoaded stays false so saving stays disabled.
                        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        hideLoading();
                        // Returning false lets Glide go on and set the error drawable given below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable o, String s, Target<GlideDrawable> target,
                            boolean b, boolean b1) {
                        imageLoaded = true;
                        hideLoading();
                        // Returning false lets Glide still put the drawable into photoView.
                        return false;
                    }
                })
                .error(R.drawable.photo_load_fail)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(photoView);

        // Sets the starting icon from the collected state carried in the intent's news item.
        updateCollectionIcon();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        defaultImage.setVisibility(View.GONE);
    }

    private void initListeners() {
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            public void onOutsidePhotoTap() {
            }

            @Override
            public void onPhotoTap(View view, float v, float v1) {
                exitWithAnimation();
            }
        });
        downloadView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
    }

    /**
     * Handles taps on the collection icon. It plays the animation, then flips the item's collected
     * state. Analytics are sent only when the item is being added to favourites.
     */
    public void applyTheme() {
        presenter.playCollectAnimation(collectionView);
        if (newsInfo != null) {
            if (newsInfo.isCollected()) {
                uncollectNews(newsInfo);
            } else {
                collectNews(newsInfo);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content_id", newsInfo.contentId);
                    jsonObject.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
                    jsonObject.put("from", "img_addtofav");
                    // A null or empty scenario is reported as "0", so the field is always present.
                    if (newsInfo.scenario != null && !newsInfo.scenario.isEmpty()) {
                        jsonObject.put("scenario", newsInfo.scenario);
                    } else {
                        jsonObject.put("scenario", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsReporter.trackEventJson(this, "article_addtofav", jsonObject);

            }
        }
    }

    public void uncollectNews(final FlowNewsinfo newsinfo) {
        if (newsinfo != null && !StringUtils.isEmpty(newsinfo.contentId)) {
            // Local state, toast and broadcast change before the request, so the UI already shows
            // "uncollected" even if the cancel request fails.
            setCollected(newsinfo, false);

            final String contentId = newsinfo.contentId;
            NewsApi.cancelCollect(newsinfo.contentId, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onFailed(int error_code, JSONObject errors, String msg) {
                    // On a failed cancel, the id is passed to
                    // ResubmitCache.clearCollectedNewsFiles; the local state stays uncollected.
                    ResubmitCache.clearCollectedNewsFiles(contentId);
                }
            });
        }
    }

    public void collectNews(final FlowNewsinfo newsinfo) {
        if (newsinfo != null && !StringUtils.isEmpty(newsinfo.contentId)) {
            setCollected(newsinfo, true);
            NewsApi.collect(newsinfo.contentId, new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onFailed(int error_code, JSONObject errors, String msg) {
                    // On a failed collect, the whole item is handed to
                    // ResubmitCache.saveCollectedNews; the local state stays collected.
                    ResubmitCache.saveCollectedNews(newsinfo);
                }
            });
        }
    }

    /**
     * Shared by collect and uncollect. It changes the given item, shows the matching toast,
     * announces the new state through ActionNotifier, and redraws the icon. The icon reads
     * this.newsInfo, so it matches the change only when the argument is that same object, as it is
     * for the caller applyTheme.
     */
    private void setCollected(FlowNewsinfo newsinfo, boolean collected) {
        newsinfo.setCollected(collected);
        ToastUtils.showShort(
                getApplicationContext(),
                getResources().getString(collected ? R.string.collection_succeed
                        : R.string.uncollection_succeed));
        ActionNotifier.notifyCollect(newsinfo.contentId, collected);
        updateCollectionIcon();
    }

    private void updateCollectionIcon() {
        if (collectionView != null) {
            if (newsInfo.isCollected()) {
                collectionView.setImageResource(R.drawable.news_detail_collection_icon_pressed);
            } else {
                collectionView.setImageResource(R.drawable.photos_collection_normal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photos_down_iv:
                downloadPhoto();
                break;
            case R.id.photos_share_iv:
                sharePhoto();
                break;
            case R.id.photos_collection_iv:
                applyTheme();
                break;
            default:
                break;
        }
    }

    private void exitWithAnimation() {
        // finish comes first so that the close animation pair applies to this exit.
        finish();
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }

    private void downloadPhoto() {
        // Saving needs permission to write to external storage. If it is missing, the request's
        // outcome arrives in onPermissionResult, which retries savePhoto when the permission is
        // granted.
        if (PermissionUtils.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            savePhoto();
        } else {
            PermissionUtils.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Created on the main thread during field initialisation, so the toasts run on the UI thread.
     * The save thread sends 100 after a successful save and 101 after a failed one.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_success));
                    break;

                case 101:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_fail));
                    break;
            }
        }

        ;
    };

    public void savePhoto() {
        if (!saving && imageLoaded) {  // 如果图片已经正在保存中, 或者图片需要重新加载
            String name = "";
            if ("gif".equalsIgnoreCase(imgs.format)) {
                name = ".gif";
            } else {
                name = ".png";
            }
            // The file name joins the content id and the URL's hash code, so the same image of the
            // same article always maps to one name. For example, id "abc" with a gif gives
            // "abc_<hash>.gif", and the hash may be negative. An existing name shows the
            // already-saved toast instead of downloading again.
            final String filePath = newsInfo.contentId + "_" + imgs.imgUrl.hashCode() + name;
            boolean hasSave = ImageUtils.checkFileIsExits(PhotoLargeActivity.this, filePath);
            if (!hasSave) {
                saving = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // ImageUtils.saveFile is given the URL and the target name and runs on
                        // this worker thread, off the UI thread.
                        boolean success = ImageUtils.saveFile(PhotoLargeActivity.this.getApplicationContext(),
                                imgs.imgUrl, filePath);
                        if (success) {
                            // No toast is posted once the activity is finishing or destroyed.
                            if (isActivityGone()) return;
                            saveHandler.sendEmptyMessage(100);
                        } else {
                            if (isActivityGone()) return;
                            saveHandler.sendEmptyMessage(101);
                        }
                        saving = false;
                    }
                }).start();
            } else {
                ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_has_saved));
            }
        }
    }

    private boolean isActivityGone() {
        log.e("This activity is Distory !!!");
        // True once onDestroy has nulled the reference or the activity is finishing.
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onPermissionResult(String permission, boolean isPermissionGranted) {
        if (isPermissionGranted) {
            savePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on so that PermissionUtils can call onPermissionResult on this
        // activity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other activities are passed to the ThirdLoginManager instance obtained for
        // this class name.
        ThirdLoginManager thirdLoginManager = ThirdLoginManager.getInstance(this, getClass().getName());
        thirdLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    private void sharePhoto() {
        if (newsInfo == null) {
            log.i("mFlowNewsinfo is null");
            return;
        }

        // The dialog reports the chosen share target as an index. The same index goes to the
        // scenario-tagged share event and to ShareUtil, which receives the news item and its
        // shareUrl.
        new NewsSharedDialog.ShareDialogBuilder(this, new NewsSharedDialog.ShareItemListener() {
            @Override
            public void onItemSelected(Dialog dialog, int which) {
                try {
                    dialog.dismiss();
                    NewsSharedDialog.shareToWithScenario(PhotoLargeActivity.this, which,
                            "img_share", newsInfo.contentId, newsInfo.contentType, newsInfo.scenario);
                    LogFactory.createLog().i(newsInfo.shareUrl);
                    ShareUtil.shareNewsFrom(PhotoLargeActivity.this, which, newsInfo, newsInfo.shareUrl, false,
                            "img_share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing Back closes the screen with the same animation as tapping the photo.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            // With the reference cleared, isActivityGone returns true for a save thread that is
            // still running.
            activity = null;
        }
        if (saveHandler != null) {
            // Drops any toast messages still queued from a finished save.
            saveHandler.removeCallbacksAndMessages(null);
            saveHandler = null;
        }
    }

    @Override
    protected void applyWindowBackground() {
        StatusBarHelper.setStatusBarColor(this, Color.BLACK, XZAplication.getInstance().nightMode ? 0 : 0x70);
    }
}
