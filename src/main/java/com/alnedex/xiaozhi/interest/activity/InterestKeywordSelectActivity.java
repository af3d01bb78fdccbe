/*
 * Screen where the user picks interest keywords and submits them as feedback. onCreate inflates
 * the layout and fills a CheckedFlowLayout with the cached InterestItem names from
 * InterestManager. It also starts a background refresh of those items. Selection changes arrive in
 * onSelectionChanged, which copies the selected positions and enables the done button. Tapping
 * done sends the chosen items through NewsApi with this activity as the ResponseCallback. Success
 * marks feedback submitted and finishes with RESULT_OK, while failure restores the button so the
 * user can retry.
 */
package com.alnedex.xiaozhi.interest.activity;

import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.interest.model.InterestItem;
import com.alnedex.xiaozhi.interest.widget.CheckedFlowLayout;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestKeywordSelectActivity extends BaseActivity
        implements View.OnClickListener, ResponseCallback, CheckedFlowLayout.OnSelectChangedListener {
    private ImageView closeButton;
    private View doneLayout;
    private TextView doneText;
    private TextView countText;
    private ProgressBar submittingBar;

    private CheckedFlowLayout keywordLayout;

    private List<InterestItem> keywords = new ArrayList<>();
    private Set<Integer> selectedIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyHalfTranslucentTheme();
        setContentView(R.layout.interest_select_activity);

        applyTheme();
        bindListeners();
        // The refresh only updates stored items for later openings. The tags shown now were
        // already read from the cache in applyTheme.
        InterestManager.getInstance().fetchInterestsFromServer();
        new SlidingLayout(this);
    }

    private void applyTheme() {
        closeButton = (ImageView) findViewById(R.id.interestCloseIV);
        keywordLayout = (CheckedFlowLayout) findViewById(R.id.interestsFlowLayout);
        doneLayout = findViewById(R.id.interestDoneLayout);
        doneText = (TextView) findViewById(R.id.interestDoneTV);
        countText = (TextView) findViewById(R.id.interestCountTV);
        submittingBar = (ProgressBar) findViewById(R.id.interestSubmittingPB);

        // Done stays disabled until onSelectionChanged reports a non-empty selection, so
        // submitSelection is not reached with nothing chosen.
        doneLayout.setEnabled(false);
        doneText.setEnabled(false);

        // 设置submittingBar提交时的indeterminate drawable
        Drawable progressBar = submittingBar.getIndeterminateDrawable();
        if (progressBar != null) {
            // The spinner's indeterminate drawable is tinted by multiplying its colors with
            // base_color.
            LightingColorFilter filter = new LightingColorFilter(ContextCompat.getColor(this, R.color.base_color), 1);
            progressBar.setColorFilter(filter);
        }

        // Tags are added in list order, so a position reported by keywordLayout is an index into
        // keywords. submitSelection depends on this when it calls keywords.get.
        keywords = InterestManager.getInstance().getInterests(this);
        for (InterestItem item : this.keywords) {
            keywordLayout.addTag(item.feedbackName);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        keywordLayout.setOnSelectChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interestCloseIV:
                finish();
                AnalyticsReporter.trackEvent(InterestKeywordSelectActivity.this,"interest_close");
                break;
            case R.id.interestDoneLayout:
                submitSelection();
                AnalyticsReporter.trackEvent(InterestKeywordSelectActivity.this,"interest_finish");
                break;
            default:
                break;
        }
    }

    /**
     * Builds one object with feedbackId and feedbackName per selected position and posts the
     * batch. An item whose JSON put throws is left out rather than aborting the whole submission.
     */
    private void submitSelection() {
        JSONArray feedbacks = new JSONArray();

        for (int i : this.selectedIds) {
            InterestItem item = this.keywords.get(i);
            JSONObject feedback = new JSONObject();

            try {
                feedback.put("feedbackId", item.feedbackId);
                feedback.put("feedbackName", item.feedbackName);
                feedbacks.put(feedback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The request is asynchronous. The lines below swap the count for a spinner and disable
        // done, so the same selection cannot be sent again while it is pending.
        NewsApi.getBatchCards(feedbacks, this);

        countText.setVisibility(View.GONE);
        submittingBar.setVisibility(View.VISIBLE);
        doneLayout.setEnabled(false);
        doneText.setEnabled(false);
    }

    /**
     * Nothing is needed per item, because the complete selection set arrives in
     * onSelectionChanged.
     */
    @Override
    public void onItemSelected(CheckedFlowLayout parent, int position, boolean selected) {

    }

    @Override
    public void onSelectionChanged(CheckedFlowLayout parent, Set<Integer> selections) {
        // The contents are copied, so selectedIds holds its own snapshot of positions until the
        // next callback.
        this.selectedIds.clear();
        this.selectedIds.addAll(selections);

        // An empty selection hides the count and disables done. Otherwise the count shows the
        // number chosen, for example "3" for three keywords.
        if (selectedIds.isEmpty()) {
            doneLayout.setEnabled(false);
            doneText.setEnabled(false);
            countText.setVisibility(View.GONE);
        } else {
            doneLayout.setEnabled(true);
            doneText.setEnabled(true);
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(selectedIds.size()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One interest_everchoose event is sent per keyword still selected when the screen is
        // destroyed, whether or not it was submitted. For example, three selections give three
        // events.
        int selectCount = this.selectedIds.size();
        for (int i = 0; i < selectCount; i++) {
            AnalyticsReporter.trackEvent(InterestKeywordSelectActivity.this,"interest_everchoose");
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        AnalyticsReporter.trackEvent(InterestKeywordSelectActivity.this,"interest_upload_sucess");

        // If the screen is already finishing, nothing is marked submitted, so InterestManager may
        // offer the card again later.
        if (!this.isFinishing()) {
            // 兴趣提交成功
            Toast.makeText(this, R.string.interest_submit_succeed, Toast.LENGTH_SHORT).show();

            // Marking also sets InterestManager's in-memory memo, so shouldShowInterest returns
            // false from now on.
            InterestManager.getInstance().markFeedbackSubmitted();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailed(int i, JSONObject jsonObject, String s) {
        AnalyticsReporter.trackEvent(InterestKeywordSelectActivity.this,"interest_upload_fail");

        if (!this.isFinishing()) {
            // 兴趣提交失败
            Toast.makeText(InterestKeywordSelectActivity.this, R.string.interest_submit_failed, Toast.LENGTH_SHORT).show();
            // Reverses the submitting state set in submitSelection. The selection is kept, so
            // tapping done again resends it.
            countText.setVisibility(View.VISIBLE);
            submittingBar.setVisibility(View.GONE);
            doneLayout.setEnabled(true);
            doneText.setEnabled(true);
        }
    }

    @Override
    protected void applyWindowBackground() {
        TypedArray ta = this.obtainStyledAttributes(new int[]{R.attr.interest_bg});
        // 0xFFFFFF is the fallback when the theme does not define interest_bg.
        int bgColor = ta.getColor(0, 0xFFFFFF);
        ta.recycle();

        int alpha = 0;

        // alpha stays 0 in night mode and is 112 otherwise.
        if (!XZAplication.getInstance().nightMode) {
            alpha = 112;
        }

        StatusBarHelper.setStatusBarColor(this, bgColor, alpha);
    }
}
