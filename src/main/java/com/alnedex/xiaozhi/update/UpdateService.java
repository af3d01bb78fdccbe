/*
 * Runs in the background to download an update APK, check it, and announce it for installation.
 * onStart reads the VersionData from the intent and records it by URL. It then starts a download
 * unless one is already running for that URL: a worker thread deletes any old file and posts
 * MSG_DOWNLOAD. The download callback checks the finished file's MD5 on another worker thread and
 * posts MSG_INSTALL or MSG_RETRY. Every decision lands on the handler, and a failure counter kept
 * in shared preferences limits retries before the service stops itself.
 */
package com.alnedex.xiaozhi.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alnedex.core.download.down.DownLoadCallback;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.model.setting.VersionData;
import com.alnedex.model.setting.VersionDataCodec;
import com.alnedex.se.event.NotificationMgr;

import java.io.File;
import java.util.HashMap;

public class UpdateService extends Service {

    private CommonLog log = LogFactory.createLog();

    /**
     * The failure count is kept in shared preferences under this key, so it outlives a single
     * service instance; it is removed once the limit is reached.
     */
    public final String failTimesKey = "fail_times";

    /**
     * A limit of 1 permits one retry: the first failure raises the count from 0 to 1 and downloads
     * again, and the next failure finds 1 >= 1, clears the count and stops.
     */
    public final int maxFailTimes = 1;

    private Context context = null;

    private DownloadManager downloadManager = null;

    //下载文件回调的handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy sets downloadManager to null, so messages posted afterwards by worker
            // threads are dropped here.
            if (downloadManager == null) {
                return;
            }
            switch (msg.what) {
                // A verified download is announced for installation, and then the service has
                // nothing left to do.
                case MSG_INSTALL:
                    VersionData versionData = (VersionData) msg.obj;
                    notifyInstall(versionData);
                    stopSelf();
                    break;

                case MSG_RETRY:
                    VersionData version = (VersionData) msg.obj;
                    if (version != null && !TextUtils.isEmpty(version.url)) {
                        // Example with maxFailTimes 1: a stored 0 becomes 1 and the download is
                        // started again; a stored 1 clears the key and ends the service.
                        int failTimes= (int) SPUtils.get(context, failTimesKey,0);
                        if (failTimes >= maxFailTimes) {
                            SPUtils.remove(context, failTimesKey);
                            log.i("The fail times is bigger than the arrow times of " + maxFailTimes);
                            // The failure toast is suppressed only for automatic updates with
                            // updateType 1; every other case tells the user.
                            if(!isAutoUpdate || version.updateType != 1){
                                ToastUtils.showShort(context, context.getText(R.string.version_download_fail));
                            }
                            stopSelf();
                        } else {
                            failTimes++;
                            SPUtils.put(context, failTimesKey,failTimes);
                            log.i("Check md5 fail, reStart download !!!");
                            checkAndDownload(version);
                        }
                    }
                    break;

                // Downloads are queued here, on the handler's thread, after prepareDownload has
                // deleted the old file on a worker thread.
                case MSG_DOWNLOAD:
                    VersionData pendingVersion = (VersionData) msg.obj;
                    startDownloadTask(pendingVersion);
                    break;
                case MSG_STOP:
                    stopSelf();
                    break;
            }
        }
    };
    /**
     * These are compile-time constants, so the switch above can use them even though they are
     * declared after the handler.
     */
    private final int MSG_INSTALL = 101;
    private final int MSG_RETRY = 102;
    private final int MSG_DOWNLOAD = 103;
    private final int MSG_STOP = 104;

    /**
     * Maps each download URL to its VersionData, so the callbacks and the MD5 checker, which
     * receive only a URL, can recover the full version.
     */
    private HashMap<String,VersionData> versionDataMap = null;

    /**
     * Set on each start from the "is_auto_update" extra; only the failure toast reads it.
     */
    private boolean isAutoUpdate = false;

    public UpdateService() {
    }

    @Override
    //如果服务开启后，做绑定服务的操作，就会调用到这里
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.i("UpdateService, onCreate....");
        context = this;
        downloadManager = DownloadManager.getDownloadManager(context);
        versionDataMap = new HashMap<>();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or a version without a URL stops the service immediately.
        if (intent == null) {
            log.i("intent is null, stop upload server !!!");
            stopSelf();
        } else {
            log.e("UpdateService, onStart....");
            VersionData versionData = (VersionData) intent.getParcelableExtra("download_version_data");
            isAutoUpdate = intent.getBooleanExtra("is_auto_update", false);

            if (versionData == null || TextUtils.isEmpty(versionData.url)) {
                log.i("versionData is null, ");
                stopSelf();
            }else{
                // The version must be recorded before the download starts, because the success and
                // failure paths look it up by URL.
                versionDataMap.put(versionData.url,versionData);
                checkAndDownload(versionData);
            }
        }

    }

    private void checkAndDownload(VersionData versionData) {
        if (TextUtils.isEmpty(versionData.url)) {
            log.i("downloadUrl is null !!!");
        } else {
            //检测是否在下载任务之中,如果在下载任务之中，就不要再下载咯
            boolean hasHandler = downloadManager.hasHandler(versionData.url);
            // A URL that already has a download handler is not queued a second time, so repeated
            // start requests do not duplicate the download.
            if (hasHandler) {
                log.i("The Apk file is loading !!!");
            } else {
                prepareDownload(versionData);
            }
        }
    }


    private void prepareDownload(final VersionData versionData) {
        // The old file is deleted off the calling thread, and the download is then handed back to
        // the handler through a message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //检测之前是否存在同样的APK文件，有的话，删除旧的
                String url = versionData.url;
                deleteOldApk(url);

                Message downloadMsg = Message.obtain();
                downloadMsg.obj = versionData;
                downloadMsg.what = MSG_DOWNLOAD;

                handler.sendMessage(downloadMsg);

            }
        }).start();
    }

    /**
     * 删除存在本地的老版本的APk文件（升级更新）
     */
    private void deleteOldApk(String url) {
        //下载保存的路径
        String savePath = DownloadManager.getDownloadManager(UpdateService.this).getRootPath(UpdateService.this, DownloadManager.FILE_ROOT) + StringUtils.getApkNameFromUrl(url);
        File saveFileOld = new File(savePath);
        log.i("savePathOld: " + savePath);
        // Clears the target path, so a partial or stale file is not taken for the new download.
        if (saveFileOld.exists()) saveFileOld.delete();
    }

    //DownLoad文件的监听类
    private DownLoadCallback createDownloadCallback(final String taskUrl, final String strCheckSum, final String strOpType, final int id) {
        // The checksum and op-type arguments are not read by this callback; only taskUrl is used,
        // to match the key of a successful download.
        return new DownLoadCallback() {

            @Override
            public void onStart() {
                log.e("APKfile is downloading ...");
            }

            @Override
            public void onAdd(String strKey, Boolean flag) {
                super.onAdd(strKey, flag);
                log.e("onAdd, url: " + strKey + ", isInterrupt: " + flag);
            }

            @Override
            public void onSuccess(String strKey) {
                // Verification runs only when the reported key equals the URL this callback was
                // created for.
                super.onSuccess(strKey);
                log.e("onSuccess, url: " + strKey + ", taskUrl: " + taskUrl);
                //下载成功之后，校验下数据
                if (taskUrl.equals(strKey)) {
                    verifyDownloadedApk(taskUrl);
                }
            }

            @Override
            public void onFinish(String strKey) {
                super.onFinish(strKey);
                log.e("onFinish, url: " + strKey);
            }

            @Override
            public void onFailure(String strKey, String strMsg) {
                super.onFailure(strKey, strMsg);
                log.e("onFailure, url: " + strKey + ", strMsg: " + strMsg);
                // The same persisted counter as the MSG_RETRY path: at the limit it is cleared and
                // the service stops; otherwise a retry message carries the version looked up by
                // the failed URL.
                int failTimes = (int) SPUtils.get(UpdateService.this, failTimesKey,0);
                if (failTimes >= maxFailTimes) {
                    SPUtils.remove(UpdateService.this, failTimesKey);
                    handler.sendEmptyMessage(MSG_STOP);
                } else {
                    Message message = Message.obtain();
                    message.obj = versionDataMap.get(strKey);
                    message.what = MSG_RETRY;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onLoading(String strKey, String strSpeed, long nTotalSize, int nProgress) {
                log.e("DownloadProgress: " + nProgress + ", speed: , download: " + nTotalSize + ", url: " + strKey);
            }
        };
    }

    /**
     * 校验下载之后的APK文件
     */
    private void verifyDownloadedApk(final String url) {
        // Captured in a local so that the thread keeps a reference even if onDestroy sets the
        // field to null meanwhile.
        final DownloadManager manager = downloadManager;
        new Thread(new Runnable() {
            @Override
            public void run() {

                String savePath = manager.getRootPath(UpdateService.this, DownloadManager.FILE_ROOT) + StringUtils.getApkNameFromUrl(url);

                //计算文件md5
                File saveFile = new File(savePath);
                // An empty MD5 result ends verification without sending any message, so no install
                // or retry follows.
                String fileMda5 = MD5Util.getMD5(saveFile); //根据文件获取md5校验码
                if (TextUtils.isEmpty(fileMda5)) {
                    log.i("fileMda5 is null !!!");
                } else {
                    //获取对应url下载的versionData
                    VersionData versionData = versionDataMap.get(url);
                    if (versionData != null) {
                        //发送消息给handler，进行处理，如果通过校验就进行安装，否则重新下载
                        Message msg = Message.obtain();
                        msg.obj = versionData;

                        //md5码一致，进行安装App
                        if (fileMda5.equalsIgnoreCase(versionData.md5)) {
                            // On a match, the version is saved as JSON under "version_data" before
                            // the install message is sent.
                            String jsonVersionData = VersionDataCodec.toJson(versionData);
                            if (!TextUtils.isEmpty(jsonVersionData)) {
                                SPUtils.put(UpdateService.this, "version_data", jsonVersionData);
                            }
                            msg.what = MSG_INSTALL;
                        } else {
                            //md5不一致，删除旧文件后重新下载
                            log.i("fileMda5: " + fileMda5 + ", versionData.md5: " + versionData.md5);
                            // On a mismatch, the bad file is deleted before the retry, so the next
                            // download starts from an empty path.
                            deleteOldApk(url);
                            msg.what = MSG_RETRY;
                        }
                        log.i("fileMda5: " + fileMda5 + ", versionData.md5: " + versionData.md5 + " msg.what"+msg.what);
                        //发送消息到handler
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();

    }

    //启动下载任务
    private void startDownloadTask(VersionData versionData) {
        // id takes the current counter and the counter then advances, so the value passed to
        // addHandler and logged is one higher than id.
        int id = nextTaskId++;
        DownLoadCallback callback = createDownloadCallback(versionData.url, versionData.title, versionData.md5, id);
        log.i("versionData.url: " + versionData.url + ", appName: " + versionData.title + ", id: " + nextTaskId);
        downloadManager.addHandler(versionData.url, versionData.title, nextTaskId, callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation calls onStart, which is where the start request is handled.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Releases the download manager and drops pending messages before the references are
        // cleared.
        downloadManager.relase();
        handler.removeCallbacksAndMessages(null);
        downloadManager = null;
        context = null;
        super.onDestroy();
    }

    private void notifyInstall(VersionData versionData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("version_data", versionData);
        // Installation is left to whatever listens for "INSTALL_MESSAGE"; the service passes the
        // version only in a bundle.
        NotificationMgr.getInstance().notify("INSTALL_MESSAGE", bundle);
    }

    /**
     * Starts at 1 and only increases within one service instance; it resets when the service is
     * created again.
     */
    private int nextTaskId = 1;

}
