/*
 * Sets and cancels a one-shot alarm that fires LockSourceCardBroadcastReceiver after a random
 * delay, and warms Glide's cache with every image of the source cards. scheduleRandomAlarm and
 * cancelAlarm build the same broadcast PendingIntent: same receiver class, request code 0 and
 * FLAG_ONE_SHOT. That match is what lets cancelAlarm find the alarm that was set.
 */
package com.alnedex.xiaozhi.lock.biz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.alnedex.core.log.LogFactory;
import com.alnedex.model.config.ConfigLockScreenSourceCard;
import com.alnedex.xiaozhi.lock.receiver.LockSourceCardBroadcastReceiver;

import java.util.Random;

public class LockAlarmScheduler {

    public static void scheduleRandomAlarm(Context context, int maxTime) {
        Intent i = new Intent(context, LockSourceCardBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // nextInt(maxTime) yields 0 to maxTime-1 seconds, so maxTime must be positive or nextInt
        // throws; e.g. maxTime 60 gives a delay of 0 to 59000 ms, computed in int arithmetic.
        long delayTime = new Random().nextInt(maxTime) * 1000;

        // ELAPSED_REALTIME does not wake the device, so a sleeping device gets the broadcast only
        // when it next wakes.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayTime, pi);
        LogFactory.createLog("LockRecyclerActivity").i("开始定时delayTime:"+delayTime+", 最大计时："+maxTime);
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, LockSourceCardBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // AlarmManager matches the alarm by the PendingIntent's intent and request code, so both
        // must stay in step with scheduleRandomAlarm.
        am.cancel(sender);
    }

    public static void preloadImages(Context context, ConfigLockScreenSourceCard config) {
        LogFactory.createLog("LockRecyclerActivity").i("预先加载图片");
        for (ConfigLockScreenSourceCard.SourceCard card : config.sourceCards) {
            Glide.with(context).load(card.backgroundUrl)
                    .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(card.sourceNamePicUrl)
                    .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(card.mediaLogoUrl)
                    .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(card.slashPicUrl)
                    .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }
}
