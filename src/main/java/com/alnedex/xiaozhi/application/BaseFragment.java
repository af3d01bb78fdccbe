package com.alnedex.xiaozhi.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

/**
 * Lazy-loading fragment: once the view is created (subclasses mark their own data as prepared),
 * becoming visible (user hint or un-hidden) calls onVisibilityChanged, onShow and loadData.
 * Instance state goes through onSaveState/onRestoreState.
 */
public class BaseFragment extends Fragment {

    protected CommonLog log = LogFactory.createLog();
    private boolean prepared;
    private boolean viewCreated;

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isViewPrepared() {
        return prepared;
    }

    public boolean isUserVisible() {
        return prepared;
    }

    public void setUserVisible(boolean prepared) {
        this.prepared = prepared;
    }

    public void setVisible(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
            onRestoreViewState(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated && !isHidden()) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewCreated && getUserVisibleHint()) {
            onVisibilityChanged(!hidden);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
        onSaveViewState(outState);
    }

    @Override
    public void onDestroyView() {
        prepared = viewCreated = false;
        super.onDestroyView();
    }

    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            onShow();
            loadData();
        }
    }

    protected void onShow() {
    }

    protected void loadData() {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onSaveViewState(Bundle outState) {
    }

    protected void onRestoreViewState(Bundle savedInstanceState) {
    }
}
