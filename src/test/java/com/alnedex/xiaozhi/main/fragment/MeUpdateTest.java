package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Me > Settings > Check for update finds the server's newer version; Update downloads its package to storage and asks to install it. */
public class MeUpdateTest extends AppTestBase {
    @Test
    public void checkForUpdateAndDownloadIt() {
        MainHomeActivity home = MeTab.open();
        Activity settings = MeTab.tap(home, R.id.user_setting_rel);
        settings.findViewById(R.id.update_layout).performClick();
        assertTrue(AppHarness.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_tv).performClick();
        File apk = new File(DownloadManager.getDownloadManager(home).getRootPath(home, DownloadManager.FILE_ROOT) + "mata-2.6.2.apk");
        Intent[] install = new Intent[1];
        assertTrue(AppHarness.until(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        }));
        assertTrue(apk.isFile() && apk.length() > 0);
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
    }
}
