/*
 * Feeds a ViewPager with one Fragment per UserInterest, keyed by the interest's scenario string
 * rather than by position. instantiateItem and destroyItem queue their adds and removes on one
 * shared FragmentTransaction, and finishUpdate commits it at once, so the pager's startUpdate,
 * item calls, then finishUpdate order is required. A destroyed page's saved state stays in
 * savedStates and is handed to the next Fragment created for the same scenario. saveState and
 * restoreState carry both maps across the host's own save and restore, while setPrimaryItem
 * decides which page gets the menu and the user-visible hint.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.model.interest.UserInterest;
import com.alnedex.xiaozhi.main.fragment.InterestFragmentFactory;
import com.alnedex.xiaozhi.main.fragment.NewsBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Pager adapter for interest tabs that keeps each Fragment's saved state,
 * keyed by scenario id, after the Fragment is destroyed so that it can be
 * restored later.
 *
 * @see PagerAdapter
 *
 */
public final class InterestPagerAdapter extends PagerAdapter {
    /**
     * Page currently shown; it is cleared when its Fragment is destroyed.
     */
    private NewsBaseFragment primaryFragment = null;
    public ArrayList<UserInterest> interests;
    private final FragmentManager fragmentManager;
    /**
     * Open transaction shared by instantiateItem and destroyItem between startUpdate and
     * finishUpdate; it is null when nothing is pending.
     */
    private FragmentTransaction curTransaction = null;
    private HashMap<String, Fragment.SavedState> savedStates = new HashMap<String, Fragment.SavedState>();
    /**
     * Live Fragments by scenario. A destroyed page keeps its key with a null value, which
     * instantiateItem treats as absent and saveState skips.
     */
    private HashMap<String, Fragment> activeFragments = new HashMap<String, Fragment>();

    public NewsBaseFragment getPrimaryFragment() {
        return primaryFragment;
    }

    public InterestPagerAdapter(FragmentManager fm, ArrayList<UserInterest> interests) {
        this.fragmentManager = fm;
        this.interests = interests;
    }

    public Fragment createFragment(int position) {
        return InterestFragmentFactory.createFragment(this.interests.get(position));
    }

    @Override
    public int getCount() {
        return this.interests.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.interests.get(position).name;
    }

    // called when notifyDataSetChanged() is executed.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on a data change, and the
        // state saved in destroyItem lets re-created pages resume where they were.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so a container without one cannot host
        // them.
        if (container.getId() == View.NO_ID)
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String id = this.interests.get(position).scenario;
        // An existing Fragment for the scenario is returned as is, so a page that moved to a new
        // position keeps its instance.
        Fragment fragment = activeFragments.get(id);
        if (fragment == null) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }
            fragment = createFragment(position);
            Fragment.SavedState fss = savedStates.get(id);
            if (fss != null) {
                // This must be set before the Fragment is added; it restores the state saved when
                // an earlier Fragment for this scenario was destroyed.
                fragment.setInitialSavedState(fss);
            }
            // New pages start hidden from the menu and the user, and setPrimaryItem turns both on
            // for the page being shown.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            activeFragments.put(id, fragment);
            this.curTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        Bundle args = fragment.getArguments();
        // The key comes from the "scenarioId" argument. It must equal the interest's scenario used
        // in instantiateItem, or the state is stored under a key that is never looked up.
        String id = args.getString("scenarioId");
        // State can only be saved from an added Fragment. Otherwise null is stored, which replaces
        // any earlier state for that scenario.
        Fragment.SavedState status = fragment.isAdded() ? this.fragmentManager.saveFragmentInstanceState(fragment) : null;

        this.savedStates.put(id, status);
        activeFragments.put(id, null);
        this.curTransaction.remove(fragment);
        if (this.primaryFragment == object)
            this.primaryFragment = null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.primaryFragment) {
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            // Because of this cast, every page Fragment must extend NewsBaseFragment.
            this.primaryFragment = (NewsBaseFragment) fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.curTransaction != null) {
            // Runs the batched adds and removes synchronously, without throwing if the host's
            // state has already been saved.
            this.curTransaction.commitNowAllowingStateLoss();
            this.curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched to their Fragment through the Fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Saved states are written under "s" plus the scenario, and live added Fragments under "f"
        // plus the scenario through the FragmentManager. Null is returned when there is nothing to
        // write.
        if (savedStates.size() > 0) {
            Set<Map.Entry<String, Fragment.SavedState>> sse = savedStates
                    .entrySet();
            String k;
            Fragment.SavedState f;
            for (Map.Entry<String, Fragment.SavedState> e : sse) {
                k = e.getKey();
                f = e.getValue();
                if (state == null) {
                    state = new Bundle();
                }
                state.putParcelable("s" + k, f);
            }
        }

        if (activeFragments.size() > 0) {
            Set<Map.Entry<String, Fragment>> fes = activeFragments.entrySet();
            String k;
            Fragment f;
            for (Map.Entry<String, Fragment> e : fes) {
                k = e.getKey();
                f = e.getValue();
                if (f != null && f.isAdded()) {
                    if (state == null) {
                        state = new Bundle();
                    }
                    String key = "f" + k;
                    this.fragmentManager.putFragment(state, key, f);
                }
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Both maps are rebuilt from the key prefix. "s" entries go back into savedStates, and
            // "f" entries are looked up again through the FragmentManager, with the rest of the
            // key as the scenario, so "fsports" maps to "sports".
            savedStates.clear();
            activeFragments.clear();
            Iterator<String> keys = bundle.keySet()
                    .iterator();
            String k, kk;
            Fragment f;
            Fragment.SavedState fss;
            while (keys.hasNext()) {
                k = keys.next();
                if (k.startsWith("s")) {
                    kk = k.substring(1);
                    fss = bundle.getParcelable(k);
                    savedStates.put(kk, fss);
                } else if (k.startsWith("f")) {
                    kk = k.substring(1);
                    f = this.fragmentManager.getFragment(bundle, k);
                    if (f != null) {
                        // Restored Fragments start with the menu hidden until setPrimaryItem
                        // selects one.
                        f.setMenuVisibility(false);
                        activeFragments.put(kk, f);
                    } else {
                        Log.w("CFStatePager", "Bad fragment at key " + k);
                    }
                }
            }
        }
    }
}
