package com.alnedex.xiaozhi.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.detail.ui.view.CommentReplyDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comment, reply and like on a native article; an empty comment is refused. */
public class CommentTest extends DetailTestBase {
    static void write(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment_edit)).setText(s);
        d.findViewById(R.id.comment_dialog_submit).performClick();
    }

    static View row(Activity a, String text) {
        View v = scrollTo(a, text);
        while (v.findViewById(R.id.comment_praise_img) == null) v = (View) v.getParent();
        return v;
    }

    @Test
    public void commentReplyAndLikeAreStoredAndShown() throws Exception {

        Activity a = open(2); System.out.println("TAPPED " + tapped.contentId);
        scrollTo(a, tapped.title.substring(0, 8));
        int n = AppHarness.server().count("comments");
        a.findViewById(R.id.detail_footer_comment_edittext).performClick();
        write("   ");
        assertEquals(a.getString(R.string.comm_no_input), ShadowToast.getTextOfLatestToast());
        write("A fine piece of news");
        assertTrue(AppHarness.until(() -> AppHarness.server().count("comments") == n + 1));
        assertNotNull(scrollTo(a, "A fine piece of news"));
        View first = row(a, "Finally some good news.");
        first.findViewById(R.id.comment_reply_img).performClick();
        write("I agree with you");
        assertTrue(AppHarness.until(() -> AppHarness.server().count("comments") == n + 2));
        assertNotNull(scrollTo(a, "I agree with you"));
        row(a, "Finally some good news.").findViewById(R.id.comment_praise_img).performClick();
        a.finish();
        String url = System.getProperty("mata.server") + "gateweb/comment/queryCommentByPage?contentId=" + tapped.contentId;
        assertTrue(AppHarness.until(() -> read(url).contains("\"commLike\":6")));
    }

    static String read(String url) {
        try {
            return new String(new java.net.URL(url).openStream().readAllBytes());
        } catch (Exception e) {
            return "";
        }
    }
}
