/*
 * Handles comment-reply (501), comment-like (502) and feedback (601) pushes, stores them and posts
 * custom-layout notifications. handlePushByCmd parses the data according to cmd. Replies and likes
 * are written through CommentDao and bump the MESSAGE_COUNT counter in SPUtils, which
 * hasUnreadMessages reads and clearMessageCount removes; each increment fires a NEW_MESSAGE event.
 * Reply and like notifications appear only while comment push is enabled, and likes only at counts
 * of 3, 6, 12, 24 and so on. Every notification goes through showNotification, whose id is the
 * hash of a string key, so a repeated key replaces the earlier notification.
 */
package com.alnedex.xiaozhi.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.mata.R;
import com.alnedex.model.detail.DetailCommentParser;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.model.setting.PushContent;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.common.LocaleUtils;
import com.alnedex.xiaozhi.message.comment.CommentLike;
import com.alnedex.xiaozhi.message.db.CommentDao;
import com.alnedex.xiaozhi.setting.UserFeedbackNewActivity;
import com.alnedex.xiaozhi.setting.UserMessageActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {

    /**
     * True when at least one reply or like has been counted since the last clearMessageCount.
     */
    public static boolean hasUnreadMessages(Context context) {
        return SPUtils.getInt(context, "MESSAGE_COUNT") > 0;
    }

    public static void handlePushByCmd(Context context, String data, int cmd) {
        // Null data is ignored. Any exception in parsing or display is swallowed, so a bad payload
        // ends handling without a notification.
        if(data != null) {
            try {
                if(cmd == 501) {
                    JSONObject dataJson = new JSONObject(data);
                    NewsDetailComment comment = DetailCommentParser.parseDetailComment(dataJson);
                    // Reply pushes without a comment or its news info are dropped before
                    // analytics.
                    if (comment != null && comment.newsInfo != null) {
                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put("content_id", comment.newsInfo.contentId);
                            eventData.put("cpack", comment.cpack);
                        } catch (Exception e) {
                            LogFactory.createLog().w(e);
                        }

                        // The arrival event is sent even if isValid then rejects the comment.
                        AnalyticsReporter.trackEventJson(context, "push_arrive_reply", eventData);

                        if (comment.isValid()) {
                            // Valid replies are stored and counted even when comment push is
                            // disabled; only the notification depends on that setting.
                            CommentDao.getInstance(context).insertComment(comment);
                            if(AppSettingsPrefs.isCommentPushEnabled(context)) {
                                Intent i = new Intent(context, UserMessageActivity.class);
                                i.putExtra("message_type", "comment_reply");
                                i.putExtra("comment_id", comment.commentId);

                                // A random request code keeps each PendingIntent separate, so
                                // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
                                // notification.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                                        i, PendingIntent.FLAG_UPDATE_CURRENT);

                                // The comment id is the notification key, so a later reply push
                                // with the same comment id replaces this notification.
                                showNotification(context
                                        , pendingIntent
                                        , comment.commentId
                                        , context.getString(R.string.app_name)
                                        , buildReplyText(context, comment.replyComment.userName, comment.replyComment.content).toString());
                            }else{
                                LogFactory.createLog().i("评论回复推送不展示");
                            }

                            incrementMessageCount(context);
                        }
                    }
                } else if(cmd == 502) {

                    handleLikeMessage(context, data);

                }
                else if(cmd == 601)
                {
                    LogFactory.createLog("zdy").i(data + "     z");
                    JSONObject dataJson = new JSONObject(data);
                    PushContent pushContent = PushContent.PushContentParser.fromJson(dataJson.optJSONObject("custData"));
                    // Only action "1001" produces a feedback notification; other 601 payloads do
                    // nothing.
                    if(pushContent!=null&&"1001".equals(pushContent.getAction()))
                    {
                        Intent i = new Intent(context, UserFeedbackNewActivity.class);
                        i.putExtra("isPush", true);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                                i, PendingIntent.FLAG_UPDATE_CURRENT);

                        // A random key gives each feedback push its own notification. A missing
                        // title shows the literal text "title".
                        showNotification(context
                                , pendingIntent
                                , String.valueOf(UUID.randomUUID(). hashCode())
                                , StringUtils.isEmpty(pushContent.title)?"title":pushContent.title
                                , pushContent.getContent());
                    }
                }
            } catch(Exception e) {
            }
        }
    }

    private static void handleLikeMessage(Context context, String data) {
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(data);
        } catch (JSONException e) {
            // Malformed JSON is dropped silently, before any analytics or storage.
            return;
        }

        CommentLike like = CommentLike.fromJson(dataJson);
        if (like != null && like.isValid()) {
            AnalyticsReporter.trackEventWithLabel(context, "push_arrive_like",
                    like.getCommentId());
            // The like is inserted before showLikeNotification counts likes, so the count includes
            // this one.
            CommentDao.getInstance(context).insertLike(like);
            showLikeNotification(context, like);

            incrementMessageCount(context);
        }
    }

    private static void showLikeNotification(Context context, CommentLike like) {
        if(AppSettingsPrefs.isCommentPushEnabled(context)) {
            // The third like of a comment notifies, the fourth and fifth do not, and the sixth
            // does.
            int likeCount = CommentDao.getInstance(context).countLikes(like.getCommentId());

            if (isTripleOfPowerOfTwo(likeCount)) {
                Intent i = new Intent(context, UserMessageActivity.class);
                i.putExtra("message_type", "comment_like");
                i.putExtra("comment_id", like.getCommentId());

                PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification(context
                        , pendingIntent
                        , like.getCommentId() + "100"
                        , context.getString(R.string.app_name)
                        , buildLikeText(context, likeCount, like.getCommentContent()).toString());

                // Impressions are counted only when a notification is actually posted.
                AnalyticsReporter.trackEventWithLabel(context, "push_imp_like", like.getCommentId());
            }
        }
    }

    /**
     * Tests whether number equals 3 times 2^k. 12 gives 4, and log2 4 = 2, so true. 9 gives 3, and
     * log2 3 ≈ 1.58, so false. 3 gives 1, and log2 1 = 0, so it is true as well.
     */
    private static boolean isTripleOfPowerOfTwo(int number) {
        if(number <= 0) {
            return false;
        }

        if (number % 3 == 0) {
            int n = number / 3;
            double logResult = Math.log(n) / Math.log(2);
            return isWholeNumber(logResult);
        } else {
            return false;
        }
    }

    private static boolean isWholeNumber(double n) {
        // Accepts a fractional part under 1e-10 to absorb floating-point error in the log
        // quotient.
        return n - Math.floor(n) < 1.e-10;
    }

    private static void incrementMessageCount(Context context) {
        // The counter is shared with hasUnreadMessages and clearMessageCount; NEW_MESSAGE
        // listeners are told only after the write.
        int count = SPUtils.getInt(context, "MESSAGE_COUNT");

        count++;

        SPUtils.putInt(context, "MESSAGE_COUNT", count);

        NotificationMgr.getInstance().notify("NEW_MESSAGE", null);
    }

    public static void clearMessageCount(Context context) {
        SPUtils.remove(context, "MESSAGE_COUNT");
    }

    private static void showNotification(Context context
            , PendingIntent pendingIntent
            , String notifyId
            , String title
            , String message) {
        // An empty key falls back to "1", and null texts become empty strings before they reach
        // the RemoteViews calls.
        if(StringUtils.isEmpty(notifyId))
            notifyId = "1";
        if(title == null)
            title = "";
        if(message == null)
            message = "";
        // The system locale is applied only while the layout and ticker strings are built. The
        // saved app locale is restored before the notification itself is built.
        LocaleUtils.applySystemLocale(context);
        RemoteViews views=new RemoteViews(context.getPackageName(),R.layout.push_comment_message);
        views.setTextViewText(R.id.titleTV, title);
        views.setTextViewText(R.id.contentTV,message);
        // Arrival time as HH:mm, for example 09:05.
        views.setTextViewText(R.id.timeTV,new SimpleDateFormat("HH:mm", Locale.getDefault()).format(System.currentTimeMillis()));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setContentIntent(pendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContent(views);
        LocaleUtils.applySavedLocale(context);
        Notification notification = builder.build();

        // Replaces the notification defaults with sound only.
        notification.defaults=Notification.DEFAULT_SOUND;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Equal keys give equal hash ids, so posting with an existing key replaces that
            // notification.
            manager.notify(notifyId.hashCode(), notification);
        }
    }

    /**
     * likeCount picks the plural form and is also the first format argument. content is
     * HTML-escaped, so fromHtml renders only the resource string's markup.
     */
    public static CharSequence buildLikeText(Context context, int likeCount, String content) {
        return Html.fromHtml(
            context.getResources().getQuantityString(
                    R.plurals.comment_like_message
                    , likeCount
                    , likeCount
                    , TextUtils.htmlEncode(content)));
    }

    /**
     * Nickname and content are HTML-escaped before insertion, so user text shows literally while
     * the resource string's markup is rendered.
     */
    public static CharSequence buildReplyText(Context context, String nickname, String content) {
        return Html.fromHtml(
        context.getString(R.string.comment_reply_message
                , TextUtils.htmlEncode(nickname)
                , TextUtils.htmlEncode(content)));
    }
}
