/*
 * Decides whether to prompt a signed-out user to log in with a third-party account, and shows that
 * prompt. Three static fields carry state between calls for the life of the process. The cancel
 * count and the time of the last prompt are kept in preferences, so the daily limit and the
 * three-cancel limit survive restarts. maybeShowGuideLogin is the entry point. It records the
 * source that the dialog's button handlers later read to pick the analytics event, and showing the
 * dialog stamps the time and resets the danmu counter.
 */
package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.mata.R;
import com.alnedex.se.PiAccountManager;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;

/**
 * 未登录时提醒使用第三方账号登录：评论、表态时提醒，同一弹幕key第3次时提醒
 * 每天最多提醒一次，取消3次后不再提醒
 */
public class GuideLoginDialogHelper {

    /** 提示来源，上一次弹幕的key，弹幕计数*/
    private static String guideKey;
    /**
     * The last source passed to maybeShowGuideLogin. It is set even when no dialog follows, and
     * the click handlers read it when the user answers.
     */
    private static int guideSource = 0;
    /**
     * Counts consecutive calls with the same danmu key. It is reset when the key changes and after
     * a dialog is shown.
     */
    private static int guideShowCount = 0;

    /***
     * @param source 提示来源，1弹幕，2评论，3表态
     */
    public static void maybeShowGuideLogin(final Activity activity, String key, final int source){
        boolean needShow = false;
        //未登录
        if(activity != null && PiAccountManager.getInstance( activity, "GuideLoginManager").getUser() == null) {
            //登录状态检测为异步
            PiAccountManager.getInstance(activity, "GuideLoginManager").unRegister("GuideLoginManager");
            // Three cancels stop all prompts until a login click removes the stored count.
            int cancelCount = SPUtils.getInt(activity, "key_cancel_count");
            if ( cancelCount<3 ) {//cancel count < 3
                long lastTime = SPUtils.getLong(activity, "key_have_show_guide_today");
                // Allows only one prompt per calendar day. On a day that has already had a prompt,
                // danmu calls do not advance the counter either.
                if (!DatesUtils.areSameDayMill(lastTime,System.currentTimeMillis())) {//不是同一天
                    guideSource = source;
                    if (1 == source) {//弹弹幕
                        // For danmu calls, key must be non-null. The same key three times in a row
                        // gives counts 1, 2 and 3 and shows on the third. A different key restarts
                        // the count at 1, so "a", "a", "b" shows nothing.
                        if( !key.equals(guideKey) ){
                            guideKey = key;
                            guideShowCount = 0;
                        }
                        guideShowCount ++;
                        if( guideShowCount >= 3){
                            needShow = true;
                        }
                    }else if(2 == source ||
                            3 == source){//评论或表态
                        // Comments (2) and attitudes (3) prompt on the first qualifying call; any
                        // other source never prompts.
                        needShow = true;
                    }
                    // Showing is skipped when the activity is finishing, since a dialog cannot
                    // attach to a window that is going away.
                    if (needShow && !activity.isFinishing()) {
                        showGuideDialog(activity);
                    }
                }
            }
        }else{//已登录
            PiAccountManager.getInstance( activity, "GuideLoginManager").unRegister("GuideLoginManager");
        }
    }

    private static void showGuideDialog(final Activity activity) {
        final Dialog dialog = DialogHelper.createDialog(activity, R.style.DialogCustomBg);
        // When createDialog gives null, nothing is shown and neither the timestamp nor the counter
        // changes.
        if(dialog == null){
            return;
        }
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_guide_login,null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        if(XZAplication.getInstance().nightMode){//第一张背图加点灰色
            // In night mode the illustration is multiplied with gray to darken it.
            imageView.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }

        TextView guide_login_btn = (TextView) view.findViewById(R.id.guide_login_btn);
        TextView guide_login_cancel_btn = (TextView) view.findViewById(R.id.guide_login_cancel_btn);
        guide_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ThirdLoginManager.getInstance( activity, "GuideLoginManager").login(activity, 1);
                ThirdLoginManager.getInstance( activity, "GuideLoginManager").unRegister("GuideLoginManager");
                // A login click removes the stored cancel count, which restores all three cancels.
                SPUtils.remove(activity, "key_cancel_count");
                switch (guideSource) {
                    case 1 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "danmu_click_yes");
                        break;
                    case 2 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "comment_click_yes");
                        break;
                    case 3 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "attitude_click_yes");
                        break;
                }
            }
        });
        guide_login_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only this button counts as a cancel. Closing with the back key, which
                // setCancelable(true) allows, dismisses the dialog without incrementing the count.
                int cancelCount = SPUtils.getInt(activity, "key_cancel_count");
                cancelCount ++ ;
                SPUtils.putInt(activity, "key_cancel_count", cancelCount);
                switch (guideSource) {
                    case 1 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "danmu_click_no");
                        break;
                    case 2 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "comment_click_no");
                        break;
                    case 3 :
                        AnalyticsReporter.trackEvent(activity.getApplicationContext(), "attitude_click_no");
                        break;
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Touches outside the dialog do not dismiss it, so the user must pick a button or press
        // back.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The daily limit is stamped when the dialog is shown, not when it is answered.
        SPUtils.putLong(activity, "key_have_show_guide_today", System.currentTimeMillis());
        guideShowCount = 0;
    }


}
