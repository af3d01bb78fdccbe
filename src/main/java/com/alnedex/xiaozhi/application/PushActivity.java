package com.alnedex.xiaozhi.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started while the app is in the background (a push arrived, or the alive report ran): it brings
 * the process to the foreground for a moment and closes at once.
 */
public class PushActivity extends Activity {

    public static void startPushIntent(Context context, String id) {
        Intent intent = new Intent(context, PushActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("push_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
