/*
 * Shows a bottom-anchored dialog for writing a comment or reply, built through the nested builder,
 * which keeps weak references to the context and to the edit, counter and submit views it
 * inflates. build inflates the layout, shows an optional "@name: content" line for the comment
 * being answered, pre-fills text, and adds a watcher that enables submit only from two characters
 * on and cuts input that exceeds maxLength. On submit the text is trimmed and normalised; empty or
 * one-character input is rejected, otherwise the keyboard is hidden, the dialog dismissed and the
 * text handed to OnSubmitListener. showKeyboard and hideKeyboard do nothing until build has set
 * the edit-text reference.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.widget.KeyBackEditText;

import java.lang.ref.WeakReference;

/**
 * 评论回复弹窗
 */
public class CommentReplyDialog extends Dialog {

    public CommentReplyDialog(Context context, int themeResId) {

        super(context, themeResId);

    }



    @Override

    public boolean onTouchEvent(MotionEvent event) {

        if (event.getY() < 0)//触摸点位于对话框上方（外部）时，关闭该对话框
        {
            cancel();

        }

        // The default handling still runs after cancel, so the event is not consumed here.
        return super.onTouchEvent(event);

    }



    /**
     * A builder can build more than once; each build replaces the view references, so showKeyboard
     * and hideKeyboard act on the most recently built dialog.
     */
    public static class CommentReplyDialogBuilder {

        private String hintText;

        private String submitLabel;

        /**
         * Used as-is by the two-argument constructor; the counter then starts at "0/2048".
         */
        private int maxLength = 2048;

        /**
         * Never null: the second constructor maps a null or empty value to "", so build leaves the
         * box empty.
         */
        private String text = "";



        /**
         * Weak references let the inflated views be collected with the dialog even though the
         * builder outlives it.
         */
        private WeakReference<KeyBackEditText> editTextRef;

        private WeakReference<TextView> countRef;

        private WeakReference<TextView> submitRef;



        /**
         * Must hold an Activity: showKeyboard, hideKeyboard and build all cast it to Activity to
         * check isFinishing.
         */
        private WeakReference<Context> contextRef;

        private OnSubmitListener listener;

        private TextView sourceText;



        /**

         * 使用默认提示语和提交按钮文字创建builder

         */

        public CommentReplyDialogBuilder(Context context, OnSubmitListener listener) {

            contextRef = new WeakReference<>(context);

            this.listener = listener;

            hintText = (String) context.getResources().getText(R.string.news_detail_comment_name);

            submitLabel = (String) context.getResources().getText(R.string.dialog_comment_submit);

        }



        /**

         * 使用builder来设置弹出评论的原始内容

         */

        public CommentReplyDialogBuilder(Context context, String href, String hintText, int maxLength, OnSubmitListener listener) {

            contextRef = new WeakReference<>(context);

            this.listener = listener;

            this.hintText = hintText;

            this.maxLength = maxLength;

            submitLabel = (String) context.getResources().getText(R.string.news_detail_save);

            this.text = (href == null || href.isEmpty()) ? "" : href;

        }



        /**
         * Posts on the edit text's queue with a 200 ms delay; the runnable checks again that the
         * Activity is not finishing and the view is still referenced, since either can change
         * during the delay.
         */
        public void showKeyboard() {

            if (editTextRef != null && editTextRef.get() != null) {

                editTextRef.get().postDelayed(new Runnable() {

                    @Override

                    public void run() {

                        if (contextRef != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing() && editTextRef != null && editTextRef.get() != null) {

                            KeyBoardUtils.openKeybord(editTextRef.get(), contextRef.get());

                        }

                    }

                }, 200);

            }

        }



        public void hideKeyboard() {

            // The checks happen before posting; the runnable closes the keyboard for the edit text
            // and then hides it at Activity level as well.
            if (contextRef != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing() && editTextRef != null && editTextRef.get() != null) {

                editTextRef.get().post(new Runnable() {

                    @Override

                    public void run() {

                        //用于隐藏键盘

                        KeyBoardUtils.closeKeybord(editTextRef.get(), contextRef.get());

                        KeyBoardUtils.hideSoftKeyboard((Activity) contextRef.get());

                    }

                });

            }

        }



        /**

         * 在原弹窗上，显示被评论信息

         *

         * @param showSource: 是否显示被评论信息。

         */

        public CommentReplyDialog buildWithSource(NewsDetailComment sourceBean, boolean showSource) {

            // When showSource is true, the source line set by build() is rewritten using userSimpleName
            // instead of userName. A null dialog from build() is returned as is.
            CommentReplyDialog dialog = build(sourceBean);

            if (showSource && dialog != null) {

                // Looks the source line up through the dialog's own view tree, so it edits the
                // view that build just filled.
                TextView sourceTv = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.comment_source_text);

                if (sourceBean != null) {

                    sourceTv.setVisibility(View.VISIBLE);

                    sourceTv.setText("@" + sourceBean.userSimpleName + ": " + sourceBean.content);

                } else {

                    sourceTv.setVisibility(View.GONE);

                }

            }

            return dialog;

        }



        /**

         * 创建弹出评论框

         */

        public CommentReplyDialog build(NewsDetailComment sourceBean) {

            // Returns null when the context is gone or the Activity is finishing; callers must
            // handle null, as buildWithSource does.
            if (contextRef == null || contextRef.get() == null || ((Activity) contextRef.get()).isFinishing()) {

                LogFactory.createLog().i("mContext is null !!!");

                return null;

            }

            LayoutInflater inflater = LayoutInflater.from(contextRef.get());

            final CommentReplyDialog dialog = new CommentReplyDialog(contextRef.get(), R.style.DialogBottom);

            View layout = inflater.inflate(R.layout.dialog_comment_reply_main, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setCanceledOnTouchOutside(true);



            sourceText = (TextView) layout.findViewById(R.id.comment_source_text);

            if (sourceBean != null) {

                sourceText.setVisibility(View.VISIBLE);

                sourceText.setText("@" + sourceBean.userName + ": " + sourceBean.content);

            } else {

                sourceText.setVisibility(View.GONE);

            }



            editTextRef = new WeakReference<>((KeyBackEditText) layout.findViewById(R.id.comment_edit));

            editTextRef.get().setHint(hintText);



            submitRef = new WeakReference<>((TextView) layout.findViewById(R.id.comment_dialog_submit));

            submitRef.get().setText(submitLabel);



            countRef = new WeakReference<>((TextView) layout.findViewById(R.id.comment_count_text));

            // Shows the pre-fill length against the limit, e.g. a 5-character pre-fill with
            // maxLength 800 shows "5/800".
            countRef.get().setText(text.length() + "/" + maxLength);



            if (text != null && !text.isEmpty()) {

                editTextRef.get().setText(text);

                editTextRef.get().setSelection(text.length());

                // Same two-character rule as the watcher and the submit check, so a one-character
                // pre-fill starts with submit disabled.
                submitRef.get().setEnabled(text.length() > 1);

            }

            editTextRef.get().addTextChangedListener(new TextWatcher() {

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    int length = s.length();

                    submitRef.get().setEnabled(length > 1);



                    // Over the limit: a toast is shown and the text is cut to the first maxLength
                    // characters. That setText fires this callback again with length equal to
                    // maxLength, which takes the else branch and updates the counter; e.g. pasting
                    // up to 53 characters with maxLength 50 ends with 50 characters and "50/50".
                    // Limits 800 and 50 use their own messages and make the counter visible; any
                    // other limit uses the formatted message with the number.
                    if (length > maxLength) {

                        String hintStr = String.format(contextRef.get().getResources().getString(R.string.size_beyond_limit), maxLength);

                        if (maxLength == 800) {

                            hintStr = contextRef.get().getResources().getString(R.string.size_beyond_limit_800);

                            countRef.get().setVisibility(View.VISIBLE);

                        } else if (maxLength == 50) {

                            hintStr = contextRef.get().getResources().getString(R.string.size_beyond_limit_50);

                            countRef.get().setVisibility(View.VISIBLE);

                        }



                        ToastUtils.show(contextRef.get(), hintStr, 0);

                        CharSequence newCharSequence = s.subSequence(0, maxLength);

                        editTextRef.get().setText(newCharSequence);

                        editTextRef.get().setSelection(newCharSequence.length());

                    } else {

                        countRef.get().setText(s.length() + "/" + maxLength);

                    }

                }



                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }



                @Override

                public void afterTextChanged(Editable s) {

                }

            });



            // Releasing back inside the edit text hides the keyboard and dismisses the dialog
            // instead of leaving it open.
            editTextRef.get().setKeyBackUpListener(new KeyBackEditText.OnKeyBackUpListener() {

                @Override

                public void onKeyBackUp() {

                    hideKeyboard();

                    dialog.dismiss();

                }

            });



            submitRef.get().setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    // Order is trim, collapse blank lines, then delLineFeed; the two checks and
                    // the listener all use s2, the processed string, not the raw edit text. E.g. "
                    // a  " trims to "a", length 1, and gets the length-limit toast.
                    String comment = editTextRef.get().getText().toString().trim();

                    comment = StringUtils.collapseBlankLines(comment);

                    String s2 = StringUtils.delLineFeed(comment);

                    if (StringUtils.isEmpty(s2)) {

                        ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.comm_no_input));

                        return;

                    }



                    if (s2.length() < 2) {

                        ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.news_detail_comment_num_limit));

                        return;

                    }



                    hideKeyboard();

                    if (dialog != null) {

                        dialog.dismiss();

                    }

                    // listener is called after dismiss and must be non-null; the box is cleared
                    // afterwards so the same view does not keep the sent text.
                    listener.onSubmit(s2);

                    editTextRef.get().setText("");



                    AnalyticsReporter.trackEvent(contextRef.get(), "article_postcomment");

                }

            });



            dialog.setContentView(layout);

            Window window = dialog.getWindow();

            window.setGravity(Gravity.BOTTOM);

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



            return dialog;

        }



        /**

         * 弹窗点击提交后，将评论结果抛出

         */

        public interface OnSubmitListener {

            void onSubmit(String comment);

        }

    }

}
