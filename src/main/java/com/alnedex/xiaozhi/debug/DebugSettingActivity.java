package com.alnedex.xiaozhi.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.datasdk.UidManager;
import com.alnedex.xiaozhi.common.AppEnvironment;

/**
 * Debug settings (debuggable builds): the uid and the debug-log switch, kept for the next start.
 */
public class DebugSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView uid = new TextView(this);
        uid.setText("uid: " + UidManager.getInstance(this).getUid());
        root.addView(uid);
        CheckBox debugLog = new CheckBox(this);
        debugLog.setText("Debug log");
        debugLog.setChecked(CommonLog.isDebug);
        debugLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonLog.isDebug = isChecked;
                SPUtils.putBoolean(DebugSettingActivity.this, AppEnvironment.KEY_DEBUG_LOG, isChecked);
            }
        });
        root.addView(debugLog);
        setContentView(root);
    }
}
