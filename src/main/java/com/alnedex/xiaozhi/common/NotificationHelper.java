/*
 * Posts the app's system notifications: pushed news items in one of several custom layouts or a
 * plain text fallback, app-update prompts, a persistent news card with a refresh button, and an
 * offline-reading reminder. showNotification picks a picture size from the item's layout and loads
 * the picture with Glide. In the Glide callbacks it hands the bitmap to one of the private style
 * builders, retries layout 3 as layout 2, and falls back to the default notification when building
 * fails. Every notification's tap intent starts PushHandleService, and each news path ends with a
 * reportNewsShow call to AnalyticsReporter.
 */
package com.alnedex.xiaozhi.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.news.NewsItem;
import com.alnedex.model.notification.NotificationStyle;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.service.KeepAliveService;
import com.alnedex.xiaozhi.service.PushHandleService;
import com.alnedex.xiaozhi.update.PushUpdateData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Entry point for a pushed news item. Layouts 1, 2 and 3 get a picture loaded asynchronously
     * and shown in the matching custom layout; any other layout gets the default text notification
     * at once. Returns without posting when context or info is null. The Glide callbacks run
     * later, so the notification appears after this method has returned.
     */
    public static void showNotification(final Context context, final FlowNewsinfo info, final NewsItem item) {
        if (context == null || info == null) {
            return;
        }
        if (item.layout == 1 || item.layout == 2 || item.layout == 3) {
            int wantedWidth;
            int wantedHeight;

            // compute notification image width & height
            if (item.layout == 1) {
                // Target sizes are given in dp and converted to pixels: 41.33 square for layout 1,
                // 64 by 46 for layout 2, and full screen width by 247 for layout 3. Glide scales
                // the bitmap to this size.
                wantedWidth = DensityUtils.dp2px(context, 41.33f);
                wantedHeight = DensityUtils.dp2px(context, 41.33f);
            } else if (item.layout == 2) {
                wantedWidth = DensityUtils.dp2px(context, 64.00f);
                wantedHeight = DensityUtils.dp2px(context, 46.00f);
            } else if (item.layout == 3) {
                wantedWidth = ScreenUtils.getScreenWidth(context);
                wantedHeight = DensityUtils.dp2px(context, 247.00f);
            } else {
                wantedWidth = 128;
                wantedHeight = 128;
            }

            // double check wantedWidth and wantedHeight
            if (wantedWidth <= 0 || wantedHeight <= 0) {
                wantedWidth = 128;
                wantedHeight = 128;
            }

            // get image url
            String imgUrl = "";
            if (item.image != null)
                imgUrl = item.image.imgUrl;

            // use glide to load notification image
            Glide.with(context)
                    .load(imgUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(wantedWidth, wantedHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // An exception from a style builder, such as a bgColor that
                            // Color.parseColor cannot parse, falls back to the plain default
                            // notification so the push is still shown.
                            try {
                                if (item.layout == 1)
                                    showStyle1Notification(context, info, item, resource);
                                else if (item.layout == 2)
                                    showStyle2Notification(context, info, item, resource);
                                else if (item.layout == 3)
                                    showStyle3Notification(context, info, item, resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showDefaultNotification(context, info, item);
                            }

                            // Reached after either branch, so one impression is logged for each
                            // displayed push.
                            AnalyticsReporter.reportNewsShow(info, null, null);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            try {
                                // Records the failed load tagged with the layout; for example,
                                // layout 3 gives the label layout_3.
                                AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "push_loadimage_failed", String.format("layout_%d", item.layout));

                                // Layout 3 gets one retry as layout 2. The item is changed in
                                // place, its URL is rewritten to a small-image URL sized 64 by 46
                                // dp, and showNotification is entered again. The early return
                                // skips the impression report here because the retried call
                                // reports its own. If the retry also fails, layout is now 2 and
                                // the else branch runs, so no loop forms.
                                if (item.layout == 3) {
                                    item.layout = 2;
                                    if (item.image != null)
                                        item.image.imgUrl = ImageUtils.composeSmallImgUrl(item.image.imgUrl, DensityUtils.dp2px(XZAplication.getInstance(), 64), DensityUtils.dp2px(XZAplication.getInstance(), 46));
                                    showNotification(context, info, item);
                                    return;
                                } else {
                                    // Layouts 1 and 2 both end up in the style 1 layout with a
                                    // null bitmap, which puts the launcher icon where the picture
                                    // would be. A layout 2 item whose load failed is therefore
                                    // shown in style 1.
                                    showStyle1Notification(context, info, item, null);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                showDefaultNotification(context, info, item);
                            }

                            AnalyticsReporter.reportNewsShow(info, null, null);
                        }
                    });
        } else {
            showDefaultNotification(context, info, item);
            AnalyticsReporter.reportNewsShow(info, null, null);
        }
    }

    /**
     * Plain text notification with launcher icons, pushTitle as the title and the FlowNewsinfo
     * summary as the text. BigTextStyle lets the full summary show when the entry is expanded.
     * Nothing is posted if the NotificationManager is unavailable.
     */
    private static void showDefaultNotification(Context context, FlowNewsinfo info, NewsItem item) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Intent detailIntent = new Intent(context, PushHandleService.class);
            // The whole FlowNewsinfo travels in the intent, so the service started on tap gets the
            // news item.
            detailIntent.putExtra("FlowNewsinfo", (Parcelable) info);
            // The news id, narrowed to int, is the request code. With FLAG_UPDATE_CURRENT, an
            // existing PendingIntent for the same code and an equal intent keeps its identity but
            // takes these new extras. Narrowing keeps only the low 32 bits, so 4294967297 and 1
            // map to the same code.
            PendingIntent contentIntent = PendingIntent.getService(context, (int) info.newsId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The system locale is applied only while the launcher bitmap and app name are read,
            // and the saved locale is restored at the end. Both calls sit inside the manager
            // check, so they always run as a pair.
            LocaleUtils.applySystemLocale(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setContentIntent(contentIntent)
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(item.pushTitle)
                    .setContentText(info.summary)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(item.pushTitle).bigText(info.summary))
                    .setPriority(item.priority);

            Notification notification = builder.build();
            // Assigned after build, so the notification's defaults are replaced with sound only.
            notification.defaults = Notification.DEFAULT_SOUND;
            // Uses the same id as the request code, so a later push for the same news replaces
            // this entry instead of adding another.
            manager.notify((int) info.newsId, notification);

            LocaleUtils.applySavedLocale(context);
        }
    }

    /**
     * Custom layout with picture, background color, title, description and push time. A null
     * bitmap shows the launcher icon instead. Throws if item.bgColor is not accepted by
     * Color.parseColor; showNotification catches that and falls back to the default notification.
     */
    private static void showStyle1Notification(Context context, FlowNewsinfo info, NewsItem item, Bitmap img) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Intent detailIntent = new Intent(context, PushHandleService.class);
            detailIntent.putExtra("FlowNewsinfo", (Parcelable) info);
            PendingIntent contentIntent = PendingIntent.getService(context, (int) info.newsId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

            if (img != null) {
                rv.setImageViewBitmap(R.id.push_img, img);
            } else {
                LocaleUtils.applySystemLocale(context);
                rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
                LocaleUtils.applySavedLocale(context);
            }

            // The background color reaches the layout as a one-pixel ARGB bitmap filled with
            // bgColor and set on push_bg.
            Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawColor(Color.parseColor(item.bgColor));
            rv.setImageViewBitmap(R.id.push_bg, bg);

            rv.setTextViewText(R.id.push_title, item.pushTitle);
            rv.setTextViewText(R.id.push_desc, item.pushDesc);
            // Title and description get fixed text colors only when bgColor equals this exact
            // value, compared ignoring case. Any other background keeps the layout's own text
            // colors.
            if ("#E63A3A3A".equalsIgnoreCase(item.bgColor)) {
                rv.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
                rv.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // pushTime is in seconds and is multiplied by 1000L in long arithmetic. For example,
            // 3600 becomes 3,600,000 ms, which is then formatted as hour and minute in the device
            // time zone.
            String formatTime = sdf.format(new Date(item.pushTime * 1000L));
            rv.setTextViewText(R.id.push_time, formatTime);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(rv)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setPriority(item.priority)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            builder.setCustomContentView(rv);
            notification.defaults = Notification.DEFAULT_SOUND;

            manager.notify((int) info.newsId, notification);
        }
    }

    /**
     * Works like style 1 but has only picture, background and description, with no title or time.
     * Used directly for layout 2, and for layout 3 after its full-size image failed to load and
     * the retry went through showNotification.
     */
    private static void showStyle2Notification(Context context, FlowNewsinfo info, NewsItem item, Bitmap img) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Intent detailIntent = new Intent(context, PushHandleService.class);
            detailIntent.putExtra("FlowNewsinfo", (Parcelable) info);
            PendingIntent contentIntent = PendingIntent.getService(context, (int) info.newsId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_2);

            if (img != null) {
                rv.setImageViewBitmap(R.id.push_img, img);
            } else {
                LocaleUtils.applySystemLocale(context);
                rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
                LocaleUtils.applySavedLocale(context);
            }

            Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawColor(Color.parseColor(item.bgColor));
            rv.setImageViewBitmap(R.id.push_bg, bg);

            rv.setTextViewText(R.id.push_desc, item.pushDesc);
            // Only the description is recolored for this background value, since this layout has
            // no title.
            if ("#E63A3A3A".equalsIgnoreCase(item.bgColor)) {
                rv.setTextColor(R.id.push_desc, Color.parseColor("#FFFFFF"));
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(rv)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setPriority(item.priority)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            builder.setCustomContentView(rv);
            notification.defaults = Notification.DEFAULT_SOUND;

            manager.notify((int) info.newsId, notification);
        }
    }

    /**
     * Layout 3. The collapsed entry reuses the style 1 layout with title, description and time. On
     * API 16 and newer, an expanded view built from the style 3 layout carries the bitmap that was
     * requested at screen width.
     */
    private static void showStyle3Notification(Context context, FlowNewsinfo info, NewsItem item, Bitmap img) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Intent detailIntent = new Intent(context, PushHandleService.class);
            detailIntent.putExtra("FlowNewsinfo", (Parcelable) info);
            PendingIntent contentIntent = PendingIntent.getService(context, (int) info.newsId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // build notification view
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

            if (img != null) {
                rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            } else {
                LocaleUtils.applySystemLocale(context);
                rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
                LocaleUtils.applySavedLocale(context);
            }

            Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawColor(Color.parseColor(item.bgColor));
            rv.setImageViewBitmap(R.id.push_bg, bg);

            rv.setTextViewText(R.id.push_title, item.pushTitle);
            rv.setTextViewText(R.id.push_desc, item.pushDesc);
            if ("#E63A3A3A".equalsIgnoreCase(item.bgColor)) {
                rv.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
                rv.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String formatTime = sdf.format(new Date(item.pushTime * 1000L));
            rv.setTextViewText(R.id.push_time, formatTime);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(rv)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setPriority(item.priority)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setAutoCancel(true);

            // build collapsed view
            final Notification notification = builder.build();
            builder.setCustomContentView(rv);
            notification.defaults = Notification.DEFAULT_SOUND;

            // build expanded view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_3);

                // The expanded layout is a separate RemoteViews and needs its own push_bg bitmap.
                bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bg);
                canvas.drawColor(Color.parseColor(item.bgColor));
                rv.setImageViewBitmap(R.id.push_bg, bg);

                if (img != null) {
                    rv.setImageViewBitmap(R.id.push_img, img);
                } else {
                    LocaleUtils.applySystemLocale(context);
                    rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
                    LocaleUtils.applySavedLocale(context);
                }

                rv.setTextViewText(R.id.push_desc, item.pushDesc);
                // Bit value 2 of contentType toggles push_icon. For example, contentType 3 gives 3
                // & 2 = 2 and shows the icon, while contentType 1 gives 0 and hides it.
                rv.setViewVisibility(R.id.push_icon, (item.contentType & 2) == 2 ? View.VISIBLE : View.GONE);

                // Assigned directly on the built Notification, and before notify, which is when
                // the expanded view is delivered.
                notification.bigContentView = rv;
            }

            manager.notify((int) info.newsId, notification);
        }
    }

    /**
     * Posts an app-update prompt in the push_update layout. Nothing is shown unless the data and
     * its NotificationStyle both pass isValid and the style's layout is 4. The target version code
     * is both the request code and the notification id, so a repeat prompt for the same version
     * replaces the earlier one. After posting, an update_push_show event records the target
     * version name and promotion.
     */
    public static void showUpdateNotification(Context context, PushUpdateData data) {
        if (context == null || data == null || !data.isValid())
            return;

        NotificationStyle ns = data.notificationStyle;
        if (ns == null || !ns.isValid() || ns.getLayout() != 4)
            return;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_update);

        Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(Color.parseColor(ns.getBgColor()));
        rv.setImageViewBitmap(R.id.push_bg, bg);

        rv.setTextViewText(R.id.push_title, data.title);
        rv.setTextViewText(R.id.push_desc, data.desc);
        rv.setTextViewText(R.id.updateBtn, context.getString(R.string.version_push_update_yes));

        if ("#E63A3A3A".equalsIgnoreCase(ns.getBgColor())) {
            rv.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            rv.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }

        Intent detailIntent = new Intent(context, PushHandleService.class);
        detailIntent.putExtra("push_update_data", data);
        PendingIntent contentIntent = PendingIntent.getService(context, data.targetVersionCode, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher_small)
                .setContent(rv)
                .setContentIntent(contentIntent)
                .setPriority(ns.getPriority())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(data.targetVersionCode, builder.build());

        JSONObject json = new JSONObject();
        // JSONObject.put can throw JSONException. Any failure here prints the trace and skips the
        // analytics event entirely, because the tracking call is inside the same try.
        try {
            json.put("target_version", data.targetVersionName);
            json.put("target_promotion", data.targetPromotion);
            AnalyticsReporter.trackEventJson(context, "update_push_show", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the persistent news card for news.get(page), so page must be a valid index into news
     * or this throws before anything is loaded. The card's refresh button sends KeepAliveService
     * an intent built from the same list and page. The notification id is fixed at 1024, so each
     * call replaces the previous card and cancelNotification removes it.
     */
    public static void showOngoingNotification(final Context context, final ArrayList<FlowNewsinfo> news, final int page) {
        final FlowNewsinfo newsinfo = news.get(page);

        // compute notification image's width & height
        int width = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.width_onelarge);
        // The requested pixel size is the width_onelarge and height_onelarge dimensions scaled by
        // ImageUtils.scaleRatio(200, width). Both values are truncated to int and appended as
        // width and height query parameters.
        int height = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.height_onelarge);
        double ratio = ImageUtils.scaleRatio(200, width);
        String imgUrlParams = new StringBuilder(35)
                .append("&width=")
                .append((int) (width * ratio))
                .append("&height=")
                .append((int) (height * ratio))
                .toString();

        // get notification image url
        String imgUrl = "";
        // A URL is built only when the first image has a non-empty imgUrl. Its surl is preferred
        // when non-empty; otherwise imgUrl itself gets the size parameters. Both fields are read
        // without null checks, so each must be non-null whenever listImages is non-empty.
        if (newsinfo.listImages != null &&
                newsinfo.listImages.size() > 0 &&
                newsinfo.listImages.get(0).imgUrl.length() > 0) {
            if (newsinfo.listImages.get(0).surl.length() > 0)
                imgUrl = ImageUtils.composeImgUrl(newsinfo.listImages.get(0).surl, imgUrlParams);
            else
                imgUrl = ImageUtils.composeImgUrl(newsinfo.listImages.get(0).imgUrl, imgUrlParams);
        }

        // use glide to load image
        Glide.with(context)
                .load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // Only onResourceReady is overridden, so a failed load posts no card and
                    // leaves any earlier card in place. The no-argument SimpleTarget asks Glide
                    // for the original size, so the size is set only by the URL parameters.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            // The page is recorded in FlowNewsCache only when the card is actually
                            // posted, not when the load starts.
                            FlowNewsCache.getInstance().setPage(page);

                            Intent detailIntent = new Intent(context, PushHandleService.class);
                            detailIntent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
                            // Value 5 under the ongoing flag key goes into the tap intent along
                            // with the news item.
                            detailIntent.putExtra("extra_news_notification_ongoing_flag", 5);
                            PendingIntent contentIntent = PendingIntent.getService(context, (int) newsinfo.newsId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_4);

                            if (resource != null) {
                                rv.setImageViewBitmap(R.id.push_img, resource);
                            } else {
                                LocaleUtils.applySystemLocale(context);
                                rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
                                LocaleUtils.applySavedLocale(context);
                            }

                            rv.setTextViewText(R.id.push_title, newsinfo.title);

                            Intent intent = KeepAliveService.buildRefreshIntent(context, news, page);
                            // The refresh intent uses request code 1024, separate from the content
                            // intent, whose request code is the news id. FLAG_UPDATE_CURRENT
                            // replaces the extras of an existing matching PendingIntent, so the
                            // button carries the latest list and page.
                            PendingIntent pi = PendingIntent.getService(context, 1024, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            rv.setOnClickPendingIntent(R.id.refresh_btn, pi);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setContent(rv)
                                    .setContentIntent(contentIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setTicker(context.getResources().getString(R.string.app_name))
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setSmallIcon(R.drawable.ic_launcher_small)
                                    .setAutoCancel(true);

                            Notification notification = builder.build();
                            builder.setCustomContentView(rv);
                            // This assignment replaces every flag the builder set, including
                            // auto-cancel, and leaves only no-clear. The card therefore stays
                            // until cancelNotification removes id 1024.
                            notification.flags = Notification.FLAG_NO_CLEAR;

                            // Uses the same fixed id that cancelNotification cancels, so only one
                            // card exists at a time.
                            manager.notify(1024, notification);

                            AnalyticsReporter.reportNewsShow(newsinfo, null, null);
                        }
                    }
                });
    }

    /**
     * Removes the persistent news card by its fixed id 1024 and leaves other notifications alone.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(1024);
    }

    /**
     * Posts an offline-reading reminder in the style 1 layout with fixed texts, colors and the
     * launcher icon. It uses the application instance as its context, so callers pass nothing. Id
     * 2017 is both the request code and the notification id, so repeated calls replace one entry.
     * The offlinereading_push_imp event is tracked only when the manager exists.
     */
    public static void showOfflineDownloadNotification() {
        Context context = XZAplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Intent intent = new Intent(context, PushHandleService.class);
            intent.putExtra("push_offline_download_aci", true);
            // The action string and the push_offline_download_aci extra set this intent apart from
            // the news intents that go to the same service.
            intent.setAction("com.alnedex.xiaozhi.offline.activity.OfflineDownloadActivity");
            PendingIntent contentIntent = PendingIntent.getService(context, 2017, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

            LocaleUtils.applySystemLocale(context);
            rv.setImageViewResource(R.id.push_img, R.drawable.ic_launcher); // set default image
            LocaleUtils.applySavedLocale(context);

            Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawColor(Color.parseColor("#FFFFFFFF"));
            rv.setImageViewBitmap(R.id.push_bg, bg);

            rv.setTextViewText(R.id.push_title, context.getResources().getString(R.string.offline_notification_title));
            rv.setTextViewText(R.id.push_desc, context.getResources().getString(R.string.offline_notification_desc));
            rv.setTextColor(R.id.push_title, Color.parseColor("#000000"));
            rv.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // DateFormat.format accepts the boxed long millisecond value, giving the current time
            // as hour and minute.
            String formatTime = sdf.format(System.currentTimeMillis());
            rv.setTextViewText(R.id.push_time, formatTime);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(rv)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setPriority(1)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            builder.setCustomContentView(rv);
            notification.defaults = Notification.DEFAULT_SOUND;

            manager.notify(2017, notification);

            AnalyticsReporter.trackEvent(context, "offlinereading_push_imp");
        }
    }

}
