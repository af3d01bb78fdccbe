package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.ui.NewsDetailBaseActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.service.KeepAliveService;
import com.alnedex.xiaozhi.setting.UserSettingActivity;
import org.junit.Test;

/** The quick-read ongoing notification, turned on in the settings. */
public class QuickReadTest extends PushTestBase {
    static String title(Notification n) {
        return n == null ? null : ((TextView) n.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.push_title)).getText().toString();
    }

    @Test
    public void quickReadShowsAnArticleAndNextMovesOn() throws Exception {
        MainHomeActivity home = home();
        home.findViewById(R.id.tab_rb_d).performClick();
        run(300);
        home.findViewById(R.id.user_setting_rel).performClick();
        Activity settings = next();
        assertTrue(settings instanceof UserSettingActivity);
        settings.findViewById(R.id.push_ongoing_switch).performClick();
        assertTrue(until(() -> title(notification(1024)) != null));
        String first = title(notification(1024));
        PendingIntent next = PendingIntent.getService(app(), 1024, new Intent(app(), KeepAliveService.class), PendingIntent.FLAG_NO_CREATE);
        next.send();
        assertTrue(until(() -> !first.equals(title(notification(1024)))));
        notification(1024).contentIntent.send();
        run(200);
        assertTrue(next() instanceof NewsDetailBaseActivity);
    }
}
