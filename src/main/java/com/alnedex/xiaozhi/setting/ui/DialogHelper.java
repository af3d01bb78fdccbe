/*
 * Static helpers that build the app's dialogs and custom toasts. Most dialog builders first check
 * that the context is an Activity that is not finishing and return null otherwise, so callers must
 * null-check the result. Day or night styles and images come from the XZAplication nightMode flag.
 * createAlertDialog and its two wrappers, createBaseDialog, createListDialog, createFeedbackDialog
 * and createNewsDetailDialog show the dialog before returning it. createDialog,
 * createLoadingDialog, createProgressDialog and createUpdateDialog return it unshown for the
 * caller to show.
 */
package com.alnedex.xiaozhi.setting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.mata.R;
import com.alnedex.model.setting.VersionData;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.setting.SettingActionListener;

/**
 * Dialog辅助工具类
 */
public class DialogHelper {

    /**
     * Chooses the icon in showLoadResult: SUC and ERROR both end with dialog_load_suc, and FAIL
     * uses dialog_load_fail.
     */
    public enum LoadResult {SUC, FAIL, ERROR}


    /**
     * 创建Dialog
     *
     * @param context
     * @param theme   Dialog样式
     */
    public static Dialog createDialog(Context context, int theme) {
        // 如果传入的Context类型不匹配，则动态加载失败
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            // A dialog needs a live Activity window, so a plain Context, a null context or a
            // finishing Activity yields null rather than a dialog.
            return null;
        }

        // The dialog is returned unshown and without content; callers set the content view and
        // call show().
        Dialog dialog = new Dialog(context, theme);
        return dialog;
    }

    /**
     * 仅显示Toast（默认距顶部42dp）
     *
     * @param context
     * @param content  显示的内容
     * @param duration 显示的时长（单位：毫秒）
     */
    public static void showToast(Context context, String content, final long duration) {
        // Delegates with a fixed 42dp offset from the top of the screen.
        showToastWithOffset(context, content, duration, 42);
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param content  显示的内容
     * @param duration 显示的时长（单位：毫秒）
     * @param offsetDp Toast距顶部的距离（dp）
     */
    public static void showToastWithOffset(final Context context, String content, final long duration, int offsetDp) {
        // The custom layout replaces the standard toast look, and its text view is stretched to
        // full width and centred.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_alter, null);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView toastText = (TextView) view.findViewById(R.id.chapteralter);
        toastText.setLayoutParams(llParams);
        toastText.setGravity(Gravity.CENTER);
        toastText.setText(content);

        final Toast toast = new Toast(context);
        // dp2px converts offsetDp to pixels for the current density, so the gap from the top looks
        // the same on any screen.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, DensityUtils.dp2px(context, offsetDp));
        toast.setView(view);
        // LENGTH_LONG is only the upper bound. The handler below cancels the toast after duration
        // ms, but a duration longer than the toast's own long lifetime has no effect because the
        // toast is already gone.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, normally the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (toast != null) {
                            toast.cancel();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Message 1 triggers the cancel; for example, duration 1500 hides the toast 1.5 seconds
        // after show().
        handler.sendEmptyMessageDelayed(1, duration);
    }

    public static void showLoadResult(Context context, String content,
                                      LoadResult loadResult) {
        // Shows a centred, short toast with an icon above the text; unlike showToastWithOffset,
        // its lifetime is not overridden.
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading_result, null);
        TextView title = (TextView) view.findViewById(R.id.loading_content_tv);
        title.setText(content);

        // The initial value is what ERROR keeps, because its case does not assign one.
        int drawableId = R.drawable.dialog_load_suc;
        switch (loadResult) {
            case SUC:
                drawableId = R.drawable.dialog_load_suc;
                break;
            case FAIL:
                drawableId = R.drawable.dialog_load_fail;
                break;

            case ERROR:
                break;
        }
        // Passing the drawable only in the top slot places the icon above the text at its own
        // intrinsic size.
        title.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
                0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 创建Loading对话框
     *
     * @param context
     * @param content 文字提示
     */
    @SuppressLint("InflateParams")
    public static Dialog createLoadingDialog(Context context, String content) {
        // A null from createDialog passes straight through, so the caller must check before
        // calling show().
        final Dialog dialog = createDialog(context, R.style.DialogCustomBg);
        if (dialog == null) {
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tvContent = (TextView) view.findViewById(R.id.loading_content_tv);
        tvContent.setText(content);
        dialog.setContentView(view);
        // Touching outside does not close the loading dialog, but the back key can still cancel it
        // because the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // Loading对话框的宽度为200dp
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 创建进度对话框
     *
     * @param context
     * @param content 文字提示
     */
    @SuppressLint("InflateParams")
    public static Dialog createProgressDialog(Context context, String content) {
        // Unlike createLoadingDialog, no window size is set here, so the ProgressDialog style and
        // the layout decide the size.
        final Dialog dialog = createDialog(context, R.style.ProgressDialog);
        if (dialog == null) {
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_loading, null);
        TextView tvContent = (TextView) view.findViewById(R.id.message);
        tvContent.setText(content);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dialog;
    }

    /**
     * 创建版本更新提示对话框
     *
     * @param context
     * @param title         标题
     * @param content       内容
     * @param updateText    更新按钮文字
     * @param onUpdate      点击更新后触发事件
     * @param onClose       点击关闭后触发事件
     * @param onForceCancel 强制更新时点击取消后触发事件
     * @param force         true：强制更新；false：非强制更新
     */
    public static Dialog createUpdateDialog(final VersionData data, Context context, String title, String content,
                                            String updateText, final View.OnClickListener onUpdate, final View.OnClickListener onClose,
                                            final View.OnClickListener onForceCancel, final boolean force) {
        // Builds the update prompt unshown. The force flag decides whether the close button exists
        // and what the back key does, and data.updateChannel decides whether the update button
        // keeps the dialog open.
        final Dialog dialog = createDialog(context, R.style.DialogCustomBg);
        if (dialog == null) {
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_app_tip, null);
        LinearLayout contentContianer = (LinearLayout) view.findViewById(R.id.contentContainer);
        TextView tvContent = (TextView) view.findViewById(R.id.content);
        TextView tvTitle = (TextView) view.findViewById(com.facebook.R.id.title);
        TextView tvUpdate = (TextView) view.findViewById(R.id.update_tv);
        ImageView ivClose = (ImageView) view.findViewById(R.id.btn_close);
        ImageView bigUpdateIcon = (ImageView) view.findViewById(R.id.big_update_icon);
        // Close icon, header image and card background all switch together between their night and
        // day drawables.
        if (XZAplication.getInstance().nightMode) {
            ivClose.setImageResource(R.drawable.interstitial_close_night);
            bigUpdateIcon.setImageResource(R.drawable.update_test_img_night);
            contentContianer.setBackgroundResource(R.drawable.interstitial_shape_night);
        } else {
            ivClose.setImageResource(R.drawable.interstitial_new_close);
            bigUpdateIcon.setImageResource(R.drawable.update_test_img);
            contentContianer.setBackgroundResource(R.drawable.interstitial_shape_day);
        }

        // Empty or null text keeps whatever text the layout already has for the button, title and
        // content respectively.
        if (!StringUtils.isEmpty(updateText)) {
            tvUpdate.setText(updateText);
        }

        // In forced mode the close icon is hidden, so only the update button and the back key
        // remain.
        if (force) {
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            // When onClose is null the close icon is still visible but has no click listener, so
            // tapping it does nothing.
            if (onClose != null) {

                ivClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onClose.onClick(v);
                    }
                });
            }
        }
        // Without onUpdate the button has no listener at all and tapping it neither dismisses nor
        // updates.
        if (onUpdate != null) {
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open only for a forced update through the CHANNEL_GP
                    // channel. For example, force=true with CHANNEL_GP keeps it on screen after
                    // the tap, while force=false with any channel dismisses it before onUpdate
                    // runs.
                    if (!force || data.updateChannel != VersionData.CHANNEL_GP) {
                        dialog.dismiss();
                    }
                    onUpdate.onClick(v);
                }
            });
        }
        if (!StringUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        if (StringUtils.isEmpty(title)) {
            tvTitle.setText(context.getResources().getString(R.string.version_update));
        } else {
            tvTitle.setText(title);
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Runs when the dialog is cancelled, for example by the back key, since outside touches
        // are disabled just above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling a forced update calls onForceCancel and then ends the whole process
                // with System.exit(0). Listeners here receive a null View, so they must not use
                // their argument.
                if (force) {
                    if (onForceCancel != null) {
                        onForceCancel.onClick(null);
                    }
                    System.exit(0);
                } else {
                    // The non-forced path mirrors the close icon but passes null instead of the
                    // clicked view to onClose.
                    dialog.dismiss();
                    if (onClose != null) {
                        onClose.onClick(null);
                    }
                }
            }
        });

        Window window = dialog.getWindow();
        // An empty BitmapDrawable replaces the theme's window background, so only the layout's own
        // card background is drawn.
        window.setBackgroundDrawable(new BitmapDrawable());
        int deviceWidth = DeviceConfig.getDeviceWidth();
        // The dialog takes 76% of the device width; for example, 1080 px gives (int) 820.8 = 820
        // px, with height wrapping the content.
        int updateDialogWidth = (int) (deviceWidth * 0.76);
        window.setLayout(updateDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 创建自定义样式的确认框（只有确认按钮的监听器）
     *
     * @param context
     * @param title            标题
     * @param message          内容
     * @param negativeButton   取消按钮文字
     * @param positiveButton   确认按钮文字（如果为空，默认为R.string.channel_yes）
     * @param positiveListener 确认按钮点击监听器
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String negativeButton, String positiveButton, DialogInterface.OnClickListener positiveListener) {
        // Negative and neutral listeners are null, so tapping the negative button, if its text is
        // set, just dismisses with no callback.
        return createAlertDialog(context, title, message, negativeButton, positiveButton, null, null, positiveListener, null);
    }

    /**
     * 创建自定义样式的确认框（两个按钮）
     *
     * @param context
     * @param title            标题
     * @param message          内容
     * @param negativeButton   取消按钮文字
     * @param positiveButton   确认按钮文字（如果为空，默认为R.string.channel_yes）
     * @param negativeListener 取消按钮点击监听器
     * @param positiveListener 确认按钮点击监听器
     */
    public static Dialog createTwoButtonDialog(Context context, String title, String message,
                                               String negativeButton, String positiveButton, DialogInterface.OnClickListener negativeListener,
                                               DialogInterface.OnClickListener positiveListener) {

        // Same as createConfirmDialog but with a negative listener; no neutral button is added
        // because its text is null.
        return createAlertDialog(context, title, message, negativeButton, positiveButton, null, negativeListener, positiveListener, null);
    }

    /**
     * 创建自定义样式的确认框（最多三个按钮）
     *
     * @param context
     * @param title            标题
     * @param message          内容
     * @param negativeButton   取消按钮文字
     * @param positiveButton   确认按钮文字（如果为空，默认为R.string.channel_yes）
     * @param neutralButton    中立按钮文字
     * @param negativeListener 取消按钮点击监听器
     * @param positiveListener 确认按钮点击监听器
     * @param neutralListener  中立按钮点击监听器
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeButton, String positiveButton, String neutralButton,
                                           DialogInterface.OnClickListener negativeListener,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener neutralListener) {
        // 如果传入的Context类型不匹配，则动态加载失败
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            // Repeats the Activity check because this method uses AlertDialog.Builder directly
            // instead of createDialog.
            return null;
        }

        // Night mode is read through the Activity's Application, which must be an XZAplication for
        // the cast to succeed.
        boolean isNightMode = ((XZAplication) ((Activity) context).getApplication()).nightMode;
        int dialogTheme = isNightMode ? R.style.DialogDefaultNight : R.style.DialogDefault;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, dialogTheme);
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            alertDialog.setMessage(message);
        }
        // The positive button is always present; empty or null text falls back to the channel_yes
        // string.
        positiveButton = TextUtils.isEmpty(positiveButton) ? context.getString(R.string.channel_yes) : positiveButton;
        alertDialog.setPositiveButton(positiveButton, positiveListener);
        // Negative and neutral buttons are added only when their text is non-empty, so null text
        // removes the button entirely.
        if (!TextUtils.isEmpty(negativeButton)) {
            alertDialog.setNegativeButton(negativeButton, negativeListener);
        }
        if (!TextUtils.isEmpty(neutralButton)) {
            alertDialog.setNeutralButton(neutralButton, neutralListener);
        }
        // show() creates and displays the dialog. The button views can only be fetched and
        // restyled after this point, which is why the styling follows it.
        AlertDialog dialog = alertDialog.show();
        // The negative button gets a fixed grey colour, and both buttons lose the theme's bold
        // typeface and use the normal one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#727272"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.NORMAL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.NORMAL);
        return dialog;
    }

    /**
     * 创建自定义样式的确认框（两个按钮）
     */
    public static Dialog createBaseDialog(Context context, String title, String message,
                                          String negativeStr, String positiveStr,
                                          View.OnClickListener negativeClick, View.OnClickListener positiveClick) {

        // Shows a dialog built from the dialog_base layout instead of an AlertDialog. The click
        // listeners go straight onto the two text views, so this code never dismisses the dialog
        // on a click and each listener must do so itself.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        boolean isNightMode = XZAplication.getInstance().nightMode;
        int dialogTheme = isNightMode ? R.style.DialogDefaultNight : R.style.DialogDefault;

        Dialog dialog = createDialog(context, dialogTheme);
        if (dialog == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
        TextView tvTitle = (TextView) view.findViewById(com.facebook.R.id.title);
        tvTitle.setText(title);
        TextView tvMessage = (TextView) view.findViewById(R.id.content);
        tvMessage.setText(message);

        TextView tvNegative = (TextView) view.findViewById(R.id.negative);
        TextView tvPositive = (TextView) view.findViewById(R.id.positive);
        tvNegative.setText(negativeStr);
        tvPositive.setText(positiveStr);
        // A null listener leaves that button without a click action.
        tvNegative.setOnClickListener(negativeClick);
        tvPositive.setOnClickListener(positiveClick);

        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }


    /**
     * Receives the index into the items array that was tapped in createListDialog.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Unlike the other builders, this one does not check that the context is a live Activity
     * before building.
     */
    public static Dialog createListDialog(Context context, String title, String[] items,
                                           final OnItemSelectListener listener) {
        // An empty or null list returns null without showing anything.
        if (items == null || items.length == 0) {
            return null;
        }
        boolean isNightMode = XZAplication.getInstance().nightMode;
        int dialogTheme = isNightMode ? R.style.DialogDefaultNight : R.style.DialogDefault;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, dialogTheme);
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        // Tapping an item dismisses the list dialog and passes the item's index to listener, which
        // must be non-null because it is called without a check.
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemSelected(which);
            }
        });
        AlertDialog dialog = alertDialog.show();

        return dialog;
    }

    /**
     * Shows a full-width sheet at the bottom of the screen with three actions. Cancel maps to
     * onSecondaryAction, the save action to onPrimaryAction and the copy action to
     * onTertiaryAction. Each one dismisses the sheet after its callback, and a null listener just
     * dismisses.
     */
    public static Dialog createFeedbackDialog(Context context, final SettingActionListener settingActionListener) {
        // 如果传入的Context类型不匹配，则动态加载失败
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }

        // createDialog repeats the check already passed above, so it does not return null here.
        final Dialog dialog = createDialog(context, R.style.DialogBottom);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_user_feedback, null);

        boolean isNightMode = XZAplication.getInstance().nightMode;
        if(isNightMode) {
            dialogView.setBackgroundColor(context.getResources().getColor(R.color.theme_fragment_bg_night_color));
        } else {
            dialogView.setBackgroundColor(Color.WHITE);
        }

        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel);
        TextView saveTv = (TextView) dialogView.findViewById(R.id.add_to_linkman);
        TextView copyNumTv = (TextView) dialogView.findViewById(R.id.copy_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settingActionListener != null) {
                    settingActionListener.onSecondaryAction();
                }
                dialog.dismiss();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settingActionListener != null) {
                    settingActionListener.onPrimaryAction();
                }
                dialog.dismiss();
            }
        });
        copyNumTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settingActionListener != null) {
                    settingActionListener.onTertiaryAction();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        // Touching outside dismisses the sheet without calling any of the three actions.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Bottom gravity plus full width and wrapped height make the dialog sit as a sheet along
        // the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        return dialog;
    }


    /**
     * 创建新闻详情页的菜单对话框：字体大小，白天/黑夜，意见反馈
     */
    @SuppressLint("InflateParams")
    public static Dialog createNewsDetailDialog(final Context context, FontSelectView.OnSelectListener selectListener,
                                                final ActionListener actionListener, final View.OnClickListener onClickFeedback) {
        // 如果传入的Context类型不匹配，则动态加载失败
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }

        final Dialog dialog = createDialog(context, R.style.DialogBottom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_news_detail, null);

        // 黑夜模式
        RelativeLayout modeLayout = (RelativeLayout) view.findViewById(R.id.dialog_news_detail_night_layout);
        // Hiding the row when actionListener is null also hides the switch, so the unguarded
        // applyTheme call below cannot be reached from the UI.
        modeLayout.setVisibility(actionListener == null ? View.GONE : View.VISIBLE);
        final SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.dialog_news_detail_switch);
        boolean ismode = ((XZAplication) ((Activity) context).getApplication()).nightMode;
        // The current mode is set before the listener is attached, so restoring it does not fire
        // applyTheme.
        switchView.setChecked(ismode);
        switchView.setClickable(true);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling the switch first stops a second toggle from calling applyTheme again
                // while the dialog closes.
                switchView.setClickable(false);
                actionListener.applyTheme();
                dismissDialog(dialog);
            }
        });
        // Tapping anywhere on the row toggles the switch, which fires the same change listener.
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView.toggle();
            }
        });

        // 字体大小
        FontSelectView fontSizeSelectView = (FontSelectView) view.findViewById(R.id.dialog_font_select_view);
        fontSizeSelectView.setVisibility(selectListener == null ? View.GONE : View.VISIBLE);
        // The saved font size is applied before setOnSelectListener, so restoring it does not
        // notify selectListener. Picking a size later reports it without closing the dialog.
        fontSizeSelectView.setSelection(AppSettingsPrefs.getFontSizeType(context));
        fontSizeSelectView.setOnSelectListener(selectListener);

        // 意见反馈
        TextView feedbackView = (TextView) view.findViewById(R.id.dialog_news_detail_feedback_layout);
        feedbackView.setVisibility(onClickFeedback == null ? View.GONE : View.VISIBLE);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickFeedback != null) {
                    onClickFeedback.onClick(v);
                }
                // The dialog closes after the feedback callback has run.
                dismissDialog(dialog);
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        return dialog;
    }

    /**
     * Does nothing for a null dialog or one not currently showing, so it can be called repeatedly.
     */
    public static void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
