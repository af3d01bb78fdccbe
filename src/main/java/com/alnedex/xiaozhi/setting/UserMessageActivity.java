/*
 * Shows a message center with a single ViewPager page holding the comment-interaction list. Rows
 * come from MessageManager.getMessages whenever the list's refresh callback fires or a new intent
 * arrives. Tapping a row opens CommentInteractionActivity, marks the row selected, and reports a
 * reply or like click to MessageManager and analytics. Push opens are tracked on create and on
 * each new intent. onResume clears the push message count and redraws the list once an unselected
 * row has been opened.
 */
package com.alnedex.xiaozhi.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.db.dao.WebCacheCleaner;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.message.CommentInteractionActivity;
import com.alnedex.xiaozhi.message.MessageAdapter;
import com.alnedex.xiaozhi.message.MessageManager;
import com.alnedex.xiaozhi.message.comment.ApprovalItem;
import com.alnedex.xiaozhi.message.comment.CommentIconItem;
import com.alnedex.xiaozhi.message.comment.CommentListItem;
import com.alnedex.xiaozhi.push.gcm.PushNotifier;
import com.alnedex.xiaozhi.setting.adapter.TitledViewPagerAdapter;
import com.alnedex.xiaozhi.user.biz.a.CollectAdapter;
import com.alnedex.xiaozhi.user.biz.a.SelectableAdapter;
import com.alnedex.xiaozhi.user.biz.model.SelectableItem;
import com.alnedex.xiaozhi.widget.listview.IListView;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

public class UserMessageActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    // listview
    private View listParentView;

    private IListView commentListView = null;

    // view pager 容纳互动消息的数据变化
    private ViewPager viewPager = null;

    // 当前的界面
    private int currentPage = 0;

    // 评论互动消息的 数据适配器
    private MessageAdapter messageAdapter = null;

    // 消息中心的数据集合
    private final List<CommentListItem> messages = new ArrayList<CommentListItem>();

    private ArrayList<SelectableItem> userList = null;

    private SelectableAdapter userController = null;

    private SlidingLayout slidingLayout;

    private int pageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_message);

        Intent i = getIntent();
        String type = i.getStringExtra("message_type");
        String commentId = i.getStringExtra("comment_id");
        trackPushOpen(type, commentId);
        initViews();
        setupListView();
    }

    private void initViews() {
        setTitle(R.string.app_message_center);
        setLeftButtonImage(R.drawable.header_back_selector);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        listParentView = LayoutInflater.from(this).inflate(R.layout.comment_listview_parent, null);
        commentListView = (IListView) listParentView.findViewById(R.id.comment_listView);
        commentListView.setStateView(2,
                4001,
                new Object[] {R.string.user_message_empty_text});
        slidingLayout = new SlidingLayout(this);

    }

    private void setupListView() {

        // One title and one page, so the pager holds only the comment list.
        String[] titles = new String[] {getResources().getString(R.string.myself_comments)};
        View[] views = new View[] {listParentView};
        TitledViewPagerAdapter viewPagerAdapter = new TitledViewPagerAdapter(titles, views);
        viewPager.setAdapter(viewPagerAdapter);
        WebCacheCleaner cleaner = new WebCacheCleaner(this);
        cleaner.clean();
        messageAdapter = new MessageAdapter(this);
        // loadMessages refills this same messages list in place and calls notifyDataSetChanged; it
        // does not hand the adapter a new list.
        messageAdapter.setData(messages);
        commentListView.setAdapter(messageAdapter);
        commentListView.setOnItemClickListener(this);

        commentListView.setPullCallBackListener(new LoadingCallbacks.StateListener() {

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                loadMessages();
                // Loading is synchronous, so the refresh is finished right after the rows are
                // replaced.
                commentListView.finishLoading(1,
                        (Runnable) null);
            }
        });

        commentListView.startRefresh();

        userList = new ArrayList<SelectableItem>();
        userController = new CollectAdapter(this, new ArrayList<SelectableItem>(), null, 1);
        userController.context = this;

    }

    /**
     * An empty result leaves the current rows untouched, so the list never goes blank from a
     * refresh.
     */
    private void loadMessages() {
        List<CommentListItem> list = MessageManager.getMessages(getApplicationContext());
        if (list.size() > 0) {
            messages.clear();
            messages.addAll(list);
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == commentListView) {
            if (messages.size() == 0) {
                return;
            }
            // Converts the list position to an index into messages. For example, with one header
            // view, a click at position 3 reads messages.get(2).
            position -= commentListView.getHeaderViewsCount();

            if (position >= 0 && position < messages.size()) {
                CommentListItem msg = messages.get(position);
                // Remembers that an unselected row was opened, so onResume redraws the list with
                // its new state when the user comes back.
                if (!msg.isSelected()) {
                    refreshList = true;
                }
                CommentInteractionActivity.start(this, msg.getComment().commentId);
                msg.select();

                if (msg instanceof CommentIconItem) {
                    // Reply rows report the id of the replying comment; approval rows report the
                    // row's own comment id together with its approval state.
                    MessageManager.onReplyClicked(this, msg.getComment().replyComment.commentId);
                    AnalyticsReporter.trackEventWithLabel(this, "message_comment_reply_click", msg.getComment().commentId);
                } else if (msg instanceof ApprovalItem) {
                    ApprovalItem nMsg = (ApprovalItem) msg;
                    MessageManager.onApprovalClicked(this, msg.getComment().commentId, nMsg.getState());

                    AnalyticsReporter.trackEventWithLabel(this, "message_comment_like_click", msg.getComment().commentId);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("message_type");
        String commentId = intent.getStringExtra("comment_id");
        trackPushOpen(type, commentId);
        loadMessages();
        // Each new intent returns the pager to its first page.
        currentPage = 0;
        viewPager.setCurrentItem(currentPage, true);

    }

    private void trackPushOpen(String type, String commentId) {

        // Any other type, including a missing extra, is tracked as a like open.
        if ("comment_reply".equals(type)) {
            AnalyticsReporter.trackEventWithLabel(this, "push_open_reply", commentId);
        } else {
            AnalyticsReporter.trackEventWithLabel(this, "push_open_like", commentId);
        }
    }

    private boolean refreshList;

    @Override
    protected void onResume() {
        super.onResume();

        PushNotifier.clearMessageCount(getApplicationContext());
        if (refreshList) {
            messageAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the feedback screen, this starts MainHomeActivity whenever the app is not ready,
        // without checking how the screen was opened.
        if (!((XZAplication) getApplication()).isAppReady()) {
            log.d("主页面未启动，跳转到主页面");
            startActivity(new Intent(this, MainHomeActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly instead of going through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
