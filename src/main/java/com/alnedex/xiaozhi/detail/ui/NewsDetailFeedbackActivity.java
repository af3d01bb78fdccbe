/*
 * Lists negative-feedback reasons for one news item and submits the checked ones. Reasons come
 * from the remote config when it holds at least one item, and otherwise from a string array
 * resource. Each check change enables or disables the submit button depending on whether anything
 * is checked. Submitting sends one tracking record per checked reason, and the page closes when
 * the server answers with code 200.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.TrackingInfo;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigFeedBack;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.detail.adapter.FeedbackAdapter;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 新闻详情页面,负反馈页面Activity
 */
public class NewsDetailFeedbackActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 用于加载
     */
    private Dialog loadingDialog;

    /**
     * Intent key carrying the news item id string that every submitted record refers to.
     */
    public static String EXTRA_FLOW_NEWS_INFO = "flow_news_info";

    //ListView
    private ListView feedbackList;
    private FeedbackAdapter feedbackAdapter;
    private View submitButton;

    private CommonLog logger = LogFactory.createLog();

    private ArrayList<ConfigFeedBack.FeedBackCfgItem> feedbackItems;
    private String flowNewsInfoId;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.news_detail_feedback);

        loadFeedbackItems();
        initViews();
    }

    /**
     * 加载新闻详情负反馈条目
     * 从Activity传过来的数据里去取
     */
    private void loadFeedbackItems() {
        Intent intent = getIntent();
        flowNewsInfoId = intent.getStringExtra(EXTRA_FLOW_NEWS_INFO);
        logger.d("onCreateView() - mFlowNewsInfoId = " + flowNewsInfoId);

        // 如果从网络获取到了数据,就用从网络获取的数据
        ConfigFeedBack configFeedBack = loadRemoteFeedbackConfig();
        // A config with a null or empty item list counts as missing, so the local defaults are
        // used instead.
        if (configFeedBack != null && configFeedBack.items != null && configFeedBack.items.size() > 0) {
            feedbackItems = configFeedBack.items;
            if (CommonLog.isDebug) {
                logger.i("onCreateView() - 从网络获取到详情页负反馈数据: \n" + feedbackItems + "\n");
            }
        }

        // 如果从网络获取数据失败,就用本地的默认数据
        if (feedbackItems == null) {
            feedbackItems = getLocalFeedbackItems();
            if (CommonLog.isDebug) {
                logger.i("onCreateView() - 无网络详情页数据,采用本地默认: \n" + feedbackItems + "\n");
            }
        }

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setLeftButtonImage(R.drawable.header_back_selector);
        setTitle(R.string.news_detail_report_text);
        feedbackList = (ListView) findViewById(R.id.lv_feedback_content);
        submitButton = findViewById(R.id.tv_feedback_submit);
        submitButton.setOnClickListener(this);
        // Runs after loadFeedbackItems, which always leaves feedbackItems non-null for the
        // adapter.
        feedbackAdapter = new FeedbackAdapter(this, feedbackItems, LayoutInflater.from(this), this);
        feedbackList.setAdapter(feedbackAdapter);

        // 启用滑动返回
        new SlidingLayout(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // If view setup never produced an adapter, the page finishes instead of staying open.
        if (feedbackAdapter == null) {
            logger.i("onStart() - mFeedbackAdapter is null!");
            finish();
        }
    }


    /**
     * 退出负反馈页面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭加载对话框
        DialogHelper.dismissDialog(loadingDialog);

        // 关闭回复详情页负反馈选项的对话框
        if (feedbackAdapter.replyDialog != null) {
            feedbackAdapter.replyDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the reply dialog's keyboard whenever the page pauses.
        if (feedbackAdapter.replyDialogBuilder != null) {
            feedbackAdapter.replyDialogBuilder.hideKeyboard();
        }
    }

    /**
     * 提交选中的负反馈条目
     */
    private void submitFeedback() {

        // With nothing checked, the method returns without showing the dialog or calling the
        // network.
        ArrayList<ConfigFeedBack.FeedBackCfgItem> checkedItems = feedbackAdapter.getCheckedItems();
        if (checkedItems.size() == 0) {
            logger.i("submitFeedback() - 没有需要反馈的选项");
            return;
        }

        ArrayList<TrackingInfo> list = new ArrayList<>(checkedItems.size());
        for (ConfigFeedBack.FeedBackCfgItem item : checkedItems) {
            // The item's remark is sent only when it is non-empty; a null or empty remark becomes
            // an empty string.
            String feedback = "";
            if (item.remark != null && !item.remark.isEmpty()) {
                feedback = item.remark;
            }
            list.add(new TrackingInfo(flowNewsInfoId,String.valueOf(item.id), "2", feedback));
        }

        // The loading dialog is built once and reused for later submissions, and onDestroy
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(NewsDetailFeedbackActivity.this,getString(R.string.app_load));
        }

        if (loadingDialog != null)
            loadingDialog.show();

        NewsApi.submitFeedbackList(list, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissDialog(loadingDialog);
                String code = response.optString("code");
                // Only the string code "200" counts as success and finishes the page. Any other
                // code, or a failed request, shows a failure toast and keeps the page open.
                if ("200".equals(code)) {//成功
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_succeed);
                    finish();
                } else {
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
                }
            }

            @Override
            public void onFailed(int reason, JSONObject response, String message) {
                DialogHelper.dismissDialog(loadingDialog);
                ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
            }
        });
    }

    /**
     * 获取本地负反馈条目
     *
     * @return 本地负反馈条目集合
     */
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> getLocalFeedbackItems() {
        // Each entry is split on ':' as id:name:req, so "3:text:1" gives id 3, name "text" and req
        // 1. Entries with fewer than three parts are skipped and any extra parts are ignored. A
        // non-numeric id or req throws NumberFormatException.
        String[] defaultFeedbackString = getResources().getStringArray(R.array.detail_negative_feedback);
        ArrayList<ConfigFeedBack.FeedBackCfgItem> defaultFeedbackItems = new ArrayList<>(defaultFeedbackString.length);
        for (int i = 0; i < defaultFeedbackString.length; i++) {
            String[] feedbackEntry = defaultFeedbackString[i].split(":");
            if (feedbackEntry.length >= 3) {
                ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
                item.id = Integer.valueOf(feedbackEntry[0]);
                item.name = feedbackEntry[1];
                item.req = Integer.valueOf(feedbackEntry[2]);
                defaultFeedbackItems.add(item);
            }
        }
        return defaultFeedbackItems;
    }

    /**
     * 从网络获取详情页负反馈数据
     *
     * @return 详情页负反馈数据内容
     */
    private ConfigFeedBack loadRemoteFeedbackConfig() {
        return ConfigManager.getInstance(getApplicationContext()).getFeedBackSecondary();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_feedback_submit://提交

                submitFeedback();
                break;
        }

    }

    /**
     * Re-evaluated on every toggle, so unchecking the last item disables the submit button again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        //条目有选中,则提交按钮可用,否则不可用
        submitButton.setEnabled(feedbackAdapter.getCheckedItems().size() > 0);
    }
}
