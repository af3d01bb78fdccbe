/*
 * Shows a support-feedback chat. loadFeedback fetches the reply history through NewsApi into
 * feedbackList, and the inner FeedbackAdapter reads that field on every call to draw rows in two
 * layouts. The send button posts the typed text, cut to 1000 characters. On a "200" code it
 * appends the message locally, and on the first successful send per activity instance it also
 * appends the server's auto-reply row. A digit run in the first loaded message becomes a link that
 * offers to add a contact or copy the number. A layout listener scrolls to the bottom when the
 * root view shrinks by more than a third of the screen, and touches outside a focused EditText
 * hide the keyboard.
 */
package com.alnedex.xiaozhi.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.mata.R;
import com.alnedex.model.setting.MessageInfo;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AvatarPicker;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserFeedbackNewActivity extends BaseActivity implements View.OnLayoutChangeListener {

    private ListView replyList;

    private EditText contentInput;

    private TextView sendButton;

    private FeedbackAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private View feedbackView;

    // 侧滑显示布局
    private SlidingLayout slidingLayout;

    private ProgressBar progressBar;

    private Context mContext;

    private boolean isPush;

    /**
     * Type value given to auto-reply rows. getItemViewType maps this type to view type 0, which
     * inflates custom_fb_user_reply, and maps every other row to type 1, which inflates
     * custom_fb_dev_reply.
     */
    private final int TYPE_AUTO_REPLY = 2;

    private final int TYPE_USER = 0; // 用户反馈

    private final int TYPE_DEV = 1; // 开发人员的回复

    private boolean isFirstLoad = true;

    private int screenHeight = 0;// 屏幕的高度

    /**
     * A third of the screen height, set in onCreate. For example, a 1920 px screen gives 640, and
     * onLayoutChange needs the root view's bottom to shrink by more than that before it scrolls.
     */
    private int scrollThreshold = 0;

    /**
     * Shared by the adapter, loadFeedback and the send callback. loadFeedback replaces the whole
     * reference, so every reader re-reads the field, and the adapter and the send path both allow
     * for it being null.
     */
    private ArrayList<MessageInfo> feedbackList = new ArrayList<MessageInfo>();

    /**
     * Cleared in onDestroy. While it is true, sends request an auto-reply until one has been
     * shown.
     */
    private boolean autoReplyEnabled = true;

    /**
     * Set only inside a successful send and never reset, so each activity instance shows at most
     * one auto-reply row.
     */
    private boolean autoReplySent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHalfTranslucentTheme();
        setContentView(R.layout.activity_user_center_new_feedback);
        mContext = this;
        // Must run before the next lines, because it assigns replyList and progressBar; setting
        // the adapter first would dereference null.
        applyTheme();
        adapter = new FeedbackAdapter();
        replyList.setAdapter(adapter);

        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        // Root view watched by onLayoutChange; the listener is attached in onResume.
        feedbackView = findViewById(R.id.user_feedback);
        // 获得屏幕高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 计算阈值
        scrollThreshold = screenHeight / 3;
        // Runs after the adapter is attached, because the success callback calls
        // adapter.notifyDataSetChanged.
        loadFeedback(getIntent());
        KeyboardResizer.attach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        loadFeedback(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads isPush for onDestroy, shows the spinner and requests page 1 of the replies. It is
     * called from onCreate and from each onNewIntent.
     */
    public void loadFeedback(Intent i) {
        isPush = i.getBooleanExtra("isPush", false);
        progressBar.setVisibility(View.VISIBLE);
        NewsApi.getSupportReplies(1, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Skips UI work when the response arrives after the activity began finishing.
                if (!isFinishing()) {
                    LogFactory.createLog("fk").i(jsonObject.toString());
                    progressBar.setVisibility(View.GONE);
                    String statuscode = jsonObject.optString("code");
                    // A missing or non-"200" code returns with the old list kept. The spinner has
                    // already been hidden.
                    if (StringUtils.isEmpty(statuscode) || !"200".equals(statuscode)) {
                        return;
                    }
                    feedbackList = MessageInfo.fromJsonArray(jsonObject.optJSONArray("data"));
                    if (feedbackList != null && feedbackList.size() > 0) {
                        // Marks only the first message with status 1. getView turns digit runs
                        // into a link only in rows with that status.
                        feedbackList.get(0).status = 1;
                    }

                    adapter.notifyDataSetChanged();

                    LogFactory.createLog("xc").i("1  " + Thread.currentThread().getName());
                    // Jumps to the last row only when there are at least two rows. With one row
                    // the list already shows it.
                    if (adapter.getCount() - 1 > 0) {
                        replyList.setSelection(adapter.getCount() - 1);
                    }
                }
            }

            @Override
            public void onFailed(int status, JSONObject data, String message) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        feedbackView.addOnLayoutChangeListener(this);
    }

    /**
     * Binds the title bar, list, input and refresh views, and wires their listeners.
     * Pull-to-refresh is disabled here and its callback does nothing.
     */
    private void applyTheme() {
        ImageView btn = (ImageView) findViewById(R.id.title_left_btn);
        btn.setImageResource(R.drawable.header_back_selector);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb);
        ((TextView) findViewById(R.id.title_tv)).setText(getResources().getString(R.string.feedback));
        replyList = (ListView) findViewById(R.id.fb_reply_list);
        sendButton = (TextView) findViewById(R.id.fb_send_btn);
        contentInput = (EditText) findViewById(R.id.fb_send_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        refreshLayout.setEnabled(false);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String content = contentInput.getText().toString();
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    if (!TextUtils.isEmpty(content)) {
                        final String firstContent;
                        // Longer text is cut: a 1500-character message sends only its first 1000
                        // characters, and that shortened text is also what is echoed locally.
                        if (content.length() > 1000) {
                            firstContent = content.substring(0, 1000);
                        } else {
                            firstContent = content;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        // Sends 1 only while no auto-reply has been shown yet, so the response can
                        // carry autoresp_msg; later sends use 0.
                        int pushType = 0;
                        if (autoReplyEnabled && !autoReplySent) {
                            pushType = 1;
                        }
                        NewsApi.sendSupportMessage(pushType, "", firstContent, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                                LogFactory.createLog("@@").i("postFeedBack 成功 服务器返回的数据" + jsonObject.toString());
                                String state = jsonObject.optString("code");

                                if ("200".equals(state)) {
                                    MessageInfo info = new MessageInfo();
                                    // Send time is stored in seconds, the same unit getView passes
                                    // to DatesUtils.
                                    info.setSendTime(System.currentTimeMillis() / 1000);
                                    info.setMessage(firstContent);
                                    if (feedbackList == null) {
                                        feedbackList = new ArrayList<MessageInfo>();
                                    }
                                    // The sent message is echoed locally instead of reloading the
                                    // history, so no new fetch is needed.
                                    feedbackList.add(info);
//                                    获取智能自动回复消息的内容，若开关开启则加入到数据中
                                    if (autoReplyEnabled && !autoReplySent) {
                                        // The flag is set only after a "200" response, so a failed
                                        // send keeps asking for the auto-reply on the next try.
                                        autoReplySent = true;
                                        MessageInfo autoReplyInfo = new MessageInfo();
                                        autoReplyInfo.setMessage(jsonObject.optString("autoresp_msg"));
                                        autoReplyInfo.setSendTime(System.currentTimeMillis() / 1000);
                                        autoReplyInfo.setType(TYPE_AUTO_REPLY);
                                        feedbackList.add(autoReplyInfo);
                                    }
                                    adapter.notifyDataSetChanged();
                                    scrollToBottom();
                                    progressBar.setVisibility(View.GONE);
                                    LogFactory.createLog("xc").i("2  " + Thread.currentThread().getName());
                                } else {
                                    // Treats a non-"200" code like a network failure, so the user
                                    // sees the same failure toast.
                                    onFailed(-4, null, "ddd");
                                }
                            }

                            @Override
                            public void onFailed(int status, JSONObject data, String message) {
                                LogFactory.createLog("@@").i("postFeedBack 失败 服务器返回的数据" + message);
                                ToastUtils.showLong(mContext, R.string.fb_user_fk_fail);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        // The input is cleared as soon as the request is queued, before any
                        // response; the callback keeps its own copy in firstContent.
                        contentInput.getEditableText().clear();
                    }
                } else {
                    ToastUtils.showLong(mContext, R.string.timeout);
                }
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button stays disabled while the input holds only whitespace.
                sendButton.setEnabled(contentInput.getText().toString().trim().length() > 0);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }
        });

        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.i("mSwipeRefreshLayout");
                return false;
            }
        });
        slidingLayout = new SlidingLayout(this);

    }

    /**
     * Has no list of its own. Every method reads the activity's feedbackList, so replacing that
     * field and calling notifyDataSetChanged is enough to redraw.
     */
    class FeedbackAdapter extends BaseAdapter {

        private UserInfo currentUser = null;

        public FeedbackAdapter() {
            // The signed-in user is read once, when the adapter is built. A later account change
            // does not reach rows until a new adapter is created.
            currentUser = PiAccountManager.getInstance(mContext.getApplicationContext(), UserFeedbackNewActivity.class.getName()).getUser();
        }

        @Override
        public int getCount() {
            if (feedbackList == null) {
                return 0;
            }
            return feedbackList.size();
        }

        @Override
        public Object getItem(int position) {
            if (feedbackList == null) {
                return 0;
            }
            return feedbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types once a list exists: auto-reply rows, and all others.
            return feedbackList == null ? 1 : 2;
        }

        @Override
        public int getItemViewType(int position) {

            return feedbackList == null ? TYPE_DEV : (feedbackList.get(position).getType() == TYPE_AUTO_REPLY ? 0 : 1);
        }

        class ViewHolder {
            ImageView portrait;

            TextView timeText;

            TextView content;

            ProgressBar progressBar;

            ImageView failedIcon;

            TextView dateText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            String msgText = "";
            // getView is only asked for positions below getCount, which is 0 while the list is
            // null, so this read does not meet a null list.
            MessageInfo info = feedbackList.get(position);
            msgText = info.getMessage();
            ViewHolder holder = null;
            // The portrait is set only when a row view is first inflated. Recycled rows keep their
            // image, and every dev-layout row shows the same current user.
            if (convertView == null) {
                holder = new ViewHolder();
                if (type == 0) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_user_reply, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_dev_reply, null);
                    holder.portrait = (ImageView) convertView.findViewById(R.id.user_portrait);
                    if (currentUser != null) {
                        if (!StringUtils.isEmpty(currentUser.headUrl)) {
                            final ImageView portrait = holder.portrait;
                            // Loads the head image, and when that load finishes it loads the same
                            // URL again with no listener.
                            GlideImageLoader.getInstance().loadImage(mContext, portrait, currentUser.headUrl, -1, new GlideImageLoader.IGlideLoadListener() {

                                @Override
                                public void onLoadFinish(GlideImageLoader.GlideImg img) {
                                    GlideImageLoader.getInstance().loadImage(mContext, portrait, currentUser.headUrl, -1, null);
                                }
                            });
                        }
                    } else {
                        String uuid = SdkConfig.getInstance().getUuid();
                        if (StringUtils.isEmpty(uuid)) {
                            holder.portrait.setImageResource(R.drawable.user_center_head_default);
                        } else {
                            // The default avatar is picked from the uuid's hash code, so the same
                            // uuid always gets the same picture.
                            holder.portrait.setImageResource(AvatarPicker.avatarAt(uuid != null ? uuid.hashCode() : 0));
                        }
                    }
                }
                holder.timeText = (TextView) convertView.findViewById(R.id.time_fk);
                holder.content = (TextView) convertView.findViewById(R.id.fb_reply_content);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
                holder.failedIcon = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
                holder.dateText = (TextView) convertView.findViewById(R.id.fb_reply_date);
                convertView.setTag(holder);
            } else {
                if (type == 0) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            // Only status-1 rows, meaning the first message of a load, are scanned for a phone
            // number; the rest get plain text.
            if (feedbackList.get(position).status == 1) {
                linkPhoneNumbers(msgText, holder.content);
            } else {
                holder.content.setText(msgText);

            }
            // Guarded because time_fk may be absent from the inflated layout, in which case
            // findViewById returns null.
            if (holder.timeText != null) {
                holder.timeText.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext).getLan(), String.valueOf(feedbackList.get(position).getSendTime())));
            }
            return convertView;
        }
    }

    /**
     * Links only the first run of 10 to 14 digits. For example, in a message holding an 11-digit
     * run, just those 11 characters become clickable, and a 16-digit run matches its first 14
     * digits.
     */
    private void linkPhoneNumbers(String text, TextView textView) {
        Pattern pattern = Pattern.compile("\\d{10,14}");
        Matcher matcher = pattern.matcher(text);
        boolean hasPhoneNumber = matcher.find();
        if (hasPhoneNumber) {
            SpannableString s = new SpannableString(text);
            final PhoneNumberSpan span = new PhoneNumberSpan(UserFeedbackNewActivity.this);
            // The exclusive-exclusive flags keep text typed next to the span from joining it.
            s.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Clearing the highlight stops the tapped span being painted with a colour on touch.
            textView.setHighlightColor(Color.TRANSPARENT);
            // The matched digits are stored on the TextView. PhoneNumberSpan.onClick reads them
            // back from the clicked view's tag.
            textView.setTag(R.id.user_feedback_firsttip_tag, text.substring(matcher.start(), matcher.end()));
        } else {
            textView.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the app's main screen is not ready and this screen was opened from a push,
        // MainHomeActivity is started on the way out.
        if (!((XZAplication) getApplication()).isAppReady() && isPush) {
            log.d("主页面未启动，跳转到主页面");
            startActivity(new Intent(this, MainHomeActivity.class));
        }
        autoReplyEnabled = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. For example, with a
        // threshold of 640, a bottom going from 1800 to 1000 (a shrink of 800) scrolls to the
        // newest row.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > scrollThreshold) {
            scrollToBottom();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > scrollThreshold) {
        }
    }

    private void scrollToBottom() {
        replyList.smoothScrollToPosition(replyList.getAdapter().getCount());
    }

    /**
     * Draws the number blue and underlined. A tap opens the feedback dialog: the primary action
     * opens the contacts insert screen prefilled with the number, and the tertiary action copies
     * the number to the clipboard. The number comes from the tag that linkPhoneNumbers set.
     */
    class PhoneNumberSpan extends ClickableSpan {
        private Context context;

        public PhoneNumberSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(final View view) {
            DialogHelper.createFeedbackDialog(context, new SettingActionListener() {

                @Override
                public void onSecondaryAction() {
                }

                @Override
                public void onPrimaryAction() {
                    try {
                        Intent intent = new Intent(
                                ContactsContract.Intents.Insert.ACTION,
                                Contacts.People.CONTENT_URI);
                        intent.putExtra(
                                ContactsContract.Intents.Insert.PHONE,
                                (String) view.getTag(R.id.user_feedback_firsttip_tag));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTertiaryAction() {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText((String) view.getTag(R.id.user_feedback_firsttip_tag));

                }
            });
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(Color.BLUE);
            textPaint.setUnderlineText(true);
        }
    }

    /**
     * On ACTION_DOWN it may hide the keyboard and then dispatches normally. Every other action
     * goes to the window first and falls back to onTouchEvent, the same order Activity uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean superResult = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            superResult = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                superResult = true;
            } else {
                superResult = onTouchEvent(ev);
            }

        }
        return superResult;
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds.
     * The comparisons are strict, so a touch exactly on an edge counts as outside. For example, an
     * input at top 1700 with height 120 returns false for y = 1750 and true for y = 1000.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean press = false;
        if (v != null) {
            if (v instanceof EditText) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                press = true;
                if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                    press = false;
                }
            }
        }
        return press;
    }
}
