/*
 * Decides when to ask the user to share the mood poll, and shows that prompt. A static counter
 * counts qualifying calls within the process. Preferences hold whether the user has already
 * accepted, the number of refusals and when the prompt was last shown. Accepting opens
 * AppShareHelper's share dialog with a poll link built from the product string and SdkConfig's app
 * language, and stops further prompts for good.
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
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.mata.R;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

public class MoodPollGuideHelper {
    /**
     * Counts qualifying calls with from equal to 0 since the last prompt. It is not stored, so it
     * restarts at 0 with the process.
     */
    private static int pollCounter = 0;
    //询问弹窗
    public static void maybeShowPollGuide(final Activity activity,final int from) {
        //如果已经分享过了或取消3次后不再弹出
        if(activity != null && !SPUtils.getBoolean(activity,"key_poll_have_show_guide") &&
                SPUtils.getInt(activity, "key_poll_cancel_count") < 3 ){
                // Prompts at most once per calendar day. On a day that has already had a prompt,
                // calls do not advance the counter.
                long lastTime = SPUtils.getLong(activity, "key_poll_have_show_guide_today");
                if(!DatesUtils.areSameDayMill(lastTime,System.currentTimeMillis())) {
                    boolean needShow = false;
                    // Only from equal to 0 is handled, and its third qualifying call shows the
                    // dialog. Any other value never prompts.
                    switch (from){
                        case 0:
                            pollCounter++ ;
                            if ( pollCounter>=3 ){
                                needShow = true;
                            }
                            break;
                    }
                    if (needShow && !activity.isFinishing()) {
                        showPollDialog(activity,from);
                    }
                }
        }
    }

    /**
     * This method is public and checks none of the limits, so a direct call shows the prompt
     * whatever the counters and flags hold.
     */
    public static void showPollDialog(final Activity activity, final int from){
        final Dialog dialog = DialogHelper.createDialog(activity, R.style.DialogCustomBg);
        if(dialog == null) return;

        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // url is null, so AppShareHelper skips shareTo and only calls ShareUtil.share,
                // with the poll link as contentUrl and an empty image list.
                AppShareHelper.showShareDialog(activity,null,activity.getString(R.string.guide_poll_share_title),activity.getString(R.string.guide_poll_share_des),getPollUrl(),null,"moodpoll");
                //是否记住分享
                SPUtils.putBoolean(activity, "key_poll_have_show_guide", true);
                switch (from){
                    case 0:
                        AnalyticsReporter.trackEvent(v.getContext(),"moodpoll_share");
                        break;
                }
            }
        };

        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_mood_poll,null);
        ImageView mood_poll_img = (ImageView) view.findViewById(R.id.poll_img);
        if(XZAplication.getInstance().nightMode){//第一张背图加点灰色
            mood_poll_img.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }

        ((TextView)view.findViewById(R.id.poll_no_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //取消次数累加
                int cancelCount = SPUtils.getInt(activity, "key_poll_cancel_count");
                cancelCount ++ ;
                // Three refusals end the prompts for good, since maybeShowPollGuide requires a
                // count below 3.
                SPUtils.putInt(activity, "key_poll_cancel_count", cancelCount);
                switch (from){
                    case 0:
                        AnalyticsReporter.trackEvent(v.getContext(),"moodpoll_notshare");
                        break;
                }
            }
        });

        ((TextView)view.findViewById(R.id.poll_yes_btn)).setOnClickListener(btnListener);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnim);
        // Width is 22/25 of the screen; for example 1080 px gives 950 px after integer division.
        int width = ScreenUtils.getScreenWidth(activity)*22/25;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The time is stamped when the prompt is shown, so even a dismissed prompt uses up the
        // day, and the counter restarts from 0.
        SPUtils.putLong(activity, "key_poll_have_show_guide_today", System.currentTimeMillis());
        pollCounter = 0;
    }

    private static String getPollUrl(){
        String url = "";
        if(AppShareHelper.isNoticiasFlavor()
                || AppShareHelper.isNoticiasProFlavor()
                || AppShareHelper.isNoticiasBoomFlavor()
                || AppShareHelper.isNoticiasBoomChileFlavor()
                || AppShareHelper.isNoticiasBoomColombiaFlavor()){//noticias flavors
            url = String.format("http://moodpoll.secondary.example/?productId=%s&app_lan=%s", "mata",SdkConfig.getInstance().getAppLan());
        }else{//other flavors
            url = String.format("http://moodpoll.primary.example/?productId=%s&app_lan=%s", "mata",SdkConfig.getInstance().getAppLan());
        }
        return url;
    }
}
