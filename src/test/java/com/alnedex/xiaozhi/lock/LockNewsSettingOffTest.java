package com.alnedex.xiaozhi.lock;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.support.v7.widget.SwitchCompat;
import com.alnedex.mata.R;
import org.junit.Test;

public class LockNewsSettingOffTest extends LockTestBase {
    @Test
    public void settingsTurnItOffAndScreenOffShowsNothing() {
        LockViewPageActivity lock = lockScreen();
        lock.findViewById(R.id.lock_setting_img).performClick();
        Activity setting = next();
        assertTrue(setting instanceof LockSettingActivity);
        setting.findViewById(R.id.lock_layout).performClick();
        assertFalse(((SwitchCompat) setting.findViewById(R.id.lock_switch)).isChecked());
        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing());
        shadowOf(lock).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue(lock.isFinishing());
        run(200);
        assertNull(screenOff());
    }
}
