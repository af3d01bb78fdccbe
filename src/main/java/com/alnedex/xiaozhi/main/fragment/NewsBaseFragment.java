/*
 * Base for news list pages that reports entering and leaving a list to DataReporter, keyed by the
 * subclass's captureState. An enter is sent when the page becomes visible while resumed or resumes
 * while visible, and an exit mirrors each case, so reports pair up across tab switches and
 * lifecycle changes.
 */
package com.alnedex.xiaozhi.main.fragment;

import com.alnedex.datasdk.DataReporter;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.offline.OfflineUtils;

import java.util.HashMap;

public abstract class NewsBaseFragment extends BaseFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (isVisibleToUser) {
                DataReporter.enterListWithExtra(captureState(), buildReportParams());
            } else {
                DataReporter.exitList(captureState());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            DataReporter.enterListWithExtra(captureState(), buildReportParams());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            DataReporter.exitList(captureState());
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    public HashMap<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // view_mode is "2" while offline downloading runs and "1" otherwise; it goes only with
        // enter reports.
        params.put("view_mode", OfflineUtils.isDownloading() ? "2" : "1");
        return params;
    }

    protected abstract String captureState();
}
