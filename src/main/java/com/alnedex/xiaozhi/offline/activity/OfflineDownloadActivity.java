/*
 * Drives the offline-reading screen: it shows the cached news list through an embedded fragment,
 * starts downloads through the shared OfflineDownloadManager singleton after network and storage
 * checks, and hosts a settings panel for auto-download and cache clearing. The manager reports
 * back through onProgress and onCountsUpdated, which only act while the downloading flag is set.
 * That flag, the download button, the progress view and the title bar's right button are switched
 * together on start, restore, reset and completion. A manager status of 1 is treated as a download
 * in progress, and it blocks both new starts and opening the settings panel.
 */
package com.alnedex.xiaozhi.offline.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.offline.DownloadProgressListener;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.fragment.OfflineDownloadFragment;
import com.alnedex.xiaozhi.offline.view.OfflineDownloadProgress;
import com.alnedex.xiaozhi.offline.view.OfflineDownloadSettingView;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;

public class OfflineDownloadActivity extends BaseFragmentActivity implements DownloadProgressListener, OfflineDownloadFragment.OnFragmentScrollListener, OfflineDownloadProgress.CancelDownloadListener, SlidingLayout.OnFinishListener {

    /**
     * Gates onProgress and onCountsUpdated; set when a download starts or is restored, cleared
     * when counts arrive or the screen is reset. initSettingView also seeds it from the
     * auto-download setting.
     */
    private boolean downloading = false;
    private ImageView backgroundImage;
    private FragmentTransaction fragmentTransaction;
    private OfflineDownloadFragment downloadFragment;
    private TextView dateText;
    private ImageView downloadButton;
    private OfflineDownloadProgress progressView;
    private OfflineDownloadSettingView settingView;
    /**
     * Mirrors whether the settings panel is open, so the back key can close the panel instead of
     * leaving the screen.
     */
    private boolean settingShown = false;
    private SlidingLayout slidingLayout;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private TextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        setContentView(R.layout.offline_download_activity);
        backgroundImage = (ImageView)findViewById(R.id.default_bg_image);
        titleText = (TextView)findViewById(com.facebook.R.id.title);
        titleText.setText(getResources().getText(R.string.offline_cellular_dialog_title));
        leftButton = (ImageButton)findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
        rightButton = (ImageButton)findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings can't be opened while the manager reports status 1, the active-download
                // state that initDownloadButton restores.
                if(OfflineDownloadManager.getInstance().status != 1){
                    toggleSettingView();
                }
            }
        });
        dateText = (TextView)findViewById(R.id.date_text);
        FragmentManager fm = getSupportFragmentManager();
        fragmentTransaction = fm.beginTransaction();
        // Looking the fragment up by its class-name tag reuses one the framework restored after
        // recreation instead of adding a second copy.
        downloadFragment = (OfflineDownloadFragment)fm.findFragmentByTag(OfflineDownloadFragment.class.getName());

        if (downloadFragment == null) {
            downloadFragment = OfflineDownloadFragment.newInstance(getIntent());
            fragmentTransaction.add(R.id.offline_download_activity_fragment_container, downloadFragment, OfflineDownloadFragment.class.getName());
        } else {
            fragmentTransaction.show(downloadFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Running the transaction now attaches the fragment before setListener and the later
        // show/hide calls use it.
        getSupportFragmentManager().executePendingTransactions();
        downloadFragment.setListener(this);

        // Swipe-to-finish is only set up when not opened with isFromLock; otherwise slidingLayout
        // stays null and setSettingShown skips it.
        boolean isFromLock = getIntent().getBooleanExtra("isFromLock", false);
        if (!isFromLock) {
            slidingLayout = new SlidingLayout(this);
            slidingLayout.setOnFinishListener(this);
        }
        // initSettingView must run before initDownloadButton: the first seeds downloading from the
        // auto-download setting, and the second may set it to true when restoring a running
        // download.
        initSettingView();
        initDownloadButton();
    }

    /**
     * Reads the cache on the calling thread and posts only the view update to the UI thread, so it
     * can be called from the cache-clearing worker thread as well as from onResume.
     */
    private void refreshDownloads() {
        final ArrayList<FlowNewsinfo> cachedNews = OfflineDownloadManager.getInstance().getCachedNews(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloads(cachedNews);
            }
        });
    }

    /**
     * With at least one item the fragment and date line are shown and the placeholder background
     * hidden; with null or an empty list it is the reverse, and the date is made INVISIBLE so it
     * keeps its space. The list is passed to the fragment in both cases.
     */
    private void showDownloads(ArrayList<FlowNewsinfo> cachedNews) {
        if (cachedNews != null && cachedNews.size() > 0) {
            backgroundImage.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().show(downloadFragment).commitAllowingStateLoss();
            String dateString = OfflineDownloadManager.getInstance().getDownloadDate();
            if (dateString!=null && !dateString.isEmpty()) {
                String language = LanguageManager.getLanguageCode(this);
                // For Hindi the date comes before the label text; for every other language the
                // label comes first.
                if (language.equalsIgnoreCase("hi")) {
                    dateText.setText(dateString + " " + getText(R.string.offline_download_date));
                } else {
                    dateText.setText(getText(R.string.offline_download_date) + " " + dateString);
                }
            } else {
                dateText.setText("");
            }
            dateText.setVisibility(View.VISIBLE);
            downloadFragment.setListVisible(false);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().hide(downloadFragment).commitAllowingStateLoss();
            dateText.setVisibility(View.INVISIBLE);
            downloadFragment.setListVisible(true);
        }
        downloadFragment.refreshNewsList(cachedNews);
    }

    private void initDownloadButton() {
        downloadButton = (ImageView)findViewById(R.id.download_btn);
        progressView = (OfflineDownloadProgress)findViewById(R.id.offline_progress);
        progressView.setCancleDownloadOfflineListener(this);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            long lastClickTime = 0;
            @Override
            public void onClick(View v) {
                long curClickTime = System.currentTimeMillis();

                // Clicks under 500 ms apart are dropped; lastClickTime only moves on accepted
                // clicks, so clicks at 1000, 1300 and 1600 ms run the first and third. Math.abs
                // also drops a click if the clock steps back by less than 500 ms.
                if(Math.abs(curClickTime - lastClickTime)<500){//重复点击
                    return;
                }

                lastClickTime = curClickTime;
                if (OfflineDownloadManager.getInstance().status != 1) {
                    startDownloadWithNetworkCheck();
                }
                // The analytics event is sent for every accepted click, even when a download is
                // already running.
                AnalyticsReporter.trackEvent(OfflineDownloadActivity.this.getBaseContext(), "offline_reading_downloadbutton");
            }
        });

        OfflineDownloadManager offlineDownloadManager = OfflineDownloadManager.getInstance();
        if (offlineDownloadManager.isAccountChanged()) {
            offlineDownloadManager.resetAccount();
        }
        // Reopening the screen during a download restores the progress UI and registers this
        // activity for progress callbacks again; a download already at 100 is left in the idle
        // state.
        if (offlineDownloadManager.status == 1 && offlineDownloadManager.progress < 100) {
            downloading = true;
            downloadButton.setVisibility(View.INVISIBLE);
            progressView.showWithAnimation();
            progressView.setProgress(offlineDownloadManager.progress);
            offlineDownloadManager.setProgressListener(this);
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initSettingView() {
        settingView = (OfflineDownloadSettingView)findViewById(R.id.offline_download_setting_view);
        settingView.setAutoDownloadState(isAutoDownload());
        downloading = isAutoDownload();
        // Every touch on the panel is consumed by returning true, and a press closes it, so
        // touches never reach the views behind it.
        settingView.setOfflinTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogFactory.createLog().i("收起离线设置");
                    toggleSettingView();
                }
                return true;
            }
        });
        settingView.setCleanCacheListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogFactory.createLog().i("清除离线缓存");
                // Deleting the image cache and the offline cache happens on a worker thread;
                // refreshDownloads then posts the reloaded list to the UI.
                new Thread(new Runnable() {
                    public void run() {
                        GlideImageLoader.deleteImgCache(getApplicationContext());
                        OfflineDownloadManager.getInstance().clearCache();
                        OfflineDownloadManager.getInstance().resetAccount();
                        refreshDownloads();
                    }
                }).start();
            }
        });
        settingView.setAutoDownloadCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogFactory.createLog().i("自动离线下载：" + isChecked);
                setAutoDownload(isChecked);
            }
        });
        // The switch click flips the stored state itself, separately from the checked-change
        // listener above; both paths go through setAutoDownload.
        settingView.setAutoDownloadSwithClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               boolean onOff = settingView.getAutoDownloadState();
               setAutoDownload(!onOff);

            }
        });
    }

    /**
     * Keeps the panel, the manager setting and analytics in step; the analytics label is "0" when
     * enabling and "1" when disabling.
     */
    private void setAutoDownload(boolean isChecked) {
        settingView.setAutoDownloadState(isChecked);
        OfflineDownloadManager.getInstance().setAutoDownloadEnabled(isChecked);
        AnalyticsReporter.trackEventWithLabel(this, "offlinereading_autobutton", isChecked ? "0" : "1");
    }

    private boolean isAutoDownload() {
        return OfflineDownloadManager.getInstance().isAutoDownloadEnabled();
    }

    private void toggleSettingView() {
        if (settingView.getVisibility() == View.GONE) {
            settingView.setVisibility(View.VISIBLE);
            setSettingShown(true);
        } else {
            settingView.setVisibility(View.GONE);
            setSettingShown(false);
        }

    }

    /**
     * Swipe-back is disabled while the panel is open so a swipe can't finish the activity behind
     * it; opening the panel also registers this activity as the finish listener again.
     */
    public void setSettingShown(boolean settingShown) {
        this.settingShown = settingShown;
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(!settingShown);
            if (settingShown) {
                slidingLayout.setOnFinishListener(this);
            }
        }
    }

    /**
     * Back while the panel is open only closes the panel and skips super, so the activity stays;
     * every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (this.settingShown && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            toggleSettingView();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Returns the screen to its idle state: the flag is cleared first so late progress callbacks
     * are ignored, then the manager is reset and this activity registered as its listener again, a
     * cancel event recorded and the settings button shown.
     */
    @Override
    public void applyTheme() {
        downloading = false;
        resetDownloadButton();
        OfflineDownloadManager manager = OfflineDownloadManager.getInstance();
        manager.reset();
        manager.setProgressListener(this);
        AnalyticsReporter.trackEvent(this.getBaseContext(), "ofline_reading_cancel");
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread because it is reached from manager callbacks and a delayed handler
     * as well as from UI code.
     */
    private void resetDownloadButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.hideWithAnimation();
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up news downloaded while the screen was in the
        // background.
        refreshDownloads();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The manager was given this activity as its progress listener, so that reference is
        // dropped here; the fragment then saves its state into its arguments.
        OfflineDownloadManager.getInstance().clearListener();
        downloadFragment.storeStateInArguments();
    }

    @Override
    public void onFinish() {
        finish();
    }

    /**
     * Wi-Fi starts at once; cellular asks first, and only the confirm button starts the download;
     * with no network a toast is shown. The negative label and listener are passed before the
     * positive ones.
     */
    private void startDownloadWithNetworkCheck() {
        if (NetWorkUtil.isWifiConnected(this)) {
            startDownload();
        } else if (NetWorkUtil.isMobileConnected(this)) {
            String title = getString(R.string.offline_cellular_dialog_title);
            String message = getString(R.string.offline_download_no_wifi);
            String positiveBtn = getString(R.string.channel_yes);
            String negativeBtn = getString(R.string.channel_no);
            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsReporter.trackEvent(OfflineDownloadActivity.this.getBaseContext(), "offlinedownload_network_noclick");
                }
            };
            DialogInterface.OnClickListener comfirmClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            };
            DialogHelper.createTwoButtonDialog(this, title, message, negativeBtn, positiveBtn, cancelClickListener, comfirmClickListener);
        } else if (!NetWorkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.offline_download_no_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void startDownload() {
        // Needs more than 4 whole megabytes free; availableSpaceMb truncates, so 4.9 MB free
        // counts as 4 and is refused with a toast.
        if (availableSpaceMb() > 4) {
            downloading = true;
            downloadButton.setVisibility(View.INVISIBLE);
            progressView.showWithAnimation();
            OfflineDownloadManager.getInstance().startDownload(this);
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this, R.string.offline_download_no_rom, Toast.LENGTH_LONG).show();
        }
    }

    private long availableSpaceMb() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long blocks = sf.getAvailableBlocks();
        // Example: 2048 free blocks of 4096 bytes are 8,388,608 bytes, which divides down to 8.
        return (blocks * blockSize) / 1024 / 1024; // MB
    }

    @Override
    public void onCountsUpdated(int successNum, int failedNum) {
        // Only the first counts report while downloading is handled, since the flag is cleared
        // here. With any success the bar is pushed to 100 and the list reloaded; the button reset
        // waits 500 ms so the full bar can show before it hides.
        if (downloading) {
            if (successNum > 0) {
                onProgress(100);
                refreshDownloads();
            }
            downloading = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDownloadButton();
                }
            }, 500);
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   rightButton.setVisibility(View.VISIBLE);
               }
           });

        }
    }

    @Override
    public void onProgress(final int progress) {
        // Updates are ignored when no download is tracked or the progress view isn't visible; the
        // new value is posted to the UI thread.
        if (downloading) {
            try {
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setProgress(progress);
                        }
                    });
                }
            } catch (Error ex) {
                // Errors thrown here are logged rather than passed on to the caller.
                LogFactory.createLog().i(ex);
            }
        }

    }

    @Override
    public void onScrolled(int dy) {
        // The download button is hidden while the fragment's list scrolls and shown again when the
        // fragment reports a dy of 0.
        if (dy == 0) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.INVISIBLE);
        }
    }
}
