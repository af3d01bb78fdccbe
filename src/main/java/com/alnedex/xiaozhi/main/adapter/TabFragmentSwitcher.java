/*
 * Switches between a fixed list of Fragments in one container as a RadioGroup's checked button
 * changes, with the button's child index picking the Fragment at the same list index. The
 * constructor registers itself as the listener and shows the first Fragment, adding it if needed.
 * On each change, onCheckedChanged pauses and stops every added unchecked Fragment by calling its
 * lifecycle methods directly, then notifies the optional ExtraCheckedListener. It then adds the
 * chosen Fragment if missing, hides the rest, shows it and resumes it. Transactions are committed
 * and executed at once, so the switch has taken effect when the handler returns.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.List;

public class TabFragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    private CommonLog log;
    private FragmentActivity activity;
    private RadioGroup radioGroup;
    private List<Fragment> fragments;
    private int containerId;
    private int selectedIndex;

    /**
     * Default no-op callback. Override onExtraCheckedChanged to react to a tab change before its
     * Fragment is shown; the child index arrives as checkTabIndex.
     */
    public static class ExtraCheckedListener {
        public void onExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
                int checkTabIndex) {

        }
    }

    private ExtraCheckedListener extraListener = null;

    public TabFragmentSwitcher(FragmentActivity activity, List<Fragment> fms,
            int containerId, RadioGroup rgs) {
        this.log = LogFactory.createLog();
        this.fragments = fms;
        this.radioGroup = rgs;
        this.activity = activity;
        this.containerId = containerId;
        this.radioGroup.setOnCheckedChangeListener(this);
        // Only the first Fragment is set up here, so the list must not be empty. If it is already
        // added, it is shown with the others hidden; otherwise it is added under tag "0" and
        // committed without waiting.
        Fragment fr = fms.get(0);
        if (fr == null) {
            return;
        }
        if (fr.isAdded()) {
            this.selectTab(0);
            fr.onResume();
        } else {
            FragmentManager fm = this.activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, fms.get(0), "0");
            ft.commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int childCount = this.radioGroup.getChildCount();

        log.i(String.format(
                "onCheckedChanged A rgs.getChildCount() %d checkedId %d ",
                this.radioGroup.getChildCount(), checkedId));

        int checkTabIndex = -1;

        // Child indexes are used directly as list indexes, so the RadioGroup must not have more
        // children than the list has Fragments.
        for (int i = 0; i < childCount; i++) {
            if (this.radioGroup.getChildAt(i).getId() == checkedId) {
                checkTabIndex = i;
            } else {
                Fragment preF = this.fragments.get(i);
                if (preF == null) {
                    log.i("onCheckedChanged B " + i
                            + ", fragment is null !!!");
                    // A null Fragment at any unchecked index ends the handler before the chosen
                    // tab is shown.
                    return;
                }

                log.i("onCheckedChanged C fragment.isAdded(): "
                        + preF.isAdded());

                if (preF.isAdded()) {
                    log.i("onCheckedChanged D onPause()");
                    preF.setUserVisibleHint(false);
                    // These are direct calls on the Fragment, not transitions driven by the
                    // FragmentManager.
                    preF.onPause();
                    preF.onStop();
                }
            }
        }

        // -1 means no child had checkedId, as with the -1 that RadioGroup reports on clearCheck;
        // in that case nothing is shown.
        if (checkTabIndex != -1) {
            log.i("onCheckedChanged E onRgsExtraCheckedChangedListener "
                    + (this.extraListener != null ? "true" : "false")
                    + " checkedId "
                    + checkedId
                    + " checkTabIndex " + checkTabIndex);
            if (this.extraListener != null) {
                this.extraListener.onExtraCheckedChanged(group, checkedId,
                        checkTabIndex);
            }

            Fragment newFr = this.fragments.get(checkTabIndex);
            if (newFr == null) {
                log.i("onCheckedChanged E1" + checkTabIndex
                        + ", fragment is null !!!");
                return;
            }

            FragmentTransaction ft = this
                    .beginShowTransaction(checkTabIndex);

            if (!newFr.isAdded()) {
                log.i("onCheckedChanged E2 Not added, need added !!!");
                // The Fragment is tagged with its index, matching the "0" tag the constructor uses
                // for the first tab.
                ft.add(this.containerId, newFr, "" + checkTabIndex);
            }
            this.showFragment(ft, checkTabIndex);

            // When showFragment has run its transaction, a Fragment added just now already counts
            // as added here and is resumed as well.
            if (newFr.isAdded()) {
                log.i("onCheckedChanged F onResume()");
                newFr.onResume();
            }
        }
    }

    private void selectTab(int index) {
        // Out-of-range indexes are ignored, and null entries are skipped when hiding.
        if (index < 0 || index >= this.fragments.size() ) {
            return;
        }

        FragmentTransaction ft = this.beginSelectTransaction(index);

        int count = this.fragments.size();
        for (int i = 0; i < count; i++) {
            if (index != i) {
                Fragment f = this.fragments.get(i);
                if (f == null) {
                    log.i("continue ......");
                    continue;
                }
                ft.hide(f);
            }
        }

        Fragment fr = this.fragments.get(index);
        if (fr != null) {
            ft.show(fr);
            fr.setUserVisibleHint(true);
        }
        ft.commit();
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        fragmentManager.executePendingTransactions(); // Blocks the current thread until all submitted transactions have been processed.
        this.selectedIndex = index;
    }

    private void showFragment(FragmentTransaction ft, int selectedIndex) {
        int count = this.fragments.size();
        for (int i = 0; i < count; i++) {
            if (selectedIndex != i) {
                Fragment f = this.fragments.get(i);
                if (f == null) {
                    log.i("continue ......");
                    continue;
                }
                ft.hide(f);
            }
        }
        Fragment fr = this.fragments.get(selectedIndex);
        // When the activity is gone or finishing, the transaction is never committed, including
        // any add queued by onCheckedChanged, and selectedIndex stays as it was.
        if (this.activity == null) {
            log.i("showFragment.getActivity() is null !!!");
            return;
        } else if (this.activity.isFinishing()) {
            log.i("showFragment.getActivity() is Finishing !!!");
            return;
        }

        if (fr != null) {
            ft.show(fr);
            fr.setUserVisibleHint(true);
        }
        ft.commit();
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        fragmentManager.executePendingTransactions(); // Blocks the current thread until all submitted transactions have been processed.
        this.selectedIndex = selectedIndex;
    }

    /**
     * Each of these helpers returns a fresh transaction from the activity's support
     * FragmentManager.
     */
    private FragmentTransaction beginShowTransaction(int index) {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        return ft;
    }

    private FragmentTransaction beginSelectTransaction(int index) {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        return ft;
    }

    public void setExtraListener(ExtraCheckedListener extraListener) {
        this.extraListener = extraListener;
    }

}
