package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A mata:// link opens the app through the splash and home on the article. */
public class DeepLinkTest extends AppTestBase {
    @Test
    public void schemeLinkOpensTheArticle() {
        Activity detail = open("100001");
        assertTrue(AppHarness.until(() -> AppHarness.find(detail, TextView.class,
                t -> t.isShown() && "City council debates climate plan".contentEquals(t.getText())) != null));
    }

    @Test
    public void linkToAnUnknownArticleShowsTheLoadingError() {
        Activity detail = open("999999");
        String error = detail.getString(R.string.loading_error_text);
        assertTrue(AppHarness.until(() -> AppHarness.find(detail, TextView.class, t -> t.isShown() && error.contentEquals(t.getText())) != null));
        assertFalse(detail.isFinishing());
    }

    private static Activity open(String contentId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mata://open?page=news&contentid=" + contentId + "&linktype=2"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        Activity[] shown = new Activity[1];
        assertTrue(AppHarness.until(() -> (shown[0] = AppHarness.next()) instanceof MainHomeActivity));
        assertTrue(AppHarness.until(() -> (shown[0] = AppHarness.next()) != null));
        assertTrue(shown[0] instanceof NewsDetailNativeActivity);
        return shown[0];
    }
}
