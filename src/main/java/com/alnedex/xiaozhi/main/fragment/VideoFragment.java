/*
 * Shows video channels as swipeable tabbed pages. When the view is created it loads the saved
 * video interests, flags those with a scenario as video, and binds them to the ViewPager and
 * PagerSlidingTabStrip through InterestPagerAdapter. With no saved interests, one recommend
 * channel is shown and the tab strip is hidden. Broadcasts of "ACTION_UPDATE_INTEREST_VIDEO"
 * refill that same list and try to keep the same scenario on screen. Lifecycle and hidden changes
 * are passed to the adapter's primary fragment, and tab clicks ask it to refresh.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.mata.R;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.adapter.InterestPagerAdapter;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.widget.INetLinearLayout;

import java.util.ArrayList;

public class VideoFragment extends BaseFragment {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private INetLinearLayout netLayout;

	private InterestPagerAdapter pagerAdapter;
	private ArrayList<UserInterest> interests;
	/**
	 * Last position reported by onPageSelected, starting at 0; updateInterests reads it to find
	 * which scenario was showing.
	 */
	private int pageSelectedIndex = 0;

	public static VideoFragment storeStateInArguments() {
		VideoFragment videoFragment = new VideoFragment();
		return videoFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_video, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.video_tabs);
		viewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
		netLayout = (INetLinearLayout) view.findViewById(R.id.video_channel_net_layoutContainer);
		// Runs after the views are looked up, because applyRestoredState binds the adapter to
		// viewPager and tabStrip.
		captureState();
		netLayout.register();
		// From KitKat on, the tab strip's top margin grows by the status bar height so the tabs
		// sit below it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			View tabs = view.findViewById(R.id.video_tabs);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabs.getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarHelper.getStatusBarHeight(getActivity()), lp.rightMargin, lp.bottomMargin);
			tabs.setLayoutParams(lp);
		}
	}

	private void captureState() {
		interests = InterestChannelManager.getVideoInterests(getActivity().getApplicationContext(), null);
		applyRestoredState();
	}

	private void applyRestoredState() {
		// The returned list is used directly and may have an item added, so it must be non-null;
		// an empty list takes the fallback branch.
		if (interests.size() > 0) {
			for(UserInterest i : interests) {
				if(i != null && !TextUtils.isEmpty(i.scenario)) {
					i.isVideo = true;
				}
			}
		} else {
			tabStrip.setVisibility(View.GONE);
			// With nothing saved, one recommend channel with id -1 and scenario "0x01100b" becomes
			// the only page; a single page needs no tabs.
			UserInterest recommend_rc = new UserInterest(-1, XZAplication.getInstance().getString(R.string.tab_recommend_title), "0x01100b", 0);
			recommend_rc.isVideo = true;
			interests.add(0, recommend_rc);
		}

		pagerAdapter = new InterestPagerAdapter(getChildFragmentManager(), interests);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		// Registered here and removed only in onDestroy, so the observer can outlive the view;
		// this is why onUpdate checks the activity first.
		EventEye.registerObserver("ACTION_UPDATE_INTEREST_VIDEO", "VideoFragment", interestObserver);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageSelectedIndex = position;
				NewsBaseFragment newsFragment = null;
				if(pagerAdapter != null) newsFragment = pagerAdapter.getPrimaryFragment();
				// The page that just became primary is told it is visible; onPause and onResume
				// toggle the same hint.
				if(newsFragment != null) newsFragment.setUserVisibleHint(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
			@Override
			public void onTabClick(int pos) {
				// Any tab click, even on the current tab, refreshes the primary ChannelFragment
				// with the literal string "scenario".
				sendScenarioToChannel("scenario");
			}
		});
	}
	private EventEye.IObserver interestObserver = new EventEye.IObserver() {

		@Override
		public void onUpdate(EventEye.CustomObservable observer, Bundle bundle) {
			if (getActivity() == null || getActivity().isFinishing()) {
				log.i("MainHomeActivity is finish !!!");
				return;
			}
			if (bundle != null) {
				// The bundle's "data" entry must repeat the action name, and the new list is read
				// from "data2"; -1 tells updateInterests to keep the current scenario selected.
				String action = bundle.getString("data");
				if ("ACTION_UPDATE_INTEREST_VIDEO".equals(action)
						) {
					ArrayList<UserInterest> tempInterests = bundle.getParcelableArrayList("data2");
					if (tempInterests != null) {
						updateInterests(tempInterests, -1);
					}
				}
			}
		}

	};

	/**
	 * targetIndex == -1 keeps the previously selected channel by matching scenarioId. Any other
	 * value jumps to that index with a smooth scroll. interests is refilled in place rather than
	 * replaced.
	 */
	private void updateInterests(ArrayList<UserInterest> saveInterests, int targetIndex) {
		final int oldIndex = pageSelectedIndex;
		int newIndex = 0;
		// A null or empty list is persisted as an empty list; non-empty lists are not saved here,
		// and either way the pages are rebuilt from it.
		if (saveInterests == null || saveInterests.size() <= 0 ) {
			if (saveInterests == null) {
				saveInterests = new ArrayList<UserInterest>();
			}
			InterestChannelManager.saveVideoInterests(getActivity().getApplicationContext(), saveInterests);
		}
		NewsBaseFragment primaryFragment = null;
		if(pagerAdapter != null) primaryFragment = pagerAdapter.getPrimaryFragment();
		// A refresh still running on the current channel is cancelled before its page may be
		// replaced.
		if(primaryFragment instanceof ChannelFragment)
			((ChannelFragment)primaryFragment).cancelRefresh();
		// Finds the old scenario in the new list, e.g. old [A,B,C] with C selected and new [C,A]
		// gives newIndex 0; if it is absent, newIndex stays 0. Each incoming entry needs a
		// non-null scenario for equalsIgnoreCase.
		if (oldIndex >= 0 && oldIndex < interests.size()) {
			String scenarioId = interests.get(oldIndex).scenario;
			for(int i = 0 ; i < saveInterests.size() ; i ++) {
				if(saveInterests.get(i).scenario.equalsIgnoreCase(scenarioId)){
					Log.v("VideoFragment", "updateInterests:" + "newPageSelectedIndex :" + i );
					newIndex = i;
					break;
				}
			}
		}
		// Refilled in place so the list object handed to the adapter stays the same one.
		interests.clear();
		interests.addAll(saveInterests);
		for(UserInterest i : interests) {
			if(i != null && !TextUtils.isEmpty(i.scenario)) {
				i.isVideo = true;
			}
		}
		pagerAdapter.notifyDataSetChanged();
		tabStrip.notifyTabsChanged(targetIndex);

		if(targetIndex == -1) {
			Log.v("VideoFragment", "updateInterests:" + "newPageSelectedIndex[" + newIndex + "]" +" pageSelectedIndex[" + pageSelectedIndex + "]");
			// When the matched index equals the current selection, the pager is left alone;
			// otherwise it jumps there without animation.
			if(newIndex == pageSelectedIndex) {
				return;
			}
			if(newIndex < 0) {
				return;
			}
			tabStrip.getViewPager().setCurrentItem(newIndex);
		} else {
			tabStrip.getViewPager().setCurrentItem(targetIndex, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		log.i("onResume");
		if(viewPager != null) viewPager.requestFocus();
		NewsBaseFragment newsFragment = null;
		if(pagerAdapter != null) newsFragment = pagerAdapter.getPrimaryFragment();
		// Restores the visible hint on the current page if it is resumed but was marked invisible
		// by onPause.
		if(newsFragment != null && newsFragment.isResumed() && !newsFragment.getUserVisibleHint()) {
			newsFragment.setUserVisibleHint(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		log.i("onPause");
		NewsBaseFragment newsFragment = null;
		if(pagerAdapter != null) newsFragment = pagerAdapter.getPrimaryFragment();
		// Mirror of onResume: a resumed, visible current page is marked invisible while this
		// fragment is paused.
		if(newsFragment != null && newsFragment.isResumed() && newsFragment.getUserVisibleHint()) {
			newsFragment.setUserVisibleHint(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with register() in onViewCreated, so it follows the view's lifetime.
		if (netLayout != null) netLayout.unregister();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		log.i("onHiddenChanged() hidden:" + hidden);
		NewsBaseFragment newsFragment = null;
		if(pagerAdapter != null) newsFragment = pagerAdapter.getPrimaryFragment();
		// Only the primary page hears about hidden changes; other cached pages are not told.
		if(newsFragment != null) newsFragment.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		// Must use the same action, tag and observer as the registration in applyRestoredState.
		EventEye.unRegisterrObserver("ACTION_UPDATE_INTEREST_VIDEO", "VideoFragment", interestObserver);
		super.onDestroy();
		log.v("onDestroy...");
	}

	/**
	 * Only a ChannelFragment page refreshes; any other page type, or no page, ignores the call.
	 */
	public void sendScenarioToChannel(String scenarioId){
		NewsBaseFragment primaryFragment = null;
		if(pagerAdapter != null) primaryFragment = pagerAdapter.getPrimaryFragment();
		if(primaryFragment instanceof ChannelFragment)
			((ChannelFragment)primaryFragment).refresh(scenarioId);
	}
}
