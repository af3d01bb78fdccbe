package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.alnedex.core.utils.MemCacheHelper;

/**
 * Masks the day/night switch: shows the screenshot cached under the key over the caller, which is
 * recreated in the new theme underneath, then fades it out.
 */
public class CaptureActivity extends Activity {

    public static void start(Activity activity, String cacheKey) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("cache_key", cacheKey);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String key = getIntent().getStringExtra("cache_key");
        Object capture = MemCacheHelper.getInstance().get(key);
        MemCacheHelper.getInstance().put(key, null);
        if (!(capture instanceof Bitmap)) {
            finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        image.setImageBitmap((Bitmap) capture);
        setContentView(image);
        image.animate().alpha(0f).setStartDelay(300).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
