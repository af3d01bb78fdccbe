/*
 * Sets up the screen that hosts the subscription list: it inflates the layout, places a
 * SubscriptionFragment into the content frame, creates a SlidingLayout bound to this activity, and
 * makes the exit icon finish the activity.
 */
package com.alnedex.xiaozhi.subscription.channel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class SubscriptionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager has already restored the fragment in the content
        // frame, so a new one is added only when none is found; adding it unconditionally would
        // stack a second copy.
        SubscriptionFragment fragment = (SubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            transaction.add(R.id.contentFrame, SubscriptionFragment.newInstance()).commit();
        } else {
            transaction.show(fragment);
        }

        new SlidingLayout(this);
        findViewById(R.id.exitIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
