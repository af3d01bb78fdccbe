/*
 * Android helper routines shared across the app: a share dialog that passes the chosen target on
 * to NewsSharedDialog and ShareUtil, a storage directory lookup, fixed product-flavor checks, Play
 * Store launching and a relaunch of LoadingActivity. All members are static and keep no state; the
 * only stored value read is the "language" preference. openMarketForVersion pulls a package name
 * out of a version URL and otherwise falls back to openAppMarket, which reuses launchMarket with
 * this app's own package name.
 */
package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.model.setting.VersionData;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.LoadingActivity;

import java.io.File;
import java.util.ArrayList;

public class AppShareHelper {
    
    /**
     * show the share dialog
     */
    public static void showShareDialog(Activity activity,String url,String content,String message,String contentUrl,String imageUrl,String source) {
        new NewsSharedDialog.ShareDialogBuilder(activity,
                new NewsSharedDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(Dialog dialog, int which) {
                        // Any exception from the share path is printed and swallowed, so a failed
                        // share gives the caller no error.
                        try {
                            //check the client is installed
                            if (which == 2
                                    && !AppInstallChecker
                                    .isInstalled(activity,
                                            "com.google.android.apps.plus")) {
                                ToastUtils
                                        .showShort(
                                                activity,
                                                activity.getString(R.string.share_no_client_google));
                            } else {
                                dialog.dismiss();
                                // shareTo runs only for a non-empty url. ShareUtil.share runs in
                                // every case, with contentUrl as its link.
                                if (StringUtils.isNotEmpty(url)) {
                                    NewsSharedDialog.shareTo(activity,
                                            which, source, url, 0);
                                }
                                // When no image URL is given, the list is empty rather than null.
                                ArrayList<String> imgList = new ArrayList<>();
                                if (StringUtils.isNotEmpty(imageUrl)) {
                                    imgList.add(imageUrl);
                                }
                                ShareUtil.share(activity, which, content,
                                        message, contentUrl, imgList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build().show();
    }

    public static   File getStorageDir(Context context, @Nullable String dirType) {
        File filesDir = null;
        // Prefers the first app-specific external files directory. It falls back to the internal
        // cache directory when the card is unavailable or no external directory comes back.
        if ( SDCardUtils.isSDCardEnable() ) {
            File[] fs = ContextCompat.getExternalFilesDirs(context,null);
            if ( fs.length >0 ) {
                filesDir =fs[0];
            } else {
                filesDir = context.getCacheDir();
            }
        } else {
            filesDir = context.getCacheDir();
        }
        File dir = filesDir;
        // A null or empty dirType returns the base directory itself. mkdir creates a single level,
        // so a nested dirType such as "a/b" needs "a" to exist already.
        if ( StringUtils.isNotEmpty(dirType) ) {
            dir = new File(filesDir,dirType);
            if ( !dir.exists() ) {
                dir.mkdir();
            }
        }
        return  dir;
    }


    public static File getDefaultStorageDir(Context context) {
        return getStorageDir(context,null);
    }


    public static boolean isLanguageUnset(Context context) {
        // A missing or empty stored "language" value counts as unset.
        return StringUtils.isEmpty(SPUtils.getString(context, "language"));
    }

    /**
     * Each flavor check compares the fixed product string "mata" against a flavor name, so with
     * the literal shown only isMataFlavor returns true.
     */
    public static boolean isMataFlavor() {
        return "mata".equals("mata");
    }

    public static boolean isNoticiasFlavor() {
        return "mata".equals("noticias");
    }

    public static boolean isNoticiasProFlavor() {
        return "mata".equals("noticiaspro");
    }

    public static boolean isNoticiasBoomFlavor() {
        return "mata".equals("noticiasboom");
    }
    public static boolean isNoticiasBoomChileFlavor() {
        return "mata".equals("noticiasboomchile");
    }

    public static boolean isNoticiasBoomColombiaFlavor() {
        return "mata".equals("noticiasboomcolombia");
    }

    public static boolean isNoticiasUsaFlavor() {
        return "mata".equals("noticiasusa");
    }


    public static boolean isHotodayFlavor() {
        return "mata".equals("hotoday");
    }


    public static void openAppMarket(Context context) {
        if (context != null) {
            launchMarket(context, context.getPackageName());
        }
    }

    public static void launchMarket(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                // If the store package is not installed, getLaunchIntentForPackage returns null
                // and the next line throws. The catch then opens the web listing for the same
                // package instead.
                Intent marketIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                marketIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(marketIntent);
            } catch (Exception e) {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    public static void openMarketForVersion(Context context, VersionData version) {
        if (context != null && version != null && !TextUtils.isEmpty(version.url)) {
            String url = version.url;
            int i = url.indexOf("id=");
            String pkgName = "";
            if (i >= 0 && url.length() > i + 3) {
                pkgName = url.substring(i + 3);
            }
            if (!TextUtils.isEmpty(pkgName)) {
                launchMarket(context, pkgName);
            } else {
                openAppMarket(context);
            }
        }
    }

    /**
     * restart from the launcher activity
     */
    public static void restartToLauncher(Context context) {

        if ( context != null ) {
            // The intent is built from the application context and marked MAIN/LAUNCHER, so
            // LoadingActivity starts as it would from the home screen.
            Intent mainIntent = new Intent(context.getApplicationContext(), LoadingActivity.class);
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            context.startActivity(mainIntent);
        }
    }


}
