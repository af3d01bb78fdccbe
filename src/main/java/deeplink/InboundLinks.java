package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 解析打开应用的链接（App Links 协议：extra "al_applink_data" 中的 "target_url"）
 */
public class InboundLinks {

    /**
     * App Link 的目标地址；不是 App Link 时为 intent 的 data，都没有时为 null
     */
    public static Uri getTargetUrl(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        if (appLinkData != null && appLinkData.getString("target_url") != null) {
            return Uri.parse(appLinkData.getString("target_url"));
        }
        return intent.getData();
    }
}
