/*
 * Hosts the media page for one source. It reads the source name from the launching intent,
 * attaches the page fragment or reuses an existing one, and builds the presenter, which binds
 * itself to that fragment using a repository over the remote and local sources. A sliding layout
 * is attached for swipe-back.
 */
package com.alnedex.xiaozhi.subscription.mediapage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class SubscriptionMediaPageActivity extends BaseFragmentActivity {

    public static void start(Context context, String source) {

        // Does nothing for a null context or an empty source name, so the page is only opened with
        // a source.
        if (context != null && !TextUtils.isEmpty(source)) {
            Intent intent = new Intent(context, SubscriptionMediaPageActivity.class);
            intent.putExtra("SOURCE_NAME", source);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_media_page_activity);

        Intent intent = getIntent();
        String sourceName = intent.getStringExtra("SOURCE_NAME");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SubscriptionMediaPageFragment mediaPageFragment = (SubscriptionMediaPageFragment) fragmentManager
                .findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager already holds the fragment, so it is shown instead
        // of added again. A new presenter is still built on every onCreate.
        if (mediaPageFragment == null) {
            // Create the fragment
            mediaPageFragment = SubscriptionMediaPageFragment.newInstance();
            fragmentTransaction.add(R.id.contentFrame, mediaPageFragment).commit();
        } else {
            fragmentTransaction.show(mediaPageFragment);
        }

        // Create the presenter
        new MediaPagePresenterImpl(
                sourceName,
                SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance()),
                mediaPageFragment);

        // 滑动返回。
        new SlidingLayout(this);
    }
}
