/*
 * Wraps runtime permission checks and requests around one shared request code, 10000, and passes
 * results for that code back one permission at a time through PermissionResultCallback.
 */
package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alnedex.core.utils.ToastUtils;

public class PermissionUtils {

    public static interface PermissionResultCallback {
        void onPermissionResult(String permission, boolean isGranted);
    }

    public static boolean checkPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(Activity activity, String permission) {
        // -1 is never positive, so this always requests directly without a rationale.
        requestPermissionWithRationale(activity, permission, -1);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 10000);
    }

    public static void requestPermissionWithRationale(Activity activity, String permission, int reason) {
        // When a rationale string id is given and the system says a rationale is due, only a long
        // toast is shown and no request is made, so the caller has to ask again later.
        if (reason > 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ToastUtils.showLong(activity, activity.getString(reason));
        } else {
            requestPermissions(activity, new String[]{ permission });
        }
    }

    /**
     * Results for request codes other than 10000 are ignored. Each permission is paired with the
     * grant result at the same index, so grantResults must be at least as long as permissions;
     * empty arrays produce no callbacks.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, PermissionResultCallback callback) {
        switch (requestCode) {
            case 10000:
                for (int i = 0; i < permissions.length; ++i) {
                    callback.onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                break;
        }
    }

}
