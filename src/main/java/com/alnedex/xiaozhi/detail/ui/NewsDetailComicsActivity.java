/*
 * Hosts the comic detail fragment in a container. After recreation it reuses the instance found by
 * its tag rather than creating a new one. Back-key presses go to that fragment, and activity
 * results go to the third-party login manager. Swipe-to-close is added only when the page was not
 * opened from the lock screen.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailComicsFragment;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

/**
 * @Description: 信息详情Activity
 */
public class NewsDetailComicsActivity extends BaseFragmentActivity {

    /**
     * 第三方登录管理
     */
    private ThirdLoginManager loginManager;
    private NewsDetailComicsFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_detail_comics_activity);
        loginManager = ThirdLoginManager.getInstance(this,
                NewsDetailComicsActivity.class.getName());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Looking the fragment up by its tag keeps a restored fragment from being added a second
        // time on recreation.
        detailFragment = (NewsDetailComicsFragment) fm.findFragmentByTag(NewsDetailComicsFragment.class.getName());
        if (detailFragment == null) {
            detailFragment = NewsDetailComicsFragment.newInstance(getIntent());
            ft.add(R.id.news_detail_comics_activity_fragmentcontainer, detailFragment, NewsDetailComicsFragment.class.getName());
        } else {
            ft.show(detailFragment);
        }
        ft.commitAllowingStateLoss();
        // Runs the transaction immediately, so the fragment is added before it is handed to
        // SlidingLayout as the finish listener.
        getSupportFragmentManager().executePendingTransactions();

        // 如果不是从锁屏页过来,要加一个ivSlide滑动
        if (!getIntent().getBooleanExtra("isFromLock", false)) {
            new SlidingLayout(this).setOnFinishListener(detailFragment);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key down event is handled here. It is delegated to the fragment's
        // onFinish and the event is consumed, while repeats and all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (detailFragment != null)
                detailFragment.onFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        loginManager.unRegister(NewsDetailComicsActivity.class.getName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
}
