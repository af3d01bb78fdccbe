/*
 * Shows one news item as a two-page ViewPager, with a web fragment on page 0 and a native fragment
 * on page 1, switched by a header button, by swiping or by a button inside the web fragment.
 * onCreate first parses the intent extras and finishes at once if no news item came in. Otherwise
 * it builds the fragments, then the header (which also looks up the pager), then the listeners,
 * then attaches the adapter; later steps read fields set by earlier ones. Each exit path calls
 * onFinish, which publishes the item as read through EventEye. The danmaku button's shown or
 * hidden choice is saved in preferences and refreshed by the load-state callbacks.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.adapter.DetailPagerAdapter;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailNativeFragment;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailSmartWebFragment;
import com.alnedex.xiaozhi.detail.model.LoadStateCallback;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailSmartViewSwitchButton;
import com.alnedex.xiaozhi.widget.FloatWindowManager;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;

/**
 * Serves as the LoadStateCallback whose two methods drive the danmaku button, and as the
 * SlidingLayout finish listener whose onFinish publishes the read state.
 */
public class NewsDetailSmartActivity extends NewsDetailBaseActivity implements LoadStateCallback, SlidingLayout.OnFinishListener {

	private ImageButton rightButton = null;
	private NewsDetailSmartViewSwitchButton viewSwitchButton = null;
	private ViewPager viewPager = null;
	private NewsDetailNativeFragment nativeFragment = null;
	private NewsDetailSmartWebFragment webFragment = null;
	private DetailPagerAdapter pagerAdapter = null;
	private NewsDetailHeader header;

	private ImageButton danmakuButton = null;

	private static final String EXTRA_POSITION = "extra_position";
	private static final String EXTRA_INFO = "extra_info";
	private static final String EXTRA_INFO_FROM = "extra_info_from";
	private static final String EXTRA_CLASS = "extra_class";

	public static final String EXTRA_SRC = "extra_src";
	private static final String HIDE_DANMAKU = "hide_danmaku";
	/**
	 * If the bundle is present, these get defaults when their extras are absent: position becomes
	 * 0, source becomes 1 and extraClassName may become null. A null extraClassName turns off the
	 * broadcast in onFinish.
	 */
	private int position;
	private FlowNewsinfo newsInfo;
	private FlowNewsinfo sourceNewsInfo = null;
	private int source = 0;
	private String extraClassName = "";
	private boolean danmakuHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// parseIntent must run before the init methods, because initFragments hands newsInfo to
		// the web fragment and initHeader calls newsInfo.getDisplayUrl().
		if (!parseIntent(getIntent())) {
			finish();
		} else {
			setContentView(R.layout.news_detail_smart_activity);
			initFragments();
			initHeader();
			initListeners();
			initViewPager();
			// The layout object is not kept here; only its finish callback is wired to this
			// activity's onFinish.
			new SlidingLayout(this).setOnFinishListener(this);
			AnalyticsReporter.trackEvent(XZAplication.getInstance(), "enter_smart_mode");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// enabled and wasRestored come from the base class. Clearing enabled right after means
		// later resumes skip the ad unless enabled is set to true again.
		if(enabled&&!wasRestored){
			showInterstitialAd();
		}
		enabled = false;

		// Page 0 is the web page and page 1 the native page. The switch button's image is set to
		// match whichever page is showing.
		if (viewPager.getCurrentItem() == 0) {
			webFragment.storeStateInArguments();
			viewSwitchButton.setButtonRes(true);
		} else {
			nativeFragment.captureState();
			viewSwitchButton.setButtonRes(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume: the state calls go to the fragment of the page that is showing.
		if (viewPager.getCurrentItem() == 0) {
			webFragment.captureState();
		} else {
			nativeFragment.applyRestoredState();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, before the back-key check.
		FloatWindowManager.hide();
		// Only the first, non-repeated press of back is handled here. onFinish runs before finish
		// so the broadcast carries the current item.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			onFinish();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a recreation, the fragment manager may already hold the fragments under their
		// class-name tags. They are reused if found, but the news fields are assigned again in
		// either case.
		webFragment = (NewsDetailSmartWebFragment) fragmentManager.findFragmentByTag(NewsDetailSmartWebFragment.class.getName());
		if (webFragment == null) {
			webFragment = new NewsDetailSmartWebFragment();
		}
		webFragment.newsInfo = newsInfo;
		webFragment.fromNewsInfo = sourceNewsInfo;
		nativeFragment = (NewsDetailNativeFragment) fragmentManager.findFragmentByTag(NewsDetailNativeFragment.class.getName());
		if (nativeFragment == null) {
			// The native fragment receives the whole launching intent, with automatic danmaku
			// turned off.
			nativeFragment = NewsDetailNativeFragment.newInstanceWithAutoDanmaku(getIntent(), false);
		}
		// The list order sets the page indexes, web as 0 and native as 1, and every getCurrentItem
		// check in this class relies on that order.
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(webFragment);
		fragments.add(nativeFragment);
		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
	}

	private void initHeader() {
		header = (NewsDetailHeader) this.findViewById(R.id.news_detail_smart_header);
		header.setRightDrawable(getResources().getDrawable(R.drawable.news_header_more_selector));
		header.setSmartViewUrl(newsInfo.getDisplayUrl());
		rightButton = header.getRightBtn();
		viewSwitchButton = header.getSmrtViewBtn();
		viewSwitchButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		// The pager is looked up here rather than in initViewPager, so initListeners must run
		// after initHeader.
		viewPager = (ViewPager) this.findViewById(R.id.news_detail_smart_viewpager);
		viewSwitchButton.setSwitchListener(new NewsDetailSmartViewSwitchButton.SwitchListener() {
			@Override
			public void onWebShow() {
				viewPager.setCurrentItem(0);
				AnalyticsReporter.trackEvent(XZAplication.getInstance(), "from_native_to_web");
				LogFactory.createLog().i("onWebShow");
			}

			@Override
			public void onNativeShow() {
				viewPager.setCurrentItem(1);
				AnalyticsReporter.trackEvent(XZAplication.getInstance(), "from_web_to_smart");
				LogFactory.createLog().i("onNativeShow");
			}
		});

		danmakuButton = header.getmDanmakuBtn();
		// The button starts disabled and gone. onLoadStateChanged and onDataReady only enable it
		// and change its image.
		danmakuButton.setEnabled(false);
		danmakuButton.setVisibility(View.GONE);
		// The default of true keeps danmaku hidden until the user turns it on.
		danmakuHidden = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), HIDE_DANMAKU, true);

		// Toggles the danmaku overlay and persists the choice
		header.setDanmakuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled for the length of the toggle and enabled again at the
				// end.
				danmakuButton.setEnabled(false);
				if (!danmakuHidden) {
					danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
					nativeFragment.danmakuLayout.setVisibility(View.GONE);
					danmakuHidden = true;
					SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), HIDE_DANMAKU, true);
					AnalyticsReporter.trackEvent(v.getContext(), "danmuswitch_off");
				} else {
					danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
					nativeFragment.danmakuLayout.setVisibility(View.VISIBLE);
					// Scrolling starts only if there are danmakus and the container is not already
					// running. Posting defers startScroll to the container's message queue, after
					// the visibility change.
					if (nativeFragment.danmakus != null && nativeFragment.danmakus.size() > 0 && !nativeFragment.danmakuLayout.danmakuContainer.isRunning()) {
						nativeFragment.danmakuLayout.danmakuContainer.post(new Runnable() {
							@Override
							public void run() {
								nativeFragment.danmakuLayout.danmakuContainer.startScroll();
							}
						});
					}
					danmakuHidden = false;
					SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), HIDE_DANMAKU, false);
					AnalyticsReporter.trackEvent(v.getContext(), "danmuswitch_on");
				}
				danmakuButton.setEnabled(true);
			}
		});
	}

	private void initListeners() {
		header.setHeadClickListener(new NewsDetailHeader.HeaderClickListener() {

			@Override
			public void onLeftClick(View v) {
				// The web history is checked only when the switch button reports web mode.
				// Otherwise this button leaves the screen in the same way as the back key.
				if (viewSwitchButton.getIsWebShow() && webFragment.canWebGoBack()) {
					webFragment.goBack();
				} else {
					onFinish();
					finish();
				}
			}

			@Override
			public void onRightClick(View v) {
				AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_more_option");
				// The more-options click goes to the fragment of the current page.
				if (viewPager.getCurrentItem() == 0) {
					webFragment.onRightClick(v);

					LogFactory.createLog().i("mNewsDetailSmartWebFragment.onHeadRightClick(v)");
				} else {
					nativeFragment.onRightClick(v);

					LogFactory.createLog().i("mNewsDetailNativeFragment.onHeadRightClick(v)");
				}
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// These are the same fragment calls that onResume and onPause make for each page,
				// so the state moves with the page the user lands on.
				switch (arg0) {
				case 0:
					nativeFragment.applyRestoredState();
					webFragment.storeStateInArguments();
					break;
				case 1:
					webFragment.captureState();
					nativeFragment.captureState();
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		webFragment.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCurrentItem(1) also triggers onPageSelected(1). toggleMode then brings the
				// header switch into line with the native page.
				viewPager.setCurrentItem(1);
				viewSwitchButton.toggleMode();
			}
		});
	}

	private void initViewPager() {
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Returns false for a null intent. With no extras, the fields keep their values and the method
	 * still returns false, because newsInfo stays null.
	 */
	public boolean parseIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The class loader must be set so the FlowNewsinfo parcelables can be unmarshalled.
			bundle.setClassLoader(getClass().getClassLoader());
			newsInfo = bundle.getParcelable(EXTRA_INFO);
			sourceNewsInfo = bundle.getParcelable(EXTRA_INFO_FROM);
			position = bundle.getInt(EXTRA_POSITION, 0);
			extraClassName = bundle.getString(EXTRA_CLASS);
			source = bundle.getInt(EXTRA_SRC, 1);
			LogFactory.createLog().i("getDataFromIntent mPosition : " + position);
			LogFactory.createLog().i("getDataFromIntent mPosition : " + extraClassName);
			LogFactory.createLog().i("getDataFromIntent mPosition : " + source);
		}

		return newsInfo != null;
	}

	@Override
	public void onFinish() {
		// Runs only when the caller passed EXTRA_CLASS. It sets ifRead to 1 on the item and sends
		// the class name, position and item so the caller's list can update that entry.
		if (extraClassName != null) {
			newsInfo.ifRead = 1;
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_CLASS, extraClassName);
			bundle.putInt(EXTRA_POSITION, position);
			bundle.putParcelable(EXTRA_INFO, newsInfo);
			EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
		}
	}

	@Override
	public void onLoadStateChanged(boolean loading) {
		if (loading) {
			danmakuButton.setEnabled(false);
			danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_no));
		} else {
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

}
