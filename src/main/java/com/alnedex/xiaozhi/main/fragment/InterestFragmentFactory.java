/*
 * Builds the page fragment for one interest: scenario "0x010180" gets a SubscriptionFragment, any
 * other (null included) a ChannelFragment, and either one receives the scenario and video flag as
 * arguments.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.os.Bundle;

import com.alnedex.model.interest.UserInterest;
import com.alnedex.xiaozhi.subscription.channel.SubscriptionFragment;

public class InterestFragmentFactory {

	public static NewsBaseFragment createFragment(UserInterest ui) {
		NewsBaseFragment newsFragment = null;
		if ("0x010180".equals(ui.scenario)) {
			newsFragment = SubscriptionFragment.newInstance();
		} else {
			newsFragment = ChannelFragment.newInstance();
		}
		Bundle bundle = new Bundle();
		bundle.putString("scenarioId", ui.scenario);
		bundle.putBoolean("isVideo", ui.isVideo);
		newsFragment.setArguments(bundle);
		return newsFragment;
	}
}
