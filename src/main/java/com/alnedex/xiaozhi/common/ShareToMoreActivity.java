package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the text (Intent.EXTRA_TEXT) to the system share chooser.
 */
public class ShareToMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
