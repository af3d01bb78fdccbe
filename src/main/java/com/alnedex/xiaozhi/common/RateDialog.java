/*
 * Decides when to ask the user to rate the app and shows that prompt. checkRateTrigger is called
 * with TYPE_APP_START to count launches and with TYPE_FIRST_ACTIVE_FIVE_DAY to record the first
 * active time and later test it. When the test passes, it posts showRateDialog, which stores
 * key_have_show_rate so later checks stop early. Either dialog button dismisses the prompt, and
 * the yes paths open the store through openStore. daysBetween and countDaysAcrossYears count
 * calendar days between two Calendars.
 */
package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RateDialog {
    private static final int TYPE_FIRST_ACTIVE_FIVE_DAY = 0;
    private static final int TYPE_APP_START = 1;
    public static void checkRateTrigger(final Context context, final int type, Handler handler) {
        // Returns at once for a null context or after a prompt has been shown.
        if (context == null || SPUtils.getBoolean(context, "key_have_show_rate")) {
            return;
        }
        boolean isTrigger = false;
        switch (type) {
            case TYPE_FIRST_ACTIVE_FIVE_DAY:
                long firstTime = SPUtils.getLong(context, "key_first_active_time");
                // The first call only stores the time; a zero value means nothing was recorded
                // yet.
                if (firstTime == 0L) {
                    SPUtils.putLong(context, "key_first_active_time", System.currentTimeMillis());
                } else {
                    Calendar currentDate = Calendar.getInstance();
                    Calendar firstActiveDate = Calendar.getInstance();
                    firstActiveDate.setTimeInMillis(firstTime);
                    // Triggers when at least 2 calendar days have passed since the first active
                    // time and key_start_times, raised by TYPE_APP_START calls, has reached 3.
                    if (daysBetween(currentDate, firstActiveDate) >= 2) {
                        int times = SPUtils.getInt(context, "key_start_times");
                        if (times >= 3) {
                            isTrigger = true;
                            AnalyticsReporter.trackEvent(context, "rate_pop_fiveday");
                        }
                    }
                }
                break;
            case TYPE_APP_START:
                SPUtils.putInt(context, "key_start_times", SPUtils.getInt(context, "key_start_times") + 1);
                break;
        }
        if (isTrigger) {
            // The 200 ms delay runs on the caller's Handler. The context must be an Activity here,
            // and a finishing one gets no dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) context).isFinishing())
                        showRateDialog(context, type);
                }
            }, 200);
        }
    }

    public static void showRateDialog(final Context context, final int type) {
        // All the work is skipped when DialogHelper returns null.
        final Dialog dialog = DialogHelper.createDialog(context, R.style.DialogCustomBg);
        if (dialog != null) {
            // This listener is shared by the image and the yes button: it dismisses, opens the
            // store and records the five-day yes event only for that type.
            View.OnClickListener onYesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openStore(v.getContext());
                    switch (type) {
                        case TYPE_FIRST_ACTIVE_FIVE_DAY:
                            AnalyticsReporter.trackEvent(v.getContext(), "rate_fiveday_yes");
                            break;
                    }
                }
            };

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
            ((ImageView) view.findViewById(R.id.rate_img)).setOnClickListener(onYesClickListener);
            ((TextView) view.findViewById(R.id.rate_text_1_tv)).setText(R.string.rate_text_1);
            ((TextView) view.findViewById(R.id.rate_text_2_tv)).setText(R.string.rate_text_2);

            TextView nobtn = (TextView) view.findViewById(R.id.rate_no_btn);
            nobtn.setText(R.string.rate_no_button);
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    switch (type) {
                        case TYPE_FIRST_ACTIVE_FIVE_DAY:
                            AnalyticsReporter.trackEvent(v.getContext(), "rate_fiveday_no");
                            break;
                    }
                }
            });

            TextView yesbtn = (TextView) view.findViewById(R.id.rate_yes_btn);
            yesbtn.setText(R.string.rate_yes_button);
            yesbtn.setOnClickListener(onYesClickListener);

            dialog.setContentView(view);
            // The back key dismisses the dialog, but a touch outside does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnim);
            // The width is 22/25 of the screen in integer math, for example 1080 * 22 / 25 = 950.
            window.setLayout(ScreenUtils.getScreenWidth(context) * 22 / 25,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
            // This flag is set after show, so every later checkRateTrigger call returns early.
            SPUtils.putBoolean(context, "key_have_show_rate", true);
        }
    }

    /**
     * Tries the Play Store activity with a market URI. If the store is missing, the launch intent
     * is null and setComponent throws, so the catch opens the web page instead.
     */
    public static void openStore(Context context) {
        String packagename = context.getPackageName();
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + packagename));
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packagename)));
        }
    }

    /**
     * Counts calendar days from planned to now by day of year, ignoring the time of day. Within
     * one year it is a plain subtraction, for example day 100 minus day 98 gives 2.
     */
    public static int daysBetween(Calendar now, Calendar planned) {
        int betweenYears = 0;
        int betweenDays = 0;

        int firstYear = now.get(Calendar.YEAR);
        int secondYear = planned.get(Calendar.YEAR);

        int firstDay = now.get(Calendar.DAY_OF_YEAR);
        int secondDay = planned.get(Calendar.DAY_OF_YEAR);

        betweenYears = firstYear - secondYear;

        if (betweenYears > 0) {
            betweenDays = countDaysAcrossYears(firstDay, secondDay, firstYear,
                    secondYear, planned);
        } else {
            betweenDays = firstDay - secondDay;
        }
        return betweenDays;
    }

    /**
     * Starts from firstDay minus secondDay and adds the length of each year reached by stepping
     * the calendar's year forward. For example, day 364 of a 365-day year to day 2 of the next
     * 365-day year gives 2 - 364 + 365 = 3.
     */
    public static int countDaysAcrossYears(int firstDay, int secondDay,
                                           int firstYear, int secondYear, Calendar calendar) {
        int betweenDays = firstDay - secondDay;

        int betweenYears = firstYear - secondYear;

        Calendar tempCalendar = null;
        List<Integer> year366 = new ArrayList<Integer>();

        // The passed Calendar itself is stepped rather than a copy, so the caller's planned
        // Calendar has its year changed.
        tempCalendar = calendar;

        int actualMaximum = tempCalendar
                .getActualMaximum(Calendar.DAY_OF_YEAR);
        // For leap years, a 366-day starting year adds one and 366-day years are collected and
        // added after the loop. For spans over one year, a 366-day final year subtracts one.
        if (actualMaximum == 366)
            betweenDays++;
        for (int i = 0; i < betweenYears; i++) {
            tempCalendar.set(Calendar.YEAR, (tempCalendar.get(Calendar.YEAR) + 1));
            int maximum = tempCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            if (maximum == 366) {
                year366.add(maximum);
            } else {
                betweenDays += maximum;
            }

            if (i == betweenYears - 1 && betweenYears > 1) {
                if (maximum == 366) {
                    betweenDays--;
                }
            }

        }
        if (year366.size() >= 1) {
            for (int i = 0; i < year366.size(); i++) {
                if (year366.size() >= 1) {
                    betweenDays += year366.get(i);
                }
            }
        }

        return betweenDays;

    }
}
