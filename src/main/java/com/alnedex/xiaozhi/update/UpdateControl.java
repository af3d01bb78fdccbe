/*
 * Decides whether to offer an app update and which path it takes: a dialog, a store page, a
 * notification or a download service. A user-triggered check asks the server through
 * requestVersion. handleVersionData filters the reply, applies the cancel limits kept in shared
 * preferences, and posts the result to a Handler, which branches on update type, channel and
 * whether the APK is already downloaded. The dialogs write cancel counts and times back to the
 * same keys the next check reads. One static instance and the most recent Activity are shared by
 * all callers; release clears both and removes the install observer.
 */
package com.alnedex.xiaozhi.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.misadex.view.InterstitialDialog;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.mata.R;
import com.alnedex.model.setting.VersionData;
import com.alnedex.model.setting.VersionDataCodec;
import com.alnedex.se.Manager;
import com.alnedex.se.config.Const;
import com.alnedex.se.config.Result;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级控制相关
 *
 */
@SuppressLint("HandlerLeak")
public class UpdateControl extends Manager {

    /**
     * Preference keys. The install-times and cancel-install keys get a version code appended
     * before use; the others are used as they stand.
     */
    private final String installTimesKey = "install_times";
    private final String updateUrlKey = "update_url";
    private final String lastCheckVersionKey = "last_check_version";
    private final String cancelUpdateTimeKey = "cancel_update_time";
    private final String todayIfCancelNoticeKey = "today_if_cancel_notice";
    private final String todayIfCancelInstallKey = "today_if_cancel_install";
    private final int toastDuration = 2000;
    /**
     * The only message code the handler acts on.
     */
    private final int msgVersionData = 101;
    /**
     * An automatic notice prompt stops appearing once the stored cancel count reaches this value.
     * After the third cancel the count is 3, and handleVersionData returns early.
     */
    private final int maxCancelTimes = 3;
    /**
     * Compared with VersionData.updateType. The code also tests a literal 4, which has no constant
     * here.
     */
    private final int typeNotice = 2;
    private final int typeNormal = 0;
    private final int typeForce = 1;
    private NotificationMgr notificationMgr;
    private Observer installObserver;
    private static UpdateControl instance;
    /**
     * Static and overwritten by every getInstance call, so dialogs and installs use whichever
     * Activity asked last.
     */
    private static Activity activity;
    private Context context;
    /**
     * Keeps showCancelableDialog from stacking a second dialog. Either button, a null dialog and
     * release all reset it.
     */
    private boolean dialogOpen = false;


    /**
     * The instance is built only on the first call, but register is called with the label on every
     * call.
     */
    public static UpdateControl getInstance(Context context, Activity act, String label) {
        if (instance == null) {
            instance = new UpdateControl(context);
        }
        activity = act;
        instance.register(label);
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, and subscribes to install messages
     * once per instance.
     */
    private UpdateControl(Context context) {
        this.context = context.getApplicationContext();
        registerInstallObserver();
    }

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the instance. Whatever thread calls handleVersionData, the branches below run on that
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgVersionData:
                    VersionData t = (VersionData) msg.obj;
                    // 1 means the user asked and 0 means an automatic check, as set in
                    // handleVersionData.
                    int isUserRequest = msg.arg1;
                    if (0 == isUserRequest) {
                        // The saved URL is what check later uses to ask DownloadManager whether
                        // this download is still running.
                        SPUtils.put(context, updateUrlKey, t.url);
                        if (t.updateType == typeNotice) {
                            log.i("It is notice update !!!");
                            // A notice update whose APK is already on disk goes straight to the
                            // install prompt; the channel test keeps store-channel updates out of
                            // this branch.
                            if (ApkUpdateHelper.isApkDownloaded(context, t)
                                    && t.updateChannel == VersionData.CHANNEL_APK) {
                                showInstallDialog(t);
                            } else {
                                showCancelableDialog(t, true);
                            }
                        } else if (t.updateType == typeForce) {
                            if (ApkUpdateHelper.isApkDownloaded(context, t)
                                    && t.updateChannel == VersionData.CHANNEL_APK) {
                                // A force update with a downloaded APK installs without asking;
                                // otherwise the download starts in automatic mode.
                                ApkUpdateHelper.installDownloadedApk(activity,
                                        t);
                            } else {
                                startDownload(t, true);
                            }
                        } else if (t.updateType == 4) {
                            // Type 4 is not shown here; it is handed to NotificationMgr observers,
                            // with the VersionData in the bundle.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("UPDATE_MESSAGE", t);
                            NotificationMgr.getInstance()
                                    .notify("LABEL_UPDATE_MESSAGE", bundle);
                        } else {
                            log.i("弱提示升级不下载 !!!");
                        }

                    } else if (1 == isUserRequest) {
                        SPUtils.put(context, updateUrlKey, t.url);
                        // On a user request, store updates open the market page at once. APK
                        // updates show the install prompt if the file exists, or else the
                        // cancelable dialog in non-automatic mode.
                        if (t.updateChannel == VersionData.CHANNEL_GP) {//GP升级
                            AppShareHelper.openMarketForVersion(context, t);
                        } else {
                            if (ApkUpdateHelper.isApkDownloaded(context, t)) {
                                showInstallDialog(t);
                            } else {
                                showCancelableDialog(t, false);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the stored context with the one passed in. The version request is sent only when
     * the user asked and no download for the saved URL is running; an automatic check never
     * reaches requestVersion.
     */
    public void check(boolean isUserRequest, Context context) {
        this.context = context;

        // Set to true when the user accepts the force-update dialog; it is read and cleared here
        // on the next check.
        boolean isGPOpen = (Boolean) SPUtils.get(context, "is_open", false);
        if (isGPOpen) {
            LogFactory.createLog("sb").i("CommonValues.FORCEUPDATE_INSTALL = forceupdate_install");
            SPUtils.put(context, "is_open", false);
            log.e("begain--youmeng");

        }

        String versionDataJsonStr = (String) SPUtils.get(context, "version_data", "");
        log.i(versionDataJsonStr);
        // The block below is skipped for user requests, so this value is still -1 whenever
        // requestVersion is called.
        int lastVersionCode = -1;
        if (!TextUtils.isEmpty(versionDataJsonStr) && !isUserRequest) {
            VersionData t = null;
            try {
                JSONObject json = new JSONObject(versionDataJsonStr);
                t = VersionDataCodec.fromJson(json);
            } catch (JSONException e) {
                log.i("JSONException e: " + e.toString());
            }
            if (t != null) {
                // On automatic checks with parseable saved data, the saved URL is removed, so the
                // in-progress test below finds no URL.
                SPUtils.remove(context, updateUrlKey);
                lastVersionCode = t.versionCode;
                if (t.versionCode > 726) {
                    if (t.updateType == typeForce) {
                    } else if (t.updateType == typeNotice) {
                    }
                } else if (t.versionCode == 726) {
                    // clear install times and use's dialog opinion for next update
                    SPUtils.remove(context, installTimesKey + t.versionCode);
                    SPUtils.remove(context, todayIfCancelInstallKey + t.versionCode);
                    ApkUpdateHelper.deleteApk(context, t.url);
                    ApkUpdateHelper.clearUpdateMessage(context);
                }
            }
        }

        String url = (String) SPUtils.get(context, updateUrlKey, "");
        // A non-empty saved URL that still has a handler means the APK is downloading. No new
        // request is made, and a user only gets a toast.
        if (!TextUtils.isEmpty(url) && DownloadManager.getDownloadManager(context).hasHandler(url)) {
            log.i("The Apk file is loading !!!");
            if (isUserRequest) {
                ToastUtils.show(context, context.getText(R.string.version_newest_download), toastDuration);
            }
        } else if (!isUserRequest) {
            log.i("Get ForYou data before , return !!!");
            return;
        } else {
            requestVersion(isUserRequest, lastVersionCode);
        }

    }

    /**
     * from server get version data
     */
    private void requestVersion(final boolean isUserRequest, final int lastVersionCode) {
        // Result.parse reads the reply's code. Only 200 goes on to VersionDataCodec, and a null
        // Result is dropped without any message.
        NewsApi.checkUpgrade(Const.VERSION, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Result result = Result.parse(json);
                if (result != null) {
                    if (200 == result.code) {
                        try {
                            VersionData ret = VersionDataCodec.fromJson(json);
                            onVersionData(ret);
                        } catch (JSONException e) {
                            onError("check version json exception:" + e.getMessage());
                        }
                    } else {
                        onError("check version fail");
                    }
                }
            }

            @Override
            public void onFailed(int i, JSONObject jsonObject, String s) {
                // Every failure, whatever its code, is reported the same way.
                onError("time out");
            }

            void onVersionData(VersionData t) {
                handleVersionData(isUserRequest, lastVersionCode, t);
            }


            // Users get a failure toast, while automatic checks only log. The context is checked
            // because release may have cleared it before the reply arrives.
            void onError(String text) {
                if (context != null) {
                    if (isUserRequest) {
                        ToastUtils.show(context, context.getText(R.string.version_fail), toastDuration);
                    } else {
                        log.i(context
                                .getText(R.string.version_fail));
                    }
                }
            }
        });
    }

    /**
     * handle the version request
     *
     * @param isUserRequest true for user request , false for auto download
     * @param t            return data
     */
    public void handleVersionData(boolean isUserRequest, int lastVersionCode, VersionData t) {
        // Data is accepted only with a URL, an MD5 and a non-zero update type, and counts as new
        // only when its version code exceeds 726. Anything else clears the update flag and saves
        // 0. For a new version on an automatic check, a notice type is dropped after
        // maxCancelTimes cancels or an earlier cancel the same day, while other types reset those
        // records. The outcome is posted to the handler rather than acted on here.
        if (context != null) {
            if (t != null && !TextUtils.isEmpty(t.url)
                    && !TextUtils.isEmpty(t.md5) && t.updateType != 0
                    ) {
                log.i("appVersion: 726, t.versionCode: " + t.versionCode);
                if (t.versionCode > 726) {//如果有新包，则设置setUpdateMessage标志
                    if (!isUserRequest) {
                        // Only automatic checks set the pending-update flag.
                        ApkUpdateHelper.setUpdateMessage(context);
                    }
                    // Saving also broadcasts UPDATE_MESSAGE. It happens before the cancel checks,
                    // so observers are told even when the dialog is later suppressed.
                    saveVersionCode(isUserRequest, t.versionCode);
                    if (t.versionCode == lastVersionCode
                            && !isUserRequest) {
                    }
                    //设置自动升级（弹出升级窗口）条件
                    if (!isUserRequest) {
                        if (t.updateType == typeNotice) {
                            // Stored counts 0, 1 and 2 pass; 3 or more returns.
                            int cancelTimes =
                                    (int) SPUtils.get(context, cancelUpdateTimeKey, 0);
                            if (cancelTimes >= maxCancelTimes) {
                                log.i("The user cancel the choose dialog " + cancelTimes + " times");
                                return;
                            }
                            long lastCancelTime =
                                    (long) SPUtils.get(context, todayIfCancelNoticeKey, 0L);
                            // A cancel earlier on the same calendar day, as DatesUtils judges it,
                            // also suppresses the prompt.
                            if (DatesUtils.areSameDayMill(lastCancelTime, System.currentTimeMillis())) {
                                log.i("The user cancel the update early this day");
                                return;
                            }

                        } else {
                            // Non-notice types wipe the notice cancel records, so a later notice
                            // update starts again from zero cancels.
                            SPUtils.remove(context, lastCheckVersionKey);
                            SPUtils.remove(context, cancelUpdateTimeKey);
                            SPUtils.remove(context, todayIfCancelNoticeKey);
                        }
                    }
                    Message msg = Message.obtain();
                    msg.what = msgVersionData;
                    msg.obj = t;
                    if (isUserRequest) {//true用户主动触发
                        msg.arg1 = 1;
                    } else {//false代码自动触发
                        msg.arg1 = 0;
                    }
                    handler.sendMessage(msg);
                } else {
                    if (isUserRequest) {
                        ToastUtils.show(context, context.getText(R.string.version_newest), toastDuration);
                    } else {
                        log.i(context.getText(R.string.version_newest));
                    }
                    // Clearing the flag and saving 0 also sends UPDATE_MESSAGE, so observers learn
                    // there is nothing to install.
                    ApkUpdateHelper.clearUpdateMessage(context);
                    saveVersionCode(isUserRequest, 0);
                }
            } else {
                if (isUserRequest) {
                    ToastUtils.show(context, context.getText(R.string.version_newest), toastDuration);
                } else {
                    log.i(
                            context.getText(R.string.version_newest));
                    log.i("t ,t.url or t.md5 is null ");
                }
                ApkUpdateHelper.clearUpdateMessage(context);
                saveVersionCode(isUserRequest, 0);
            }

        }
    }

    /**
     * return local version code
     *
     * @return version code
     */
    public int getLocalVersionCode() {
        // Reads the code from the saved version_data JSON, not from the package manager. Returns
        // -1 when nothing is saved or the text fails to parse.
        String versionDataJsonStr =
                (String) SPUtils.get(context, "version_data", "");
        int retCode = -1;
        if (!TextUtils.isEmpty(versionDataJsonStr)) {
            try {
                JSONObject json = new JSONObject(versionDataJsonStr);
                VersionData lastVersionData = VersionDataCodec.fromJson(json);
                if (lastVersionData != null) {
                    retCode = lastVersionData.versionCode;
                }
            } catch (JSONException e) {
                log.i("JSONException e: " + e.toString());
            }
        }
        return retCode;
    }

    /**
     * show dialog to user choose
     */
    public void showCancelableDialog(final VersionData t,
                                     final boolean isAutoUpdate) {
        // The confirm button starts the download in the given mode. The cancel button changes the
        // counters only for an automatic notice update: it increments the cancel count, records
        // the version at the first cancel, and stores the time that handleVersionData checks.
        if (context != null) {
            if (dialogOpen) {
                log.i("The dialog is open !!!");
            } else {
                dialogOpen = true;
                log.i("The net is not wifi, open a dialog for user choose !!!");
                Dialog dialog = DialogHelper.createUpdateDialog(t, activity,
                        t.title, t.desc,
                        null, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (t.updateChannel == VersionData.CHANNEL_GP && t.updateType == typeNotice) {
                                    AnalyticsReporter.trackEvent(context, "update_gp_popup_done");
                                } else if (t.updateChannel == VersionData.CHANNEL_APK) {
                                    if (t.updateType == 4) {
                                        AnalyticsReporter.trackEvent(context, "update_apk_hud_done");
                                    } else {
                                        AnalyticsReporter.trackEvent(context, "update_apk_popup_done");
                                    }
                                }

                                dialogOpen = false;
                                startDownload(t, isAutoUpdate);
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialogOpen = false;
                                if (t.updateChannel == VersionData.CHANNEL_GP && t.updateType == typeNotice) {
                                    AnalyticsReporter.trackEvent(context, "update_gp_popup_cancel");
                                } else if (t.updateChannel == VersionData.CHANNEL_APK) {
                                    if (t.updateType == 4) {
                                        AnalyticsReporter.trackEvent(context, "update_apk_hud_cancel");
                                    } else {
                                        AnalyticsReporter.trackEvent(context, "update_apk_popup_cancel");
                                    }
                                }
                                // User requests and other types leave the counters untouched, so
                                // cancelling them never suppresses later prompts.
                                if (isAutoUpdate && t.updateType == typeNotice) {
                                    int cancelTimes =
                                            (int) SPUtils.get(context, cancelUpdateTimeKey, 0);
                                    ++cancelTimes;
                                    if (cancelTimes == 1) {
                                        SPUtils.put(context, lastCheckVersionKey, t.versionCode);
                                    }
                                    SPUtils.put(context, cancelUpdateTimeKey, cancelTimes);
                                    long currentTime = System.currentTimeMillis();
                                    SPUtils.put(context, todayIfCancelNoticeKey, currentTime);
                                    log.i("put current time " + currentTime);
                                }

                            }
                        }, null, false);
                // A null dialog must reset the flag, or no later dialog could ever open.
                if (dialog == null) {
                    dialogOpen = false;
                    log.i("dialog is null !!!");
                } else {
                    if (t.updateChannel == VersionData.CHANNEL_GP) {
                        AnalyticsReporter.trackEvent(context, "update_gp_popup_dialog");
                    } else {
                        if (t.updateType == 4) {
                            AnalyticsReporter.trackEvent(context, "update_apk_hud_dialog");
                        } else {
                            AnalyticsReporter.trackEvent(context, "update_apk_popup_dialog");
                        }
                    }
                    // Any interstitial on screen is dismissed before this dialog is shown.
                    InterstitialDialog.Builder.dismissCurrent();
                    dialog.show();
                }
            }

        }
    }

    private void saveVersionCode(boolean isUserRequest, int code) {
        // Every save is followed by an UPDATE_MESSAGE broadcast that carries isUserRequest.
        SPUtils.put(context, "update_version_code", code);

        sendUpdateMessage(isUserRequest);
    }

    private void sendUpdateMessage(boolean isUserRequest) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserRequest", isUserRequest);
        NotificationMgr.getInstance().notify("UPDATE_MESSAGE", bundle);
    }

    /**
     * start download apk
     *
     * @param t     download apk data
     * @param isAutoUpdate true for silence download
     */
    private void startDownload(final VersionData t, boolean isAutoUpdate) {
        // Store-channel updates never start the service: the force type shows the blocking dialog,
        // while notice, market and type 4 open the store page. For APK updates the service
        // receives the data and the auto flag. User requests and notice or type 4 downloads first
        // check for a running download and show a toast; a running download returns before the
        // service is started again.
        if (context != null) {
            if (t.updateChannel == VersionData.CHANNEL_GP) {
                log.i("跳google升级 !!!");
                if (t.updateType == typeForce) {
                    showForceUpdateDialog(t);
                } else if (t.updateType == typeNotice || t.updateType == VersionData.TYPE_MARKET || t.updateType == 4) {
                    AppShareHelper.openMarketForVersion(context, t);
                }
            } else {
                if (isAutoUpdate
                        && t.updateType != typeNotice
                        && t.updateType != 4) {
                    // Do nothing
                } else {
                    String url = t.url;
                    if (!TextUtils.isEmpty(url)
                            && DownloadManager.getDownloadManager(context).hasHandler(t.url)) {
                        log.i("The Apk file is loading !!!");
                        ToastUtils.show(context, context
                                .getText(R.string.version_newest_download), toastDuration);
                        return;
                    } else {
                        ToastUtils.showLong(context, context
                                .getText(R.string.version_start_download));
                    }
                }
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("download_version_data", t);
                intent.putExtra("is_auto_update", isAutoUpdate);
                context.startService(intent);
            }
        }
    }

    private void showForceUpdateDialog(final VersionData t) {
        // Closes any interstitial and passes true as the last argument to createUpdateDialog. The
        // confirm button sets is_open for the next check, then opens the store page. The dialog
        // event is tracked even when no dialog is created.
        if (context == null) {
            return;
        }

        InterstitialDialog.Builder.dismissCurrent();
        Dialog dialog = DialogHelper.createUpdateDialog(t, activity,
                t.title, t.desc,
                null, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            if (t.updateChannel == VersionData.CHANNEL_GP) {
                                AnalyticsReporter.trackEvent(context, "forceupdate_gp_done");
                            }
                            // read and reset by the next check
                            SPUtils.put(context, "is_open", true);
                            AppShareHelper.openMarketForVersion(context, t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                null, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (t.updateChannel == VersionData.CHANNEL_GP) {
                            AnalyticsReporter.trackEvent(context, "forceupdate_gp_quit");
                        }
                    }
                }, true);
        if (dialog != null) {
            dialog.show();
        }

        AnalyticsReporter.trackEvent(context, "forceupdate_gp_dialog");
    }

    /**
     * 下载更新完成后，展示安装提示框
     *
     * @param t
     */
    public void showInstallDialog(final VersionData t) {
        // Shows fixed install strings instead of the server's title and text. It is not guarded by
        // dialogOpen, and its cancel button updates the cancel counters for every channel and
        // type, not only automatic notices.
        if (context != null) {
            AnalyticsReporter.trackEvent(context, "update_apk_install_dialog");
            InterstitialDialog.Builder.dismissCurrent();
            Dialog dialog = DialogHelper.createUpdateDialog(t, activity,
                    context.getResources().getString(
                            R.string.version_update_install_title), context
                            .getResources().getString(
                                    R.string.version_update_install_desc), context
                            .getResources().getString(
                                    R.string.version_update_install), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            try {
                                if (t.updateChannel == VersionData.CHANNEL_APK) {
                                    if (t.updateType == 4) {
                                        AnalyticsReporter.trackEvent(context, "update_apk_install_done");
                                    } else {
                                        AnalyticsReporter.trackEvent(context, "update_apk_install_done");
                                    }
                                }
                                ApkUpdateHelper.installDownloadedApk(
                                        activity, t);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (t.updateChannel == VersionData.CHANNEL_APK) {
                                if (t.updateType == 4) {
                                    AnalyticsReporter.trackEvent(context, "update_apk_install_cancel");
                                } else {
                                    AnalyticsReporter.trackEvent(context, "update_apk_install_cancel");
                                }
                            }
                            int cancelTimes =
                                    (int) SPUtils.get(context, cancelUpdateTimeKey, 0);
                            ++cancelTimes;
                            if (cancelTimes == 1) {
                                SPUtils.put(context, lastCheckVersionKey, t.versionCode);
                            }
                            SPUtils.put(context, cancelUpdateTimeKey, cancelTimes);
                            long currentTime = System.currentTimeMillis();
                            SPUtils.put(context, todayIfCancelNoticeKey, currentTime);
                            log.i("put current time " + currentTime);
                        }
                    }, null, false);

            if (dialog != null) {
                dialog.show();
            }
        }

    }

    /**
     * Installs the VersionData that arrives under version_data in an INSTALL_MESSAGE bundle, using
     * the current static Activity. A bundle of the wrong type or missing data falls into the catch
     * and is only logged.
     */
    private void registerInstallObserver() {
        notificationMgr = NotificationMgr.getInstance();
        installObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                try {
                    Bundle bundle = (Bundle) arg;
                    VersionData t = bundle.getParcelable("version_data");
                    ApkUpdateHelper.installDownloadedApk(activity, t);
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }

        };
        notificationMgr.addObserver("INSTALL_MESSAGE", installObserver);
    }

    private void unregisterInstallObserver() {
        if (notificationMgr != null && installObserver != null) {
            notificationMgr.removeObserver("INSTALL_MESSAGE", installObserver);
        }
    }

    @Override
    protected void release() {
        // Pending messages are removed first, so a queued version result cannot open a dialog
        // after the context is cleared. Clearing instance lets the next getInstance build a fresh
        // one, which registers its own observer.
        handler.removeCallbacksAndMessages(null);
        unregisterInstallObserver();
        instance = null;
        activity = null;
        dialogOpen = false;
        context = null;
    }

}
