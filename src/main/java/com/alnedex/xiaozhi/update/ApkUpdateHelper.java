/*
 * Manages the APK that the update service has already downloaded. It rebuilds the saved file's
 * path from the version's download URL, using the same root-plus-file-name formula as the service,
 * so every method here finds the same file. It can verify that file against the expected MD5, hand
 * it to the system installer directly or through a forced-install dialog, delete it, and keep a
 * simple "update pending" flag in shared preferences.
 */
package com.alnedex.xiaozhi.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.misadex.view.InterstitialDialog;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.model.setting.VersionData;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import java.io.File;

public class ApkUpdateHelper {

    public static void installDownloadedApk(final Context context,final VersionData versionData){
        if(context == null || versionData == null){
            return;
        }
        // The path is the download manager's root path plus the file name taken from the URL; this
        // must match the path the download service writes to, or the file will not be found.
        final String savePath = DownloadManager.getDownloadManager(context).getRootPath(context, DownloadManager.FILE_ROOT) + StringUtils.getApkNameFromUrl(versionData.url);
        final File saveFile = new File(savePath);

        // Only a notice: there is no return here, so a missing file then fails the check below and
        // falls through to the error log.
        if(!saveFile.exists()){
            ToastUtils.show(context, context.getResources().getString(R.string.update_apk_has_be_deteled), Toast.LENGTH_LONG);
        }

        // Installs only when the application reports it is ready and the file is present;
        // otherwise nothing is installed and only a log line is written.
        if (((XZAplication)context.getApplicationContext()).isAppReady() && saveFile.exists()) {
            Log.i("tag ","main is misss");
            // An updateType of 1 takes the forced path with a blocking dialog, and any other value
            // launches the installer at once.
            if(versionData.updateType == 1){
                showForceInstallDialog(context, versionData, saveFile);
            }else{
                installApk(context, saveFile);
            }
        }
        else{
            LogFactory.createLog().e("MainHomeActivity is not active, or apk is delete");
        }
    }

    /**
     * 打开系统安装界面安装APK
     */
    public static void installApk(final Context context,final File saveFile){
        // Does nothing when the context is null, the file is null or the file is gone, so callers
        // may pass an unchecked file.
        if(context != null && saveFile != null && saveFile.exists()){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application or
            // service context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public static void deleteApk(Context context,String url){
        if(context == null || TextUtils.isEmpty(url)){
            return;
        }
        // Removes the same file that installDownloadedApk and isApkDownloaded look for, derived
        // from the URL in the same way.
        FileUtil.deleteWithPath(DownloadManager.getDownloadManager(context).getRootPath(context,DownloadManager.FILE_ROOT) + StringUtils.getApkNameFromUrl(url));
    }

    public static boolean hasUpdateMessage(final Context context) {
        if(context != null){
            // The flag counts as set only for a stored value above zero; setUpdateMessage always
            // writes 1.
            return SPUtils.getInt(context,"xz_update_message")>0;
        }
        return false;
    }

    public static void setUpdateMessage(final Context context) {
        if(context != null){
            SPUtils.putInt(context, "xz_update_message", 1);
        }
    }

    public static void clearUpdateMessage(final Context context) {
        if(context != null){
            // Clearing removes the key rather than storing 0.
            SPUtils.remove(context, "xz_update_message");
        }
    }


    private static void showForceInstallDialog(final Context context, final VersionData versionData, final File saveFile) {
        // Any interstitial dialog already on screen is closed first, so the update dialog is not
        // shown underneath it.
        InterstitialDialog.Builder.dismissCurrent();
        Dialog dialog = DialogHelper.createUpdateDialog(versionData, context,
                context.getResources().getString(R.string.version_update_install_title),
                context.getResources().getString(R.string.version_update_install_desc),
                context.getResources().getString(R.string.version_update_install),new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {

                        try {
                            // Analytics are recorded only for updates delivered through the APK
                            // channel.
                            if(versionData.updateChannel == VersionData.CHANNEL_APK) {
                                AnalyticsReporter.trackEvent(
                                        context,
                                        "forceupdate_apk_install_done");
                            }
                            SPUtils.put(context,"is_open",true);
                            // The file is checked again at click time, because it may have been
                            // deleted while the dialog was open; in that case a toast is shown
                            // instead.
                            if (context != null && saveFile != null && saveFile.exists()) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(
                                        Uri.fromFile(saveFile),
                                        "application/vnd.android.package-archive");
                                // After the installer activity starts, the process ends itself
                                // with System.exit(0), leaving the installer to replace the app.
                                context.startActivity(intent);
                                //退出自己，交给安装程序
                                System.exit(0);
                            }else{
                                ToastUtils.show(context, context.getResources().getString(R.string.update_apk_has_be_deteled), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {

                        // The quit button only records an analytics event; this listener takes no
                        // other action.
                        if(versionData.updateChannel == VersionData.CHANNEL_APK) {
                            AnalyticsReporter.trackEvent(
                                    context,
                                    "forceupdate_apk_install_quit");
                        }
                    }
                }, true);

        if(dialog != null){
            dialog.show();
        }

        // This event is recorded even when createUpdateDialog returns null and no dialog is shown.
        AnalyticsReporter.trackEvent(
                context,
                "forceupdate_apk_install_dialog");
    }

    public static boolean isApkDownloaded(Context context, VersionData versionData){
        boolean isDowned = false;
        // The result is false when the URL or the expected MD5 is empty, so a version without a
        // checksum never counts as downloaded.
        if(context != null && versionData != null && !TextUtils.isEmpty(versionData.url) && !TextUtils.isEmpty(versionData.md5)){
            String savePath = DownloadManager.getDownloadManager(context).getRootPath(context, DownloadManager.FILE_ROOT) + StringUtils.getApkNameFromUrl(versionData.url);
            File saveFile = new File(savePath);
            // The hex digests are compared without regard to case, so an upper-case and a
            // lower-case MD5 of the same bytes still match.
            if(saveFile.exists() && versionData.md5.equalsIgnoreCase(MD5Util.getMD5(saveFile))){
                isDowned = true;
            }
        }
        return isDowned;
    }

}
