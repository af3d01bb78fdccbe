/*
 * Defines the contract between the media page view and its presenter. The presenter pushes header
 * data, follow state and pages of news into the view, and the view forwards load-more, follow and
 * exit actions back to it.
 */
package com.alnedex.xiaozhi.subscription.mediapage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.subscription.BasePresenter;
import com.alnedex.xiaozhi.subscription.MvpView;

import java.util.List;

public interface SubscriptionMediaPageContract {

    interface MediaPageView extends MvpView<MediaPagePresenter> {

        void showNews(List<FlowNewsinfo> news);

        void showEmpty();

        void showLoadError();

        void showBanner(String url);

        void showLogo(String url);

        void showFollowerCount(int count);

        void showSourceName(String name);

        void showDescription(String description);

        /**
         * Hides both follow buttons until the follow state is known.
         */
        void hideFollowButtons();

        void showFollowState(boolean followed);

        void setFollowEnabled(boolean enabled);

        void showDivider();

        /**
         * Resets the list divider before any news is shown; showDivider reverses it.
         */
        void applyRestoredState();

        void finishPage();
    }

    interface MediaPagePresenter extends BasePresenter {

        void loadMore();

        void onFollowClicked(@NonNull Context context);

        void onExitClicked();
    }
}
