package com.alnedex.xiaozhi.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.detail.ui.NewsDetailFeedbackActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import org.json.JSONObject;
import org.junit.Test;

/** Related news on a native article, and reporting an article. */
public class RelatedAndReportTest extends DetailTestBase {
    @Test
    public void relatedNewsShownAndOpened() throws Exception {
        Activity a = open(2);
        JSONObject rel = new JSONObject(ArticleActionsTest.read("gate/info/relevant?contentId=" + tapped.contentId)).getJSONArray("data").getJSONObject(0);
        View v = scrollTo(a, rel.getString("title"));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Activity b = nextPage();
        assertTrue(b instanceof NewsDetailNativeActivity);
        assertEquals(rel.getString("content_id"), ((FlowNewsinfo) b.getIntent().getParcelableExtra("extra_info")).contentId);
        String summary = rel.getString("summary");
        assertTrue(AppHarness.until(() -> text(b, summary) != null));
        assertEquals(tapped.contentId, ((FlowNewsinfo) b.getIntent().getParcelableExtra("extra_info_from")).contentId);
    }

    @Test
    public void reportArticle() {
        Activity a = open(2);
        assertTrue(scrollUntil(a, () -> a.findViewById(R.id.open_report_btn) != null && a.findViewById(R.id.open_report_btn).isShown()));
        a.findViewById(R.id.open_report_btn).performClick();
        Activity f = nextPage();
        assertTrue(f instanceof NewsDetailFeedbackActivity);
        View submit = f.findViewById(R.id.tv_feedback_submit);
        submit.performClick();
        AppHarness.run(500);
        assertEquals(0, AppHarness.server().count("negatives"));
        assertTrue(AppHarness.until(() -> AppHarness.find(f, CheckedTextView.class, View::isShown) != null));
        AppHarness.find(f, CheckedTextView.class, View::isShown).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("negatives") == 1));
        assertTrue(AppHarness.until(f::isFinishing));
    }
}
