/*
 * Hosts NewsDetailNativeFragment and connects the shared header to it: header clicks go to the
 * fragment, and the back key and the sliding layout both call the fragment's onFinish. The
 * activity owns the danmaku toggle, whose state is kept in the "hide_danmaku" preference and which
 * stays disabled until the fragment reports through onLoadStateChanged or onDataReady. Activity
 * results are forwarded to a ThirdLoginManager that is obtained in onResume and unregistered in
 * onDestroy.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailNativeFragment;
import com.alnedex.xiaozhi.detail.model.LoadStateCallback;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.FloatWindowManager;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class NewsDetailNativeActivity extends NewsDetailBaseActivity implements LoadStateCallback,PhotoViewCallback{

	private ImageButton danmakuButton = null;
	/**
	 * True means the danmaku overlay is hidden; onCreate loads it from preferences, with true as
	 * the default.
	 */
	private boolean danmakuHidden = true;
	private NewsDetailNativeFragment fragment;
	private ThirdLoginManager loginManager2;
	public boolean showAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.news_detail_native_activity);
    	
    	this.showAd = getIntent().getBooleanExtra("isShowAd",true);
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	// Reuses a fragment already registered under its tag instead of adding a second one.
    	fragment = (NewsDetailNativeFragment) fragmentManager.findFragmentByTag(NewsDetailNativeFragment.class.getName());
    	if(null == fragment){
    		fragment = NewsDetailNativeFragment.newInstanceWithAutoDanmaku(getIntent(),true);
	    	transaction.add(R.id.news_detail_native_activity_fragmentcontainer, fragment,NewsDetailNativeFragment.class.getName());
    	}
    	else{
    		transaction.show(fragment);
    	}
    	// The commit runs at once, so the fragment is attached before the header and sliding
    	// layout are wired to it.
    	transaction.commitAllowingStateLoss();
    	getSupportFragmentManager().executePendingTransactions();
    	
    	((NewsDetailHeader)findViewById(R.id.news_detail_native_header)).setHeadClickListener(fragment);
    	
    	//要求从锁屏界面邂逅详情来的新闻详情不接受滑动返回事件，不会重新创建滑动布局。
    	if(!getIntent().getBooleanExtra("isFromLock",false)){
    		SlidingLayout slidingLayout = new SlidingLayout(this);
    		slidingLayout.setOnFinishListener(fragment);
    	}

    	danmakuButton = (ImageButton) ((NewsDetailHeader)findViewById(R.id.news_detail_native_header)).getmDanmakuBtn();
    	// The toggle stays disabled until the fragment reports that loading has finished.
    	danmakuButton.setEnabled(false);
    	danmakuButton.setVisibility(View.VISIBLE);
    	danmakuHidden = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
		((NewsDetailHeader)findViewById(R.id.news_detail_native_header)).setDanmakuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while toggling so that repeated taps are ignored until the change is
				// saved.
				danmakuButton.setEnabled(false);
				if (danmakuHidden) {
					danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
					fragment.danmakuLayout.setVisibility(View.VISIBLE);
					// Scrolling starts only when there are danmakus and the container is not
					// already running; it is posted so that it runs after the layout becomes
					// visible.
					if( fragment.danmakus != null && fragment.danmakus.size() >0 && !fragment.danmakuLayout.danmakuContainer.isRunning()){
	    				fragment.danmakuLayout.danmakuContainer.post(new Runnable() {
							
							@Override
							public void run() {
								fragment.danmakuLayout.danmakuContainer.startScroll();
							}
						});
	    			}
					danmakuHidden = false;
					SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", false);
					AnalyticsReporter.trackEvent(v.getContext(), "danmuswitch_on");
				} else {
					danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
					fragment.danmakuLayout.setVisibility(View.GONE);
					danmakuHidden = true;
					SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
					AnalyticsReporter.trackEvent(v.getContext(), "danmuswitch_off");
				}
				danmakuButton.setEnabled(true);
			}
		});
    	
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FloatWindowManager.hide(); 
		// Only the first down event of a back press is consumed; held-key repeats fall through to
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			if (null != fragment) {
				fragment.onFinish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadStateChanged(boolean isLoading) {
		// While loading, the toggle shows the danmaku_no icon and cannot be tapped; afterwards the
		// icon follows danmakuHidden.
		if(isLoading){
			danmakuButton.setEnabled(false);
			danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_no));
		}else{
			danmakuButton.setEnabled(true);
			if (!danmakuHidden) {
				danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
			} else {
				danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
			}
		}
	}

	@Override
	public void onDataReady() {
		danmakuButton.setEnabled(true);
		if (!danmakuHidden) {
			danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
		} else {
			danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the login manager, which is null until the first onResume.
		if(loginManager2 != null)
			loginManager2.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		if(loginManager2 != null){
			loginManager2.unRegister(NewsDetailNativeActivity.class.getName());
		}
		super.onDestroy();
	}

	@Override
	public void onPositionChanged(int position) {
		((NewsDetailHeader)findViewById(R.id.news_detail_native_header)).setProgress(position);
	}

	@Override
	public void onDismiss() {
		((NewsDetailHeader)findViewById(R.id.news_detail_native_header)).dismissProgress();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Obtained on each resume under this class's name, the same key onDestroy unregisters.
		loginManager2 = ThirdLoginManager.getInstance(this, NewsDetailNativeActivity.class.getName());
		// Only when "isShowAd" is absent or true; enabled is cleared either way, so only the first
		// qualifying resume shows the ad.
		if(getIntent().getBooleanExtra("isShowAd",true)){
			if (!wasRestored && enabled) {
				showInterstitialAd();
			}
		}
		enabled = false;
	}

}
