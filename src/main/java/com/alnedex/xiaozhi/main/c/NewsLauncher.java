/*
 * Starts the home activity in a new task for one news item, passing its content id as the intent
 * action and 2 as the key_enter_from extra.
 */
package com.alnedex.xiaozhi.main.c;

import android.content.Context;
import android.content.Intent;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.main.MainHomeActivity;

public final class NewsLauncher {

    public static void launch(Context context, FlowNewsinfo newsinfo) {
        Intent intent = new Intent(context, MainHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(newsinfo.contentId);
        intent.putExtra("key_enter_from", 2);
        context.startActivity(intent);
    }
}
